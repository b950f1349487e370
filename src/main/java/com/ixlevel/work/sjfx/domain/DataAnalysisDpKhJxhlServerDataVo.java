/*
 * Holds one page of one product's per-customer stock and sales ranking; Gson fills the paging flag
 * and the customer rows by field name.
 */
package com.ixlevel.work.sjfx.domain;

import java.util.List;

/**
 * 单品客户进销量排名的一页：{"hasNext":false,"data":[{"cusName","stocks","sales"}]}
 */
public class DataAnalysisDpKhJxhlServerDataVo {
	/**
	 * A primitive, so it stays false when the JSON leaves the key out, which callers read as the
	 * last page.
	 */
	private boolean hasNext;
	private List<DanPingKeHuJinXiaoLiangVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<DanPingKeHuJinXiaoLiangVo> getData() {
		return data;
	}

	/**
	 * 一个客户：stocks 为进货量，sales 为销售量
	 */
	public static class DanPingKeHuJinXiaoLiangVo {
		private String cusName;
		private String stocks;
		private String sales;

		public String getCusName() {
			return cusName;
		}

		public String getStocks() {
			return stocks;
		}

		public String getSales() {
			return sales;
		}
	}
}
