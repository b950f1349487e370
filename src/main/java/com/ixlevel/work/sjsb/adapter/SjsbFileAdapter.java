/*
 * Lists attachment paths in a one-line platform row, showing each by its file name only while the
 * adapter keeps the full path.
 */
package com.ixlevel.work.sjsb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * 数据上报的附件列表，显示文件名
 */
public class SjsbFileAdapter extends ArrayAdapter<String> {

    public SjsbFileAdapter(Context context, List<String> files) {
        super(context, android.R.layout.simple_list_item_1, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform row's root is a single TextView; its text is then replaced by the last path
        // segment, e.g. /sdcard/a/b.pdf shows b.pdf.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(new File(getItem(position)).getName());
        return view;
    }
}
