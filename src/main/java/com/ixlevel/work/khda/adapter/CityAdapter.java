/*
 * Array adapter for region choices. It replaces a null list with an empty one and maps an id or a
 * name back to a list position.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixlevel.work.khda.domain.CityVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县选择框的适配器，显示名称；没有数据时为空列表
 */
public class CityAdapter extends ArrayAdapter<CityVo> {

	public CityAdapter(Context context, int resource, List<CityVo> items) {
		super(context, resource, items != null ? items : new ArrayList<CityVo>());
	}

	public void setDropDownResource(int resource) {
		setDropDownViewResource(resource);
	}

	public void clearItems() {
		clear();
	}

	/** 该代码所在的位置，找不到时为 0 */
	public int indexOfId(int id) {
		for (int i = 0; i < getCount(); i++) {
			// If no item matches, the result is 0, the same as a match on the first item, so
			// callers fall back to the first entry.
			if (getItem(i).getId() == id) {
				return i;
			}
		}
		return 0;
	}

	/** 该名称所在的位置，找不到时为 0 */
	public int indexOfName(String name) {
		for (int i = 0; i < getCount(); i++) {
			// Names are compared exactly with equals, so case matters.
			if (getItem(i).getName().equals(name)) {
				return i;
			}
		}
		return 0;
	}
}
