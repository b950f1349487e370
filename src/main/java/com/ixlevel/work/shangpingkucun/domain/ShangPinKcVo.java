/*
 * Read-only stock record filled by Gson from get_spkc, with getters only. All quantities are
 * Strings, so the difference field is taken as sent and is not computed here from the other two.
 */
package com.ixlevel.work.shangpingkucun.domain;

/**
 * 商品库存：内部库存、市场库存、待发货数量和差额（内部库存减待发货数量）
 */
public class ShangPinKcVo {
	private String pid;
	private String productName;
	private String description;
	private String unit;
	/** 内部库存 */
	private String nbspkc;
	/** 市场库存 */
	private String scspkc;
	/** 待发货数量 */
	private String ddspsl;
	/** 差额 */
	private String ce;

	public String getPid() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}

	public String getNbspkc() {
		return nbspkc;
	}

	public String getScspkc() {
		return scspkc;
	}

	public String getDdspsl() {
		return ddspsl;
	}

	public String getCe() {
		return ce;
	}
}
