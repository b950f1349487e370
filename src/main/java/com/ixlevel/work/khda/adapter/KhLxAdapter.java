/*
 * Wraps a list of KhLxVo items in an ArrayAdapter and adds a lookup from a type id back to its
 * list position.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixlevel.work.khda.domain.KhLxVo;

import java.util.List;

/**
 * 客户类型（货物来源类型）选择框的适配器，显示类型名称
 */
public class KhLxAdapter extends ArrayAdapter<KhLxVo> {

	public KhLxAdapter(Context context, int resource, List<KhLxVo> items) {
		super(context, resource, items);
	}

	public void setDropDownResource(int resource) {
		setDropDownViewResource(resource);
	}

	/** 该类型 id 所在的位置，找不到时为 0 */
	public int indexOfType(String typeId) {
		for (int i = 0; i < getCount(); i++) {
			String id = getItem(i).id;
			if (id != null && id.equals(typeId)) {
				return i;
			}
		}
		// Falling back to 0 means an unknown or null id selects the first entry, so a caller
		// cannot tell a miss from a real match at position 0.
		return 0;
	}
}
