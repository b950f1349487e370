/*
 * Holds the detail of one visit record as built by KhbfItemParser. It records which visit sections
 * were filled, the promotion, diverted-goods and fake-goods answers, photos, summary and
 * competitor entries. Every field has a getter and setter and nothing is derived, so the object is
 * only as complete as the parser leaves it.
 */
package com.ixlevel.work.khbf.domain;

import com.ixlevel.domain.ImageVo;

import java.util.List;

/**
 * 一条拜访记录的详情（get_fenjiu_khbf_item_by_id）：各项是否在拜访中填写以及填写的内容
 */
public class FenjiuBfjlShowItemVo {
	/** 拜访编号 */
	private String khbfId;
	/** 拜访中提交的订单编号 */
	private String orderId;
	/** 有销量上报项 */
	private int hasXlsb;
	/** 有订单项 */
	private int hasDdtj;
	/** 有促销活动项 */
	private int hasCyhd;
	/** 有竞品情况项 */
	private int hasJpqk;
	/** 有窜货情况项 */
	private int hasChqk;
	/** 有假货情况项 */
	private int hasJhqk;
	/** 有拍照项 */
	private int hasPhoto;
	/** 有拜访总结项 */
	private int hasBfzj;
	/** 有无活动：空或 0 无，1 有 */
	private String hasHuoDong;
	/** 活动方案编号 */
	private String hdfabh;
	/** 活动备注 */
	private String huoDongBz;
	/** 活动金额 */
	private String huoDongMoney;
	/** 有无窜货：空为不确定，0 无，1 有 */
	private String hasCuanHuo;
	/** 窜货说明 */
	private String cuanHuoBz;
	/** 有无假货：空为不确定，0 无，1 有 */
	private String hasJiaHuo;
	/** 假货说明 */
	private String jiaHuoBz;
	/** 拜访照片 */
	private List<ImageVo> imgData;
	/** 拜访总结 */
	private String bfzj;
	/** 竞品情况 */
	private List<KHBFjpVo> jpqk;

	/**
	 * The parser also copies this id into each photo's pid.
	 */
	public String getKhbfId() {
		return khbfId;
	}

	public void setKhbfId(String khbfId) {
		this.khbfId = khbfId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * The section flags are ints read with optInt, so an absent key yields 0.
	 */
	public int getHasXlsb() {
		return hasXlsb;
	}

	public void setHasXlsb(int hasXlsb) {
		this.hasXlsb = hasXlsb;
	}

	public int getHasDdtj() {
		return hasDdtj;
	}

	public void setHasDdtj(int hasDdtj) {
		this.hasDdtj = hasDdtj;
	}

	public int getHasCyhd() {
		return hasCyhd;
	}

	public void setHasCyhd(int hasCyhd) {
		this.hasCyhd = hasCyhd;
	}

	public int getHasJpqk() {
		return hasJpqk;
	}

	public void setHasJpqk(int hasJpqk) {
		this.hasJpqk = hasJpqk;
	}

	public int getHasChqk() {
		return hasChqk;
	}

	public void setHasChqk(int hasChqk) {
		this.hasChqk = hasChqk;
	}

	public int getHasJhqk() {
		return hasJhqk;
	}

	public void setHasJhqk(int hasJhqk) {
		this.hasJhqk = hasJhqk;
	}

	public int getHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(int hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public int getHasBfzj() {
		return hasBfzj;
	}

	public void setHasBfzj(int hasBfzj) {
		this.hasBfzj = hasBfzj;
	}

	/**
	 * The answers from here on are kept as strings; when built by KhbfItemParser, a missing key
	 * gives an empty string.
	 */
	public String getHasHuoDong() {
		return hasHuoDong;
	}

	public void setHasHuoDong(String hasHuoDong) {
		this.hasHuoDong = hasHuoDong;
	}

	public String getHdfabh() {
		return hdfabh;
	}

	public void setHdfabh(String hdfabh) {
		this.hdfabh = hdfabh;
	}

	public String getHuoDongBz() {
		return huoDongBz;
	}

	public void setHuoDongBz(String huoDongBz) {
		this.huoDongBz = huoDongBz;
	}

	/**
	 * The amount is kept as text, not as a number.
	 */
	public String getHuoDongMoney() {
		return huoDongMoney;
	}

	public void setHuoDongMoney(String huoDongMoney) {
		this.huoDongMoney = huoDongMoney;
	}

	public String getHasCuanHuo() {
		return hasCuanHuo;
	}

	public void setHasCuanHuo(String hasCuanHuo) {
		this.hasCuanHuo = hasCuanHuo;
	}

	public String getCuanHuoBz() {
		return cuanHuoBz;
	}

	public void setCuanHuoBz(String cuanHuoBz) {
		this.cuanHuoBz = cuanHuoBz;
	}

	public String getHasJiaHuo() {
		return hasJiaHuo;
	}

	public void setHasJiaHuo(String hasJiaHuo) {
		this.hasJiaHuo = hasJiaHuo;
	}

	public String getJiaHuoBz() {
		return jiaHuoBz;
	}

	public void setJiaHuoBz(String jiaHuoBz) {
		this.jiaHuoBz = jiaHuoBz;
	}

	/**
	 * After parsing this is always a list, empty when the record has no photos, and each photo's
	 * pid equals the visit id.
	 */
	public List<ImageVo> getImgData() {
		return imgData;
	}

	public void setImgData(List<ImageVo> imgData) {
		this.imgData = imgData;
	}

	public String getBfzj() {
		return bfzj;
	}

	public void setBfzj(String bfzj) {
		this.bfzj = bfzj;
	}

	/**
	 * Unlike the photo list, this stays null when the detail has no jpqk array.
	 */
	public List<KHBFjpVo> getJpqk() {
		return jpqk;
	}

	public void setJpqk(List<KHBFjpVo> jpqk) {
		this.jpqk = jpqk;
	}
}
