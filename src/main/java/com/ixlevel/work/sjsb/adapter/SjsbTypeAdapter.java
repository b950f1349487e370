/*
 * Feeds data-report types to a spinner, showing each type's name in both the closed view and the
 * drop-down rows instead of the object's toString text.
 */
package com.ixlevel.work.sjsb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevel.work.sjsb.domain.SjsbTypeVo;

import java.util.List;

/**
 * 数据上报类型下拉框，显示类型名称
 */
public class SjsbTypeAdapter extends ArrayAdapter<SjsbTypeVo> {

    /**
     * The resource must be a layout whose root is a TextView, because showName casts the row to
     * one.
     */
    public SjsbTypeAdapter(Context context, int resource, List<SjsbTypeVo> types) {
        super(context, resource, types);
    }

    /**
     * Sets the layout used for the open drop-down rows; it also needs a TextView root.
     */
    public void setDropDownLayout(int resource) {
        setDropDownViewResource(resource);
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
     * Overwrites the text the base adapter set, for the selected view and drop-down rows alike; a
     * null name shows an empty row.
     */
    private View showName(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
