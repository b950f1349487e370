/*
 * Holds one goods-source option as a value and text pair. toString returns text, so any view that
 * renders items through toString shows the label, and shows null when text was never set.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;

/**
 * 具体货物来源：提交时用 value，列表显示 text
 */
public class HwlyVo implements Serializable {

	private static final long serialVersionUID = 6203158874419203517L;

	private String value;
	private String text;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
