/*
 * One page of the price (价格) approval list: the rows and whether a next page exists. state of a
 * row is the user's own step ("untreated" while it waits for the user).
 */
package com.ixlevel.work.shenpi.domain;

import java.io.Serializable;
import java.util.List;

public class JiaGeShenPiListServerInfo {
	private boolean hasNext;
	private List<Info> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<Info> getData() {
		return data;
	}

	public static class Info implements Serializable {
		private static final long serialVersionUID = 1739431560923470721L;

		public String appId;// 申请编号
		public String state;// 我的审批状态
		public String head;// 申请人头像
		public String gist;// 主旨
		public String sendTime;// 申请时间
		public String dept;// 申请人部门
		public String customer;// 客户名称
		public String proposerName;// 申请人
		public String proposer;// 申请人
		private String lclx;
		private String gdlcId;
		private String gdlcmc;

		public String getLclx() {
			return lclx;
		}

		public String getGdlcId() {
			return gdlcId;
		}

		public String getGdlcmc() {
			return gdlcmc;
		}
	}
}
