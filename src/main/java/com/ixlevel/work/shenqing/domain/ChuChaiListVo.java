/*
 * One page of business-trip (出差) applications (cc_get): the rows and whether a next page exists.
 * Each DataBean carries the trip's fields under the same keys the form posts (ccsy, zylx, ccdd,
 * sfgc, sfzs, jtgj, kssj, jssj), plus the application id (ccsqId), time, proposer, current
 * approver, flow and the state label (处理中, 批准, 拒绝).
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class ChuChaiListVo implements Serializable {
	private static final long serialVersionUID = -4319720587813349937L;

	private boolean hasNext;// 是否有下一页
	private List<DataBean> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 7401457005969012318L;

		private String ccsqId;// 出差申请编号
		private String sqsj;// 申请时间
		private String proposerName;// 申请人
		private String dept;// 部门
		private String approver;// 当前审批人登录名
		private String kssj;// 开始时间
		private String jssj;// 结束时间
		private String ccsy;// 出差事由
		private String zylx;// 出差路线
		private String ccdd;// 出差地点
		private String sfgc;// 是否公车
		private String sfzs;// 是否住宿
		private String jtgj;// 交通工具
		private String state;// 审批状态
		private String lclx;
		private String gdlcmc;

		public String getCcsqId() {
			return ccsqId;
		}

		public String getSqsj() {
			return sqsj;
		}

		public String getProposerName() {
			return proposerName;
		}

		public void setProposerName(String proposerName) {
			this.proposerName = proposerName;
		}

		public String getDept() {
			return dept;
		}

		public void setDept(String dept) {
			this.dept = dept;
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

		public String getCcsy() {
			return ccsy;
		}

		public String getZylx() {
			return zylx;
		}

		public String getCcdd() {
			return ccdd;
		}

		public String getSfgc() {
			return sfgc;
		}

		public String getSfzs() {
			return sfzs;
		}

		public String getJtgj() {
			return jtgj;
		}

		public String getState() {
			return state;
		}

		public String getLclx() {
			return lclx;
		}

		public String getGdlcmc() {
			return gdlcmc;
		}
	}
}
