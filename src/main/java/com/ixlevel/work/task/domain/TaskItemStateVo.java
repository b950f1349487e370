/*
 * Carries one subordinate-task list item in public string fields; being Serializable, it can be
 * written into an Intent or Bundle.
 */
package com.ixlevel.work.task.domain;

import java.io.Serializable;

/**
 * 下属任务列表的一项：标题、时间、发送人、接收人、状态（已接时看进度）
 */
public class TaskItemStateVo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String F_Title;
	public String F_Time;
	public String F_SenderName;
	public String F_ReceiverName;
	public String F_State;
	public String F_Process;
}
