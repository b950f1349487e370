/*
 * Serializable attachment record: display name, server-relative address, local file path, download
 * task id, download state and percent progress. Per its field comment, a downId of 0 means no
 * download task exists. The class holds data only, through getters and setters.
 */
package com.ixlevel.domain;

import java.io.Serializable;

/**
 * 附件：名称、服务器地址、本地路径和下载状态
 */
public class FileVo implements Serializable {
	/**
	 * A fixed id keeps serialized objects readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 文件名称 */
	private String name;
	/** 服务器上的相对地址 */
	private String url;
	/** 下载到本地的路径 */
	private String localPath;
	/** 下载任务编号，0 表示没有下载任务 */
	private long downId;
	/** 下载状态 */
	private int downState;
	/** 下载进度（百分比） */
	private int progress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getDownId() {
		return downId;
	}

	public void setDownId(long downId) {
		this.downId = downId;
	}

	public int getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
