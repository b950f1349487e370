/*
 * Leave types (sq_leave_types) in a Spinner. The items are the type texts themselves, so the
 * selected item is sent as the type, and getTypePosition maps a saved or received type back to
 * its row (0 when the text is not one of the types).
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixlevel.jiuzhouxing.R;

public class TypeSpinnerAdapter extends ArrayAdapter<String> {

	public TypeSpinnerAdapter(Context context, int resource) {
		super(context, resource, context.getResources().getStringArray(R.array.sq_leave_types));
	}

	public void setDropDownResource(int resource) {
		setDropDownViewResource(resource);
	}

	public int getTypePosition(String type) {
		int position = getPosition(type);
		return position < 0 ? 0 : position;
	}
}
