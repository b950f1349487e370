/*
 * Serializable bean for one customer record as exchanged with the server and cached locally.
 * Scalar fields hold contact details, coordinates, area codes, timestamps, photo paths,
 * cooperation and sharing state. The list fields hold product references by id and ProductData
 * quantity lists. The nested classes model those list entries, and the quantity lists feed the
 * converters that build upload objects. Apart from distance, every field starts at the Java
 * default, so unset numbers read as 0 and unset objects as null.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案：服务器 SendKhda_v3 / SendOneKhda 返回的客户对象，字段名与服务器 JSON 一致，
 * 也是本地 fenjiu_khda_table 缓存的内容。
 */
public class FenJiuKhdaVo implements Serializable {

	private static final long serialVersionUID = -3215498702519371628L;

	/** 我品陈列、主销产品 id */
	public static class ProID implements Serializable {
		private static final long serialVersionUID = 2836450918376541120L;
		/**
		 * Only the product id is stored; the record carries no name or details for the product.
		 */
		private String pid;

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}
	}

	/** 竞品陈列、主销产品 id */
	public static class ProJPID implements Serializable {
		private static final long serialVersionUID = -6418207361289037415L;
		/**
		 * Competitor entries use jpId while own-brand entries use pid, so the two entry types are
		 * not interchangeable within one list.
		 */
		private String jpId;

		public String getJpId() {
			return jpId;
		}

		public void setJpId(String jpId) {
			this.jpId = jpId;
		}
	}

	/** 大件促销品、返利、年销量的一项：对应的产品（或类型）id 与数量 */
	public static class ProductData implements Serializable {
		private static final long serialVersionUID = 5120937468102739401L;
		/**
		 * Both fields are public text. amount may be null or empty; FanLiUploadVo.convert parses
		 * it as a float, while DaJianCuXiaoPinUpLoadDataVo.convert copies it unchanged.
		 */
		public String id;
		public String amount;
	}

	/**
	 * Field names, including moble_phone, must stay exactly as written because they map by name
	 * onto the server JSON; renaming one breaks that mapping for its value.
	 */
	private String id;
	/** 客户名称 */
	private String name;
	/** 客户类型 id */
	private String type;
	/** 客户类型名称 */
	private String khlxmc;
	private String phone;
	private String moble_phone;
	private String contact;
	private String address;
	/**
	 * Coordinates are primitive doubles, so a record without a location reads 0.0 rather than
	 * null, and 0.0 cannot be told apart from a real zero.
	 */
	private double longitude;
	private double latitude;
	private String remark;
	/**
	 * Area codes are primitive ints, so an unset code reads as 0.
	 */
	private int provinceCode;
	private int cityCode;
	private int slaveDistrict;
	private String sourceId;
	private String sourceName;
	/** 录入时间 */
	private String lrsj;
	/** 最后拜访时间 */
	private String lastBfsj;
	/**
	 * Timestamps are kept as strings exactly as received; this class does no parsing or formatting
	 * of them.
	 */
	private String lastUpdateTime;
	/** 照片及缩略图（服务器相对路径） */
	private String p1;
	private String slt1;
	/** 我品货物来源、具体货物来源 */
	private String wphwly;
	private String wpjtly;
	/** 合作状态：已合作 / 未合作 */
	private String cooperativeState;
	/** 分享状态：0 未分享，1 已分享给他人，2 他人分享给我 */
	private int fxzt;
	/** 分享给的用户登录名 */
	private ArrayList<String> fxrLogins;

	/**
	 * Own-brand lists use ProID entries and competitor lists use ProJPID entries, and any of these
	 * lists may be null when absent.
	 */
	private List<ProID> clcpData;
	private List<ProID> zxcpData;
	private List<ProJPID> jpclcpData;
	private List<ProJPID> jpzxcpData;

	/**
	 * All six lists share the ProductData shape, so any of them can be passed to either upload
	 * converter, which turns a null list into an empty one.
	 */
	private List<ProductData> jsonCxptr;
	private List<ProductData> jsonProductFanLi;
	private List<ProductData> jsonYearSalesVolume;
	private List<ProductData> jsonJzfCxptr;
	private List<ProductData> jsonJingPinFanLi;
	private List<ProductData> jsonJingPinYearSalesVolume;

	/** 与当前位置的距离（米），未知时为 Double.MAX_VALUE */
	private double distance = Double.MAX_VALUE;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKhlxmc() {
		return khlxmc;
	}

	public void setKhlxmc(String khlxmc) {
		this.khlxmc = khlxmc;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMoble_phone() {
		return moble_phone;
	}

	public void setMoble_phone(String moble_phone) {
		this.moble_phone = moble_phone;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getSlaveDistrict() {
		return slaveDistrict;
	}

	public void setSlaveDistrict(int slaveDistrict) {
		this.slaveDistrict = slaveDistrict;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getLrsj() {
		return lrsj;
	}

	public void setLrsj(String lrsj) {
		this.lrsj = lrsj;
	}

	public String getLastBfsj() {
		return lastBfsj;
	}

	public void setLastBfsj(String lastBfsj) {
		this.lastBfsj = lastBfsj;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getSlt1() {
		return slt1;
	}

	public void setSlt1(String slt1) {
		this.slt1 = slt1;
	}

	public String getWphwly() {
		return wphwly;
	}

	public void setWphwly(String wphwly) {
		this.wphwly = wphwly;
	}

	public String getWpjtly() {
		return wpjtly;
	}

	public void setWpjtly(String wpjtly) {
		this.wpjtly = wpjtly;
	}

	public String getCooperativeState() {
		return cooperativeState;
	}

	public void setCooperativeState(String cooperativeState) {
		this.cooperativeState = cooperativeState;
	}

	public int getFxzt() {
		return fxzt;
	}

	public void setFxzt(int fxzt) {
		this.fxzt = fxzt;
	}

	public ArrayList<String> getFxrLogins() {
		// Returns the stored list itself, not a copy, so changes made through it change this
		// record.
		return fxrLogins;
	}

	public void setFxrLogins(ArrayList<String> fxrLogins) {
		this.fxrLogins = fxrLogins;
	}

	/**
	 * Like the other list getters, this returns the stored reference, so adding to or removing
	 * from the result alters this record and anything later serialized from it.
	 */
	public List<ProID> getClcpData() {
		return clcpData;
	}

	public void setClcpData(List<ProID> clcpData) {
		this.clcpData = clcpData;
	}

	public List<ProID> getZxcpData() {
		return zxcpData;
	}

	public void setZxcpData(List<ProID> zxcpData) {
		this.zxcpData = zxcpData;
	}

	public List<ProJPID> getJpclcpData() {
		return jpclcpData;
	}

	public void setJpclcpData(List<ProJPID> jpclcpData) {
		this.jpclcpData = jpclcpData;
	}

	public List<ProJPID> getJpzxcpData() {
		return jpzxcpData;
	}

	public void setJpzxcpData(List<ProJPID> jpzxcpData) {
		this.jpzxcpData = jpzxcpData;
	}

	public List<ProductData> getJsonCxptr() {
		// Returns the stored list or null; passing the result to a converter handles the null case
		// by producing an empty upload list.
		return jsonCxptr;
	}

	public void setJsonCxptr(List<ProductData> jsonCxptr) {
		this.jsonCxptr = jsonCxptr;
	}

	public List<ProductData> getJsonProductFanLi() {
		return jsonProductFanLi;
	}

	public void setJsonProductFanLi(List<ProductData> jsonProductFanLi) {
		this.jsonProductFanLi = jsonProductFanLi;
	}

	public List<ProductData> getJsonYearSalesVolume() {
		return jsonYearSalesVolume;
	}

	public void setJsonYearSalesVolume(List<ProductData> jsonYearSalesVolume) {
		this.jsonYearSalesVolume = jsonYearSalesVolume;
	}

	public List<ProductData> getJsonJzfCxptr() {
		return jsonJzfCxptr;
	}

	public void setJsonJzfCxptr(List<ProductData> jsonJzfCxptr) {
		this.jsonJzfCxptr = jsonJzfCxptr;
	}

	public List<ProductData> getJsonJingPinFanLi() {
		return jsonJingPinFanLi;
	}

	public void setJsonJingPinFanLi(List<ProductData> jsonJingPinFanLi) {
		this.jsonJingPinFanLi = jsonJingPinFanLi;
	}

	public List<ProductData> getJsonJingPinYearSalesVolume() {
		return jsonJingPinYearSalesVolume;
	}

	public void setJsonJingPinYearSalesVolume(List<ProductData> jsonJingPinYearSalesVolume) {
		this.jsonJingPinYearSalesVolume = jsonJingPinYearSalesVolume;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		// Setting Double.MAX_VALUE again marks the distance as unknown, matching the field's
		// starting value.
		this.distance = distance;
	}
}
