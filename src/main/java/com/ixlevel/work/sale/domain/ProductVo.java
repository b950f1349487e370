/*
 * Product record used in three ways. Gson fills pid, name, spec, description, unit and price from
 * the product list, and ProductDao saves and restores those same six fields. ProductListAdapter
 * uses num as the picked quantity. The public khbf fields, kcnum, submitKc and contentBz are
 * neither cached by ProductDao nor shown by the adapters here.
 */
package com.ixlevel.work.sale.domain;

import java.io.Serializable;

/**
 * 商品
 */
public class ProductVo implements Serializable {

	private static final long serialVersionUID = 7261843095532784101L;
	/** 拜访销量上报：进货量、销量、库存 */
	public int khbf_jhl;
	public int khbf_xl;
	public int khbf_kc;

	private String pid;
	private String productName;
	private String spec;
	private String description;
	private String unit;
	/**
	 * A float, so the display uses Java's default float text. For example, 12.5 shows as 12.5 and
	 * 12 shows as 12.0.
	 */
	private float price;
	/**
	 * Stays 0 until picked. ProductListAdapter raises it to at least 1 on the first pick and adds
	 * 1 for each repeat pick.
	 */
	private int num;
	private int kcnum;
	private boolean submitKc;
	private String contentBz;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getKcnum() {
		return kcnum;
	}

	public void setKcnum(int kcnum) {
		this.kcnum = kcnum;
	}

	public boolean isSubmitKc() {
		return submitKc;
	}

	public void setSubmitKc(boolean submitKc) {
		this.submitKc = submitKc;
	}

	public String getContentBz() {
		return contentBz;
	}

	public void setContentBz(String contentBz) {
		this.contentBz = contentBz;
	}
}
