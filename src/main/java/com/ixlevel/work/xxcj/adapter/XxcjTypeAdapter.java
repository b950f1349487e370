/*
 * A spinner adapter over XxcjType objects. Both the closed view and the drop-down rows show each
 * type's name instead of the default toString text.
 */
package com.ixlevel.work.xxcj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevel.work.xxcj.domain.XxcjType;

import java.util.List;

/**
 * 信息采集类型下拉框，显示类型名称
 */
public class XxcjTypeAdapter extends ArrayAdapter<XxcjType> {

	public XxcjTypeAdapter(Context context, int resource, List<XxcjType> types) {
		super(context, resource, types);
	}

	public void setDropDownLayout(int resource) {
		setDropDownViewResource(resource);
	}

	/** 编号为 id 的类型，没有时为 null */
	public XxcjType findTypeById(String id) {
		// A null id ends the loop at once and returns null. Ids are compared with equals, and the
		// first match wins.
		for (int i = 0; id != null && i < getCount(); i++) {
			if (id.equals(getItem(i).getId())) {
				return getItem(i);
			}
		}
		return null;
	}

	/** 类型在下拉框中的位置，没有时为 0（请选择） */
	public int getTypePosition(XxcjType type) {
		// getPosition gives -1 for an absent type; Math.max turns that into 0, so an unknown type
		// selects the first entry.
		return Math.max(0, getPosition(type));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showName(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The row view is cast directly, so the resources passed in must have a TextView as their
	 * root.
	 */
	private View showName(View view, int position) {
		((TextView) view).setText(getItem(position).getName());
		return view;
	}
}
