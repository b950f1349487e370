/*
 * One stock line as filled by Gson in KcStockParser, exposed through getters only. Every field,
 * amount included, is a string, so callers get the text exactly as sent.
 */
package com.ixlevel.work.kc.domain;

/**
 * 客户的一项库存：商品、库存数量、备注和上报时间
 */
public class KuCunVo {
	private String pid;
	private String productName;
	private String spec;
	private String unit;
	/** 库存数量 */
	private String amount;
	/** 备注 */
	private String remark;
	/** 上报时间 */
	private String sbsj;

	public String getPid() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public String getSpec() {
		return spec;
	}

	public String getUnit() {
		return unit;
	}

	public String getAmount() {
		return amount;
	}

	public String getRemark() {
		return remark;
	}

	public String getSbsj() {
		return sbsj;
	}
}
