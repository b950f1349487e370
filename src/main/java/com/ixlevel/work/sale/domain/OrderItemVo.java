/*
 * Holds one order line item, read from JSON by Gson, with plain getters and setters. Every value
 * is a String, price, quantity and amount included, so the display shows them as sent and no
 * arithmetic is done on them.
 */
package com.ixlevel.work.sale.domain;

import java.io.Serializable;

/**
 * 订单明细
 */
public class OrderItemVo implements Serializable {

	/**
	 * A fixed id stops Java serialization from deriving one from the class shape. Changing it
	 * makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -3380720936915062217L;
	private String listId;
	private String productName;
	private String spec;
	private String description;
	private String unit;
	/**
	 * price, amount and moneys are text rather than numbers, so any calculation must parse them
	 * first.
	 */
	private String price;
	private String amount;
	private String moneys;
	/**
	 * Carried with the item but not shown by OrderListAdapter.
	 */
	private String stockAmount;

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMoneys() {
		return moneys;
	}

	public void setMoneys(String moneys) {
		this.moneys = moneys;
	}

	public String getStockAmount() {
		return stockAmount;
	}

	public void setStockAmount(String stockAmount) {
		this.stockAmount = stockAmount;
	}
}
