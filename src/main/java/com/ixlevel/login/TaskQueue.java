/*
 * Runs the added login tasks one after another on the calling thread. Each task's TaskStateVo is
 * fed into the next, and the run stops at the first result that is not SUCCESS.
 */
package com.ixlevel.login;

import android.os.Handler;

import com.ixlevel.login.domain.TaskStateVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后的初始化任务队列：按加入的顺序逐个执行，某个任务失败时停止。
 */
public class TaskQueue {

	private List<TaskHandler<TaskStateVo>> tasks = new ArrayList<TaskHandler<TaskStateVo>>();

	public void add(TaskHandler<TaskStateVo> task) {
		tasks.add(task);
	}

	/**
	 * 在当前线程中顺序执行所有任务
	 *
	 * @param vo      交给第一个任务的数据
	 * @param handler 显示进度的 handler
	 * @return 最后一个执行的任务的结果
	 */
	public TaskStateVo execute(TaskStateVo vo, Handler handler) {
		TaskStateVo result = vo;
		for (TaskHandler<TaskStateVo> task : tasks) {
			result = task.handle(result, handler);
			// A task that returns null becomes an ERROR result, which also stops the queue.
			if (result == null) {
				result = new TaskStateVo();
				result.state = TaskHandler.TaskState.ERROR;
				result.msg = "任务没有返回结果";
			}
			if (result.state != TaskHandler.TaskState.SUCCESS) {
				break;
			}
		}
		// This is reached with null only when there are no tasks and the caller passed null. With
		// no tasks, a non-null vo is returned unchanged.
		if (result == null) {
			result = new TaskStateVo();
			result.state = TaskHandler.TaskState.SUCCESS;
			result.msg = "没有任务";
		}
		return result;
	}
}
