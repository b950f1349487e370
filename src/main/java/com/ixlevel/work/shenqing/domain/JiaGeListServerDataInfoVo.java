/*
 * Holds one page of the price application list: a next-page flag and the rows for this page. Each
 * JiaGeListInfo is Serializable, so a tapped row can be passed whole to another screen.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class JiaGeListServerDataInfoVo implements Serializable {
	private static final long serialVersionUID = 198437996801080139L;
	/**
	 * This flag is meant to drive whether more pages can be loaded, and data may be null.
	 */
	private boolean hasNext;// 是否有下一页
	private List<JiaGeListInfo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public List<JiaGeListInfo> getData() {
		return data;
	}

	public void setData(List<JiaGeListInfo> data) {
		this.data = data;
	}

	/**
	 * Most fields are public, while the three flow fields lclx, gdlcId and gdlcmc are private with
	 * accessors.
	 */
	public static class JiaGeListInfo implements Serializable {
		private static final long serialVersionUID = 9125855668419227527L;
		public String customer;// 客户
		public String proposer;// 申请人
		public String dept;// 部门
		public String appId;// 申请编号
		public String gist;// 要旨
		public String approver; //审批人
		public String sendTime;
		public String paymentMethod;// 付款方式
		public String priceType;// 价格类型
		public String head;// 头像
		public String state; // 审批状态
		/**
		 * Whether tax is included is kept as the server's string, not as a boolean.
		 */
		public String includeTax;// 是否含税
		private String lclx;
		private String gdlcId;
		private String gdlcmc;
		
		public String getLclx() {
			return lclx;
		}
		public void setLclx(String lclx) {
			this.lclx = lclx;
		}
		public String getGdlcId() {
			return gdlcId;
		}
		public void setGdlcId(String gdlcId) {
			this.gdlcId = gdlcId;
		}
		public String getGdlcmc() {
			return gdlcmc;
		}
		public void setGdlcmc(String gdlcmc) {
			this.gdlcmc = gdlcmc;
		}

	}
}
