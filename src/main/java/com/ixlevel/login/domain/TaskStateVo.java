/*
 * Mutable result passed from one login task to the next. toString prints all three fields, showing
 * null ones as null.
 */
package com.ixlevel.login.domain;

import com.ixlevel.login.TaskHandler;

/**
 * 登录初始化任务的执行结果
 */
public class TaskStateVo {
	/** 执行状态 */
	public TaskHandler.TaskState state;
	/** 提示信息 */
	public String msg;
	/** 附带的结果数据 */
	public Object obj;

	@Override
	public String toString() {
		return "TaskStateVo [state=" + state + ", msg=" + msg + ", obj=" + obj + "]";
	}
}
