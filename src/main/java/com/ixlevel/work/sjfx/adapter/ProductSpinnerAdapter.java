/*
 * Feeds products to a spinner, showing each product as its name, or as the name with the
 * description and spec in brackets. The closed view and the drop-down use separate layouts through
 * createView. Each layout must hold an android.R.id.text1 TextView. Unlike the customer spinner,
 * the constructor takes the list before the layout.
 */
package com.ixlevel.work.sjfx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/><b>任务：</b>产品spinner
 */
public class ProductSpinnerAdapter extends BaseAdapter {
    // ===========================================================
    // Field
    // ===========================================================
    private Context context;
    private LayoutInflater inflater;
    private List<ProductVo> items;
    private int resource;
    /**
     * Stays 0 until setDropDownResource is called, so set it before the drop-down opens.
     */
    private int dropDownResource;
    // ===========================================================
    // Constructor
    // ===========================================================

    public ProductSpinnerAdapter(Context context, List<ProductVo> items, int resource) {
        // A null list is replaced with an empty one.
        this.items = items == null ? new ArrayList<ProductVo>() : items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setDropDownResource(int dropDownResource) {
        this.dropDownResource = dropDownResource;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, dropDownResource);
    }

    /**
     * The layout argument hides the field; getView passes the closed layout and getDropDownView
     * passes the drop-down one.
     */
    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        TextView textView;
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(resource, null);
            textView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.textView = textView;
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            textView = holder.textView;
        }
        ProductVo vo = items.get(position);
        // Padding is 20 pixels on each side, not dp.
        textView.setPadding(20, 20, 20, 20);
        StringBuilder builder = new StringBuilder();
        // The bracket is added when either part is present, so an empty description with spec
        // 500ml shows "Name(/500ml)"; a null part is appended as "null".
        if (TextUtils.isEmpty(vo.getSpec()) && TextUtils.isEmpty(vo.getDescription())) {
            builder.append(vo.getProductName());
        }else{
            builder.append(vo.getProductName());
            builder.append('(');
            builder.append(vo.getDescription());
            builder.append('/');
            builder.append(vo.getSpec());
            builder.append(')');
        }
        textView.setText(builder.toString());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, resource);
    }

    /**
     * Gives the product at a selected position.
     */
    public ProductVo getEntry(int position) {
        return items.get(position);
    }

    // ===========================================================
    // InnerClass
    // ===========================================================
    private static class ViewHolder {
        TextView textView;
    }
}
