/*
 * Passes one DataInfo through the added handlers in the order they were added, giving each handler
 * the value the previous one returned. A null result ends the chain with null. A result whose
 * enabled flag is set ends the chain early and is returned as it is.
 */
package com.ixlevel.service.upload;

import android.os.Handler;

import com.ixlevel.login.TaskHandler;
import com.ixlevel.service.CoreService;

import java.util.ArrayList;

/**
 * 处理任务列表
 */
public class TaskHandlerChain implements TaskHandler<CoreService.DataInfo> {

	private ArrayList<TaskHandler<CoreService.DataInfo>> handlers = new ArrayList<TaskHandler<CoreService.DataInfo>>();

	public TaskHandlerChain addHandler(TaskHandler<CoreService.DataInfo> item) {
		handlers.add(item);
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixlevel.login.TaskHandler#handle(java.lang.Object,
	 * android.os.Handler)
	 */
	@Override
	public CoreService.DataInfo handle(CoreService.DataInfo data, Handler handler) {
		for (TaskHandler<CoreService.DataInfo> item : handlers) {
			data = item.handle(data, handler);
			if (data == null) {
				return null;
			}
			if (data != null && data.enabled) {
				break;
			}
		}
		return data;
	}

}
