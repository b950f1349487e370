/*
 * One product row of a price application: the product id, name and specification, the asked
 * price and the policy. The form keeps its rows as these in its draft; the detail reply lists
 * them in detailInfo.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

public class JiaGeInfo implements Serializable {
	private static final long serialVersionUID = -7560373287102208467L;

	private String productId;// 商品编号
	private String product;// 商品名称
	private String spec;// 规格
	private String price;// 价格
	private String policy;// 政策

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}
}
