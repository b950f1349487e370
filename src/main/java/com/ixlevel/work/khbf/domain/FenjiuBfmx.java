/*
 * Holds the switches that decide which sections a visit screen shows, filled by Gson in
 * FenjiuBfmxParser. A key missing from the JSON leaves its switch at 0, which hides that section.
 */
package com.ixlevel.work.khbf.domain;

/**
 * 拜访项目配置（get_fenjiu_bfmx）：每一项为 0 时拜访界面不显示该项，非 0 时显示
 */
public class FenjiuBfmx {
	/** 销量上报 */
	private int hasXlsb;
	/** 订单提交 */
	private int hasDdtj;
	/** 促销活动 */
	private int hasCyhd;
	/** 竞品情况 */
	private int hasJpqk;
	/** 窜货情况 */
	private int hasChqk;
	/** 假货情况 */
	private int hasJhqk;
	/** 拍照 */
	private int hasPhoto;
	/** 拜访总结 */
	private int hasBfzj;

	public int getHasXlsb() {
		return hasXlsb;
	}

	public int getHasDdtj() {
		return hasDdtj;
	}

	public int getHasCyhd() {
		return hasCyhd;
	}

	public int getHasJpqk() {
		return hasJpqk;
	}

	public int getHasChqk() {
		return hasChqk;
	}

	public int getHasJhqk() {
		return hasJhqk;
	}

	public int getHasPhoto() {
		return hasPhoto;
	}

	public int getHasBfzj() {
		return hasBfzj;
	}
}
