/*
 * Serializable so it can travel in an intent extra to the detail screen. Gson fills its fields
 * through XxCjDataParser, which is why there are getters only.
 */
package com.ixlevel.work.xxcj.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 一条信息采集记录
 */
public class XxCjVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName; // 采集人
	private String dept; // 采集人部门
	private String typeName; // 采集类型
	private String content; // 文字内容
	private String address; // 采集地点
	private String time; // 采集时间
	/**
	 * May be null; the detail screen then shows no images.
	 */
	private List<String> images; // 照片路径

	public String getUserName() {
		return userName;
	}

	public String getDept() {
		return dept;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getTime() {
		return time;
	}

	public List<String> getImages() {
		return images;
	}
}
