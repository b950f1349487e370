/*
 * Holds one ranking row for DingDanTongJiAdapter; the amount stays a String and is shown as
 * received.
 */
package com.ixlevel.work.dingdanTongji.domain;

/**
 * 订单金额排名的一行：name（商品、客户或业务员的名称），moneys（订单金额）
 */
public class DingDanTongJiVo {
	private String name;
	private String moneys;

	public String getName() {
		return name;
	}

	public String getMoneys() {
		return moneys;
	}
}
