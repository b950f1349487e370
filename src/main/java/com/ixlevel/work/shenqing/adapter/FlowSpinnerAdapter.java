/*
 * Fixed approval flows in a Spinner. Each item is a GuDingLiuChengVo, so the forms cast the
 * selected item back to read its gdlcId; the closed and the dropped-down rows show the flow name.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;

import java.util.List;

public class FlowSpinnerAdapter extends ArrayAdapter<GuDingLiuChengVo> {

	public FlowSpinnerAdapter(int resource, Context context, List<GuDingLiuChengVo> flows) {
		super(context, resource, flows);
	}

	public void setDropDownResource(int resource) {
		setDropDownViewResource(resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getDropDownView(position, convertView, parent));
	}

	private View showName(int position, View view) {
		if (view instanceof TextView) {
			((TextView) view).setText(getItem(position).getGdlcmc());
		}
		return view;
	}
}
