/*
 * The detail reply of one price application (GetSingleDetail): proposer, department, time,
 * customer name, price type, tax flag, payment method, gist, product rows and approval progress.
 * Serializable, so the show screen can hand it to the form for editing.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class JiageShowInfo implements Serializable {
	private static final long serialVersionUID = 5526357904421860221L;

	private String proposer;// 申请人
	private String proposerDept;// 申请人部门
	private String time;// 申请时间
	private String customer;// 客户名称
	private String priceType;// 价格类型
	private String includeTax;// 是否含税
	private String paymentMethod;// 付款方式
	private String gist;// 主旨
	private List<JiaGeInfo> detailInfo;// 商品明细
	private ShenQingProgressVo aprlInfo;// 审批信息

	public String getProposer() {
		return proposer;
	}

	public String getProposerDept() {
		return proposerDept;
	}

	public String getTime() {
		return time;
	}

	public String getCustomer() {
		return customer;
	}

	public String getPriceType() {
		return priceType;
	}

	public String getIncludeTax() {
		return includeTax;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getGist() {
		return gist;
	}

	public List<JiaGeInfo> getDetailInfo() {
		return detailInfo;
	}

	public ShenQingProgressVo getAprlInfo() {
		return aprlInfo;
	}
}
