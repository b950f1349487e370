/*
 * Holds one node of the user's feature tree: a name plus optional child features. It is
 * Serializable so it can be stored or passed whole. WorkMainFragment matches getFeature against
 * its screen map.
 */
package com.ixlevel.work.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的一项功能（工作台的一个入口），可以带有下级功能。
 */
public class FeaturesVo implements Serializable {

	/**
	 * Fixed stream version id, checked when a serialized instance is read back.
	 */
	private static final long serialVersionUID = 1L;

	/** 功能名称，如 "考勤" */
	private String feature;
	/** 下级功能 */
	private List<FeaturesVo> children;

	public String getFeature() {
		return feature;
	}

	public List<FeaturesVo> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		// Prints children through List.toString, which recurses into every nested FeaturesVo.
		return "FeaturesVo [feature=" + feature + ", children=" + children + "]";
	}
}
