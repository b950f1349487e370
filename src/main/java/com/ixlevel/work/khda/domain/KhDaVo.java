/*
 * Holds one row of the older customer profile table as a plain serializable bean: identity,
 * company, contact fields, region codes, remark, cooperation status, entering user, coordinates
 * and a distance value. Each field has a matching getter and setter with no checks or conversions,
 * so callers own any validation. distance starts at Double.MAX_VALUE, so when rows are sorted
 * ascending by distance, a row with no computed distance falls after every measured one.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;

/**
 * 旧版客户档案（本地 khda_table 中的一行）
 */
public class KhDaVo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable only while the field layout stays
	 * compatible, so change it when breaking that compatibility.
	 */
	private static final long serialVersionUID = 7352018496637120548L;

	/** 客户档案 id */
	private String khdaid;
	/** 公司名称 */
	private String gsmc;
	/** 客户类型 id */
	private String khlxid;
	/** 联系人、联系人生日、职务 */
	private String lxr;
	private String lxrsr;
	private String contactJob;
	/** 电话、手机、传真、邮箱、QQ */
	private String dh;
	private String sj;
	private String cz;
	private String email;
	private String qq;
	/**
	 * Free-text address, kept apart from the province, city and district codes that follow.
	 */
	private String address;
	/**
	 * Region codes are stored as the strings supplied, with no lookup or validation here.
	 */
	private String provinceCode;
	private String cityCode;
	private String slaveDistrict;
	/** 备注 */
	private String bz;
	/** 合作状态 */
	private String hzzt;
	/** 录入人 */
	private String msid;
	private String groupusername;
	/**
	 * Coordinates default to 0.0 when never set, and 0.0 is a real point, so an unset value cannot
	 * be told from a set zero by value alone.
	 */
	private double latitude;
	private double longitude;
	/** 与当前位置的距离（米），未知时为 Double.MAX_VALUE */
	private double distance = Double.MAX_VALUE;

	public String getKhdaid() {
		return khdaid;
	}

	public void setKhdaid(String khdaid) {
		this.khdaid = khdaid;
	}

	public String getGsmc() {
		return gsmc;
	}

	public void setGsmc(String gsmc) {
		this.gsmc = gsmc;
	}

	public String getKhlxid() {
		return khlxid;
	}

	public void setKhlxid(String khlxid) {
		this.khlxid = khlxid;
	}

	public String getLxr() {
		return lxr;
	}

	public void setLxr(String lxr) {
		this.lxr = lxr;
	}

	public String getLxrsr() {
		return lxrsr;
	}

	public void setLxrsr(String lxrsr) {
		this.lxrsr = lxrsr;
	}

	public String getContactJob() {
		return contactJob;
	}

	public void setContactJob(String contactJob) {
		this.contactJob = contactJob;
	}

	public String getDh() {
		return dh;
	}

	public void setDh(String dh) {
		this.dh = dh;
	}

	public String getSj() {
		return sj;
	}

	public void setSj(String sj) {
		this.sj = sj;
	}

	public String getCz() {
		return cz;
	}

	public void setCz(String cz) {
		this.cz = cz;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getSlaveDistrict() {
		return slaveDistrict;
	}

	public void setSlaveDistrict(String slaveDistrict) {
		this.slaveDistrict = slaveDistrict;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getHzzt() {
		return hzzt;
	}

	public void setHzzt(String hzzt) {
		this.hzzt = hzzt;
	}

	public String getMsid() {
		return msid;
	}

	public void setMsid(String msid) {
		this.msid = msid;
	}

	public String getGroupusername() {
		return groupusername;
	}

	public void setGroupusername(String groupusername) {
		this.groupusername = groupusername;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Accepts any double, and setting Double.MAX_VALUE again marks the distance as unknown.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
