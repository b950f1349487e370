/*
 * Holds one product row of the stock and sales ranking; every value, counts included, stays the
 * string Gson read, so callers must parse numbers themselves.
 */
package com.ixlevel.work.sjfx.domain;

import java.io.Serializable;

/**
 * 商品进销货量排名的一行：商品信息，stocks 为进货量，sales 为销售量
 */
public class DataAnalysisProductVo implements Serializable {

	/**
	 * Fixed serialization version id; changing it makes rows serialized under the old id
	 * unreadable.
	 */
	private static final long serialVersionUID = 3748215096655092471L;

	private String pid;
	private String productName;
	private String description;
	private String spec;
	private String unit;
	private String stocks;
	private String sales;

	public String getPid() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public String getDescription() {
		return description;
	}

	public String getSpec() {
		return spec;
	}

	public String getUnit() {
		return unit;
	}

	public String getStocks() {
		return stocks;
	}

	public String getSales() {
		return sales;
	}
}
