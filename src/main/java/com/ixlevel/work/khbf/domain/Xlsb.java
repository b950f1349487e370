package com.ixlevel.work.khbf.domain;

/**
 * 拜访中上报的一个商品的销量（保存在拜访草稿中，以 JSON 随拜访提交）
 */
public class Xlsb {
	/** 商品编号 */
	public String pid;
	/** 进货量 */
	public int jhl;
	/** 销售量 */
	public int xsl;
	/** 库存量 */
	public int kcl;
	/** 实际销售价格 */
	public float sjPrice;
}
