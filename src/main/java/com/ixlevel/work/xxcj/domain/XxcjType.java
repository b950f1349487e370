/*
 * A spinner entry read from JSON; XxcjTypeAdapter matches types by id and shows name.
 */
package com.ixlevel.work.xxcj.domain;

/**
 * 信息采集类型
 */
public class XxcjType {
	private String id;
	private String name;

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
}
