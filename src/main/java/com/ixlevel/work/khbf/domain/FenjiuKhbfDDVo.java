/*
 * Holds an order placed during a visit, filled by Gson: a header with status, amounts, people and
 * times, plus its lines in ddmx. Money and times arrive as text and are exposed read-only.
 */
package com.ixlevel.work.khbf.domain;

import java.util.List;

/**
 * 拜访中提交的订单（get_khbf_ddxq）：订单头和订单明细 ddmx
 */
public class FenjiuKhbfDDVo {
	/** 订单状态 */
	private int state;
	/** 客户名称 */
	private String khmc;
	/** 订单金额 */
	private String moneys;
	/** 生成时间 */
	private String scsj;
	/** 收货人 */
	private String inceptPerson;
	/** 收货人电话 */
	private String inceptPhone;
	/** 备注 */
	private String bz;
	/** 下单时间 */
	private String xdsj;
	/** 送达时间 */
	private String sdsjStr;
	/** 审核意见 */
	private String auditingRemark;
	/** 物流状态：0 未发货，1 部分发货，2 已发货 */
	private int logisticsState;
	/** 订单明细 */
	private List<DdmxVo> ddmx;

	/**
	 * The status code is passed through unchanged, and a missing key leaves it at 0.
	 */
	public int getState() {
		return state;
	}

	public String getKhmc() {
		return khmc;
	}

	public String getMoneys() {
		return moneys;
	}

	public String getScsj() {
		return scsj;
	}

	public String getInceptPerson() {
		return inceptPerson;
	}

	public String getInceptPhone() {
		return inceptPhone;
	}

	public String getBz() {
		return bz;
	}

	public String getXdsj() {
		return xdsj;
	}

	public String getSdsjStr() {
		return sdsjStr;
	}

	public String getAuditingRemark() {
		return auditingRemark;
	}

	public int getLogisticsState() {
		return logisticsState;
	}

	/**
	 * This is null when the JSON has no ddmx array.
	 */
	public List<DdmxVo> getDdmx() {
		return ddmx;
	}

	/**
	 * 订单明细的一项
	 */
	public static class DdmxVo {
		/**
		 * The nested type is static, so Gson can build each line without an enclosing order.
		 */
		private String productName;
		private String spec;
		private String description;
		private String unit;
		/**
		 * Price, quantity and line total stay as text, exactly as sent.
		 */
		private String price;
		private String amount;
		private String moneys;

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

		public String getPrice() {
			return price;
		}

		public String getAmount() {
			return amount;
		}

		public String getMoneys() {
			return moneys;
		}
	}
}
