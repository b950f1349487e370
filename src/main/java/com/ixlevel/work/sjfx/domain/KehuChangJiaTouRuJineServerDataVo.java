/*
 * Holds one page of the customer ranking by manufacturer investment amount; each nested row pairs
 * a customer name with its amount, both kept as strings.
 */
package com.ixlevel.work.sjfx.domain;

import java.util.List;

/**
 * 客户厂家投入金额排名的一页：{"hasNext":false,"data":[{"cusName","amount"}]}
 */
public class KehuChangJiaTouRuJineServerDataVo {
	/**
	 * False when no further page exists or when the JSON omits the key.
	 */
	private boolean hasNext;
	private List<KehuChangJiaJineVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<KehuChangJiaJineVo> getData() {
		return data;
	}

	/**
	 * 一个客户及其厂家投入金额
	 */
	public static class KehuChangJiaJineVo {
		private String cusName;
		private String amount;

		public String getCusName() {
			return cusName;
		}

		public String getAmount() {
			return amount;
		}
	}
}
