/*
 * Read-only order summary filled by Gson from the order-list response. With no setters, its values
 * come only from deserialization. OrdersAdapter shows the display number, customer, phone, total,
 * times and logistics state.
 */
package com.ixlevel.work.sale.domain;

import java.io.Serializable;

/**
 * 订单
 */
public class OrdersVo implements Serializable {

	private static final long serialVersionUID = 5093410958234775623L;
	/** 订单编号 */
	private String orderId;
	/** 显示的订单号 */
	private String showOrderId;
	/** 客户名称 */
	private String F_Name;
	/** 下单人 */
	private String userName;
	/** 下单人部门 */
	private String categoryName;
	/** 收货人、电话 */
	private String inceptPerson;
	private String inceptPhone;
	/** 订单金额 */
	private String moneys;
	/** 订单生成时间 */
	private String scsj;
	/** 订单处理时间 */
	private String xdsj;
	/** 送达时间 */
	private String sdsjStr;
	/** 备注 */
	private String bz;
	/** 审核意见 */
	private String auditingRemark;
	/** 订单状态：0 待审核，1 已处理，2 已作废 */
	private int state;
	/** 物流状态：0 未发货，1 部分发货，2 已发货 */
	private int logisticsState;

	public String getOrderId() {
		return orderId;
	}

	public String getShowOrderId() {
		return showOrderId;
	}

	public String getF_Name() {
		return F_Name;
	}

	public String getUserName() {
		return userName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getInceptPerson() {
		return inceptPerson;
	}

	public String getInceptPhone() {
		return inceptPhone;
	}

	public String getMoneys() {
		return moneys;
	}

	public String getScsj() {
		return scsj;
	}

	public String getXdsj() {
		return xdsj;
	}

	public String getSdsjStr() {
		return sdsjStr;
	}

	public String getBz() {
		return bz;
	}

	public String getAuditingRemark() {
		return auditingRemark;
	}

	/**
	 * OrdersAdapter does not read this. It labels rows by the list's type instead.
	 */
	public int getState() {
		return state;
	}

	/**
	 * An order whose JSON lacks this key keeps 0, so OrdersAdapter shows it as not shipped.
	 */
	public int getLogisticsState() {
		return logisticsState;
	}
}
