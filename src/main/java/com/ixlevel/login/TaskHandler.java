package com.ixlevel.login;

import android.os.Handler;

/**
 * 一个可以顺序执行的任务。handle 在调用者的线程里同步执行，返回交给下一个任务的数据。
 *
 * @param <T> 任务之间传递的数据
 */
public interface TaskHandler<T> {

	/** 任务执行的结果 */
	enum TaskState {
		SUCCESS, ERROR
	}

	/**
	 * 执行任务
	 *
	 * @param data    上一个任务的结果
	 * @param handler 用来显示进度的 handler，可以为 null
	 * @return 本任务的结果
	 */
	T handle(T data, Handler handler);
}
