/*
 * One row of an expense application: what was spent (content) and how much (amount). The form
 * sends its rows as a JSON array of these in detailInfo, keeps them as its draft, and gets them
 * back in the detail reply.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

public class FenjiuFeiYongVo implements Serializable {
	private static final long serialVersionUID = -8021384377211780906L;

	private String content;// 费用内容
	private float amount;// 金额

	public FenjiuFeiYongVo() {
	}

	public FenjiuFeiYongVo(String content, float amount) {
		this.content = content;
		this.amount = amount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}
}
