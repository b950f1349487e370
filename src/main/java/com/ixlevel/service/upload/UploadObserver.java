package com.ixlevel.service.upload;

import com.ixlevel.service.CoreService;

/**
 * 上传状态观察者，通过 TaskUploadHanlder.registerObserver 注册。
 * 每一条上传数据的状态和进度变化都会通知所有观察者，观察者自己根据 recordId 过滤。
 */
public interface UploadObserver {

	/**
	 * 上传状态
	 */
	enum State {
		/** 等待上传 */
		WAITING,
		/** 开始上传 */
		STARTED,
		/** 上传中 */
		LOADING,
		/** 重试中 */
		RETRY,
		/** 上传成功 */
		SUCCESS,
		/** 上传失败 */
		FAILURE,
		/** 已取消 */
		CANCELLED
	}

	/**
	 * 上传状态发生变化，新的状态在 info.state 中
	 */
	void onStateChanged(CoreService.DataInfo info);

	/**
	 * 上传进度发生变化，进度在 info.progressPercent 中
	 */
	void onProgressChanged(CoreService.DataInfo info);
}
