/*
 * Holds one page of stock in and out records plus a flag for whether more follow. It is read-only,
 * with getters and no setters.
 */
package com.ixlevel.work.chukuruku.domain;

import java.util.List;

/**
 * 出入库记录列表，每条记录见 Data
 */
public class ChuKuRuKuVo {
	/**
	 * True when another page of records can be requested.
	 */
	private boolean hasNext;
	/**
	 * Returned as stored; null if it was never filled.
	 */
	private List<Data> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * 一条出入库记录
	 */
	public static class Data {
		/** ck 出库，rk 入库 */
		private String type;
		/** 出入库类型：1 手工，2 发货（仅出库） */
		private String crklx;
		/** 出入库时间 */
		private String crksj;
		/** 出入库单号 */
		private String crkdh;
		/** 备注 */
		private String bz;

		public String getType() {
			return type;
		}

		public String getCrklx() {
			return crklx;
		}

		public String getCrksj() {
			return crksj;
		}

		public String getCrkdh() {
			return crkdh;
		}

		public String getBz() {
			return bz;
		}
	}
}
