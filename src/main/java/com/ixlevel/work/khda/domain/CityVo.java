/*
 * Value object for one administrative area: its code, name and parent code. toString returns the
 * name, so it can be shown directly in ArrayAdapter-based lists.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;

/**
 * 省、市、区县：行政区划代码、名称与上级代码（省的上级为 0）
 */
public class CityVo implements Serializable {

	private static final long serialVersionUID = 4719305826137094412L;

	private int id;
	private String name;
	private int parentId;

	public CityVo() {
	}

	public CityVo(int id, String name, int parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parentId;
	}

	@Override
	public String toString() {
		return name;
	}
}
