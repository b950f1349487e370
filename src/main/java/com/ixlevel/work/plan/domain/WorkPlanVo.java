/*
 * Holds one work plan with its attachment fields, download state and images, filled by
 * WorkPlanParser from the server's JSON. It implements Serializable and keeps images in an
 * ArrayList, a serializable list type, so the whole plan including its images can be serialized.
 */
package com.ixlevel.work.plan.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工作计划（表 workPlan）。id 是服务器编号，local_id 是本地表的 _id。
 */
public class WorkPlanVo implements Serializable {

	private static final long serialVersionUID = 6042384551732817390L;

	/**
	 * Primitive, so it is 0 until a stored row's _id is assigned.
	 */
	private long local_id;
	/**
	 * Null when the server JSON has no id, since WorkPlanParser reads it with a null fallback; a
	 * new WorkProgress built from this plan copies it as its plan link.
	 */
	private String id;
	private long taskId;
	private String content;
	private String msid;
	private String createTime;
	private int urgentDegree;
	private int isFinished;
	private String realFinishTime;
	private int isTask;
	private String remindTime;
	private int ly;
	private String lrsj;
	/**
	 * Set from the JSON imgCount or, when that key is absent, from the number of parsed images.
	 */
	private int imgCount;
	private String fujian;
	private String fjmc;
	/**
	 * The download fields (down_id, downState, down_size, file_local_path) are not set by
	 * WorkPlanParser, so parsed plans carry 0 or null here.
	 */
	private long down_id;
	private int downState;
	private int down_size;
	private String file_local_path;
	/**
	 * Not set by WorkPlanParser, so parsed plans hold 0.
	 */
	private int state;
	/** 附件下载进度（百分比），只在内存中 */
	private int progress;
	/**
	 * Never null after WorkPlanParser: it is an empty list when the JSON has no imgData, and each
	 * image's pid is this plan's server id.
	 */
	private ArrayList<WorkPlanImgVo> imgData;

	public long getLocal_id() {
		return local_id;
	}

	public void setLocal_id(long local_id) {
		this.local_id = local_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsid() {
		return msid;
	}

	public void setMsid(String msid) {
		this.msid = msid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getUrgentDegree() {
		return urgentDegree;
	}

	public void setUrgentDegree(int urgentDegree) {
		this.urgentDegree = urgentDegree;
	}

	public int getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(int isFinished) {
		this.isFinished = isFinished;
	}

	public String getRealFinishTime() {
		return realFinishTime;
	}

	public void setRealFinishTime(String realFinishTime) {
		this.realFinishTime = realFinishTime;
	}

	public int getIsTask() {
		return isTask;
	}

	public void setIsTask(int isTask) {
		this.isTask = isTask;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public int getLy() {
		return ly;
	}

	public void setLy(int ly) {
		this.ly = ly;
	}

	public String getLrsj() {
		return lrsj;
	}

	public void setLrsj(String lrsj) {
		this.lrsj = lrsj;
	}

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

	public String getFujian() {
		return fujian;
	}

	public void setFujian(String fujian) {
		this.fujian = fujian;
	}

	public String getFjmc() {
		return fjmc;
	}

	public void setFjmc(String fjmc) {
		this.fjmc = fjmc;
	}

	public long getDown_id() {
		return down_id;
	}

	public void setDown_id(long down_id) {
		this.down_id = down_id;
	}

	public int getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	public int getDown_size() {
		return down_size;
	}

	public void setDown_size(int down_size) {
		this.down_size = down_size;
	}

	public String getFile_local_path() {
		return file_local_path;
	}

	public void setFile_local_path(String file_local_path) {
		this.file_local_path = file_local_path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public ArrayList<WorkPlanImgVo> getImgData() {
		return imgData;
	}

	public void setImgData(ArrayList<WorkPlanImgVo> imgData) {
		this.imgData = imgData;
	}
}
