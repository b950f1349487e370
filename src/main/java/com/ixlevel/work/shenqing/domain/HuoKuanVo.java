/*
 * One row of a goods-payment application: payee, goods, origin, specification, unit price,
 * quantity and the row total, all as the texts typed or sent. The form sends its rows as a JSON
 * array of these in detailInfo and keeps them as its draft.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

public class HuoKuanVo implements Serializable {
	private static final long serialVersionUID = 1493350384215590339L;

	private String payee;// 收款单位
	private String product;// 货物名称
	private String origin;// 产地
	private String spec;// 规格
	private String price;// 单价
	private String quantity;// 数量
	private String total;// 金额

	public HuoKuanVo(String payee, String product, String origin, String spec, String price,
			String quantity, String total) {
		this.payee = payee;
		this.product = product;
		this.origin = origin;
		this.spec = spec;
		this.price = price;
		this.quantity = quantity;
		this.total = total;
	}

	public String getPayee() {
		return payee;
	}

	public String getProduct() {
		return product;
	}

	public String getOrigin() {
		return origin;
	}

	public String getSpec() {
		return spec;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getTotal() {
		return total;
	}
}
