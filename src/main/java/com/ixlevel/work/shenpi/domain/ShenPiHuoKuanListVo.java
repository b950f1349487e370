/*
 * One goods-payment (货款) application in the approval lists: an expense row plus its amount and
 * remark. The list sends the amount; the approval screen reads totalAmount.
 */
package com.ixlevel.work.shenpi.domain;

public class ShenPiHuoKuanListVo extends ShenPiFeiYongListVo {
	private static final long serialVersionUID = -6702964409370452364L;

	private String amount;// 金额
	private String totalAmount;// 总金额
	private String remark;// 备注

	public String getAmount() {
		return amount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getRemark() {
		return remark;
	}
}
