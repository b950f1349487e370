/*
 * Holds an id and display text in public fields. toString returns text, so list widgets show the
 * name.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;

/**
 * 客户类型（也用作货物来源类型）：id 与名称
 */
public class KhLxVo implements Serializable {

	private static final long serialVersionUID = -1937460281546012375L;

	public String id;
	public String text;

	@Override
	public String toString() {
		return text;
	}
}
