/*
 * One page of the business-trip (出差) approval list: the rows and whether a next page exists. state
 * of a row is the user's own step ("untreated" while it waits for the user).
 */
package com.ixlevel.work.shenpi.domain;

import java.io.Serializable;
import java.util.List;

public class ChuChaiListVo {
	private boolean hasNext;
	private List<DataBean> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private static final long serialVersionUID = -8160950120462514380L;

		private String appId;// 出差申请编号
		private String proposer;// 申请人
		private String dept;
		private String head;
		private String sendTime;
		private String approver;// 当前审批人登录名
		private String kssj;// 开始时间
		private String jssj;// 结束时间
		private String ccdd;// 出差地点
		private String zylx;// 主要线路
		private String jtgj;// 交通工具
		private String sfgc;// 是否公车
		private String sfzs;// 是否住宿
		private String ccsy;// 出差事由
		private String lclx;
		private String gdlcId;
		private String gdlcmc;
		private String state;

		public String getAppId() {
			return appId;
		}

		public String getProposer() {
			return proposer;
		}

		public String getDept() {
			return dept;
		}

		public String getHead() {
			return head;
		}

		public String getSendTime() {
			return sendTime;
		}

		public String getApprover() {
			return approver;
		}

		public String getKssj() {
			return kssj;
		}

		public String getJssj() {
			return jssj;
		}

		public String getCcdd() {
			return ccdd;
		}

		public String getZylx() {
			return zylx;
		}

		public String getJtgj() {
			return jtgj;
		}

		public String getSfgc() {
			return sfgc;
		}

		public String getSfzs() {
			return sfzs;
		}

		public String getCcsy() {
			return ccsy;
		}

		public String getLclx() {
			return lclx;
		}

		public String getGdlcId() {
			return gdlcId;
		}

		public String getGdlcmc() {
			return gdlcmc;
		}

		public String getState() {
			return state;
		}
	}
}
