/*
 * Holds one page of the payment list response: a flag saying whether a next page exists and the
 * rows of this page. Both levels are Serializable so a page or a single row can be passed between
 * components.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class HuoKuanServerDataVo implements Serializable {
	private static final long serialVersionUID = -47740924297792081L;
	/**
	 * This flag is meant to drive whether the list offers load-more. The data list may be null if
	 * the response had none.
	 */
	private boolean hasNext;// 是否有下一页
	private List<HuoKuanListVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public List<HuoKuanListVo> getData() {
		return data;
	}

	public void setData(List<HuoKuanListVo> data) {
		this.data = data;
	}

	/**
	 * Most row fields are public and read directly, while lclx, gdlcId and gdlcmc are private
	 * behind getters and setters.
	 */
	public static class HuoKuanListVo implements Serializable {
		private static final long serialVersionUID = -6164266100838401416L;
		public String proposerHead;// 申请人头像
		public String proposerName;// 申请人姓名
		public String proposerDept;// 申请人部门
		public String id;// 编号
		/**
		 * The amount stays a string exactly as received, so no rounding or numeric parsing happens
		 * here.
		 */
		public String amount;// 金额
		public String title;// 主题
		public String time;
		public String approverName;// 审批人
		public String remark;// 备注
		public String state;// 状态
		public String gsmc;// 公司名称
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
