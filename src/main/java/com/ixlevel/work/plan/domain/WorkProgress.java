/*
 * Holds one progress entry of a work plan, filled by WorkProgressParser or read back by
 * WorkProgressDao, with images, attachment and download fields and an in-memory upload percentage.
 * Equality and hash code depend only on the server id, so an entry not yet uploaded equals only
 * itself.
 */
package com.ixlevel.work.plan.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 工作计划的一条进度（表 workPlanProgress）。id 是服务器编号（未上传时为空），local_id 是本地表的 _id。
 * 两条进度的服务器编号相同即为同一条进度。
 */
public class WorkProgress implements Serializable {

	private static final long serialVersionUID = -2718306426713954216L;

	/**
	 * Primitive, so it is 0 until WorkProgressDao assigns or reads the row's _id.
	 */
	private long local_id;
	private String id;
	private String content;
	private String msid;
	private String fujian;
	private String createTime;
	private int ly;
	private String fjmc;
	private String file_local_path;
	/**
	 * Stored as the _state column; WorkProgressParser does not set it, so parsed entries carry 0.
	 */
	private int state;
	/**
	 * Stored as workplan_id; WorkProgressDao.updateByLocalId leaves that column alone when this is
	 * null.
	 */
	private String workPlanid;
	private long down_id;
	private int down_size;
	private int imgCount;
	private int downState;
	/** 上传进度（百分比），只在内存中 */
	private int progress;
	/**
	 * WorkProgressDao replaces stored images on update only when this list has entries.
	 */
	private List<WorkPlanProgressImgVo> imgData;

	public WorkProgress() {
	}

	/**
	 * 属于某个计划的新进度
	 */
	public WorkProgress(WorkPlanVo plan) {
		// Only the plan's server id is copied, so a plan parsed without an id yields a progress
		// with no plan link.
		this.workPlanid = plan.getId();
	}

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

	public String getFujian() {
		return fujian;
	}

	public void setFujian(String fujian) {
		this.fujian = fujian;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getLy() {
		return ly;
	}

	public void setLy(int ly) {
		this.ly = ly;
	}

	public String getFjmc() {
		return fjmc;
	}

	public void setFjmc(String fjmc) {
		this.fjmc = fjmc;
	}

	public String getFile_local_path() {
		return file_local_path;
	}

	public void setFile_loacl_path(String file_local_path) {
		this.file_local_path = file_local_path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getWorkPlanid() {
		return workPlanid;
	}

	public void setWorkPlanid(String workPlanid) {
		this.workPlanid = workPlanid;
	}

	public long getDown_id() {
		return down_id;
	}

	public void setDown_id(long down_id) {
		this.down_id = down_id;
	}

	public int getDown_size() {
		return down_size;
	}

	public void setDown_size(int down_size) {
		this.down_size = down_size;
	}

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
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

	public List<WorkPlanProgressImgVo> getImgData() {
		return imgData;
	}

	public void setImgData(List<WorkPlanProgressImgVo> imgData) {
		this.imgData = imgData;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WorkProgress)) {
			return false;
		}
		WorkProgress other = (WorkProgress) o;
		// Empty or null ids never match. Two unsaved entries with null ids are unequal even with
		// identical content, so only the same instance matches.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(other.id)) {
			return false;
		}
		return id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Null and empty ids both hash to 0, which is consistent with equals because such entries
		// only equal themselves.
		return id == null ? 0 : id.hashCode();
	}
}
