/*
 * Holds one detail line of a stock movement: product data, quantity moved, stock on hand and a
 * remark. It is read-only and every value is a String.
 */
package com.ixlevel.work.chukuruku.domain;

/**
 * 出入库明细的一项
 */
public class ChuRuKuMxVo {
	private String productName;
	private String description;
	private String spec;
	private String unit;
	/** 出入库数量 */
	private String crksl;
	/** 库存数量 */
	private String kcsl;
	private String bz;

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

	public String getCrksl() {
		return crksl;
	}

	public String getKcsl() {
		return kcsl;
	}

	public String getBz() {
		return bz;
	}
}
