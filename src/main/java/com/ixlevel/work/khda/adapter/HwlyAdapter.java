/*
 * Plain array adapter for goods-source choices. It only adds a shorter method for setting the
 * drop-down row layout.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixlevel.work.khda.domain.HwlyVo;

import java.util.List;

/**
 * 具体货物来源选择框的适配器
 */
public class HwlyAdapter extends ArrayAdapter<HwlyVo> {

	public HwlyAdapter(Context context, int resource, List<HwlyVo> items) {
		super(context, resource, items);
	}

	public void setDropDownResource(int resource) {
		setDropDownViewResource(resource);
	}
}
