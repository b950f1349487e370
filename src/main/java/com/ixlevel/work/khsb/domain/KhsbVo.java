/*
 * Holds one check-in's time and content as strings, with getters only.
 */
package com.ixlevel.work.khsb.domain;

/**
 * 客户签到记录：时间和内容
 */
public class KhsbVo {
	/** 签到时间 yyyy-MM-dd HH:mm:ss */
	private String time;
	private String content;

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
