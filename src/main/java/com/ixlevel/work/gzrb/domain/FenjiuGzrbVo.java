/*
 * Holds one daily work report as a serializable value object: who wrote it (user name and
 * department), its date, and a nested Report. The Report carries visit totals, per-customer visit
 * durations, per-product purchase, sales and stock figures, and a summary and plans, each with
 * attached photos. The nested classes expose public fields and implement Serializable so the whole
 * tree can be passed between components or stored. Apart from visitCount and totalVisitDuration,
 * every quantity is kept as a string.
 */
package com.ixlevel.work.gzrb.domain;

import java.io.Serializable;
import java.util.List;

public class FenjiuGzrbVo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization of this class compatible across
	 * recompiles; changing it makes previously serialized copies unreadable.
	 */
	private static final long serialVersionUID = -2601399009886012294L;
	private String userName;

	private String dept;

	private String date;

	/**
	 * Null until set, so callers must check it before reading the report contents.
	 */
	private Report report;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public static class Attach implements Serializable {
		private static final long serialVersionUID = -2432059792226904708L;
		/**
		 * 照片ID
		 */
		public String id;
		/**
		 * 缩略图对应的URL地址
		 */
		public String thumb;
		/**
		 * 原图所对应的URL地址
		 */
		public String url;
	}

	public static class Plan implements Serializable {
		private static final long serialVersionUID = -4224186814585687272L;
		/**
		 * 计划内容
		 */
		public String content;
		public String span;

	}

	public static class VisitDurationDetail implements Serializable {
		private static final long serialVersionUID = -1026219948902383715L;
		/**
		 * 客户名称
		 */
		public String cusName;
		/**
		 * 拜访时长
		 */
		public String visitDur;
	}

	public static class ProductDetail implements Serializable {
		private static final long serialVersionUID = 5433371415659152773L;
		/**
		 * 商品名称
		 */
		public String product;
		/**
		 * 进货数量
		 */
		public String purchases;
		/**
		 * 销售量
		 */
		public String sales;
		/**
		 * 存货数量
		 */
		public String stock;
	}

	/**
	 * The list fields start as null rather than empty, so each one must be null-checked before
	 * iterating.
	 */
	public static class Report implements Serializable {
		private static final long serialVersionUID = 262675697719354947L;
		/**
		 * 拜访客户数
		 */
		public int visitCount;
		/**
		 * 拜访总时长
		 */
		public int totalVisitDuration;
		/**
		 * 参加活动率
		 */
		public String joinActionRate;
		/**
		 * 拜访明细
		 */
		public List<VisitDurationDetail> visitDurationDetail;
		/**
		 * 产品明细
		 */
		public List<ProductDetail> productDetail;
		/**
		 * 工作总结
		 */
		public String summary;
		/**
		 * 工作总结照片
		 */
		public List<Attach> summaryAttach;
		/**
		 * 工作计划
		 */
		public List<Plan> plan;
		/**
		 * 工作计划照片
		 */
		public List<Attach> planAttach;
	}
}
