/*
 * Companies for the company account (jkyy) in a Spinner. Each item is a Map.Entry of company code
 * and name: the forms send the selected key as gsmc and leave it out when the key is empty, which
 * is the first row, "no company chosen".
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsmcSpinnerAdapter extends ArrayAdapter<Map.Entry<String, String>> {

	public GsmcSpinnerAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item, companies(context));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	private static List<Map.Entry<String, String>> companies(Context context) {
		String[] codes = context.getResources().getStringArray(R.array.sq_company_codes);
		String[] names = context.getResources().getStringArray(R.array.sq_company_names);
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
		for (int i = 0; i < codes.length; i++) {
			list.add(new AbstractMap.SimpleEntry<String, String>(codes[i], names[i]));
		}
		return list;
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
			((TextView) view).setText(getItem(position).getValue());
		}
		return view;
	}
}
