/*
 * Holds one product's reported figures from a visit as filled by Gson: names and unit as text,
 * three whole-number quantities, and the actual price as a float.
 */
package com.ixlevel.work.khbf.domain;

/**
 * 一条拜访记录中上报的一个商品的销量（get_khbf_xlsb 的一项）
 */
public class FenjiuBfjl_XlsbVo {
	private String productName;
	private String spec;
	private String description;
	private String unit;
	/** 进货量 */
	private int jhl;
	/** 库存量 */
	private int kcl;
	/** 销售量 */
	private int xsl;
	/** 实际销售价格 */
	private float sjPrice;

	public String getProductName() {
		return productName;
	}

	public String getSpec() {
		return spec;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * Keys missing from the JSON leave these counts at 0.
	 */
	public int getJhl() {
		return jhl;
	}

	public int getKcl() {
		return kcl;
	}

	public int getXsl() {
		return xsl;
	}

	public float getSjPrice() {
		return sjPrice;
	}
}
