/*
 * Feeds customer records to a spinner, showing each customer's name in a padded text view. The
 * closed view and the drop-down rows use separate layouts, and both go through createView. Both
 * layouts must contain a TextView with the id android.R.id.text1.
 */
package com.ixlevel.work.sjfx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/><b>任务：</b>客户Spinner适配器
 */
public class CustomerSpinnerAdapter extends BaseAdapter {

    // ===========================================================
    // Field
    // ===========================================================

    private Context context;
    private LayoutInflater inflater;
    private List<FenJiuKhdaVo> items;
    /**
     * Layout for the closed spinner, set once in the constructor.
     */
    private int resource;
    /**
     * Layout for the drop-down rows; it stays 0 until setDropDownResource is called, so that call
     * has to come before the drop-down is first shown.
     */
    private int dropDownResource;
    // ===========================================================
    // Method
    // ===========================================================

    public CustomerSpinnerAdapter(Context context, int resource, List<FenJiuKhdaVo> items) {
        // A null list becomes an empty one, so getCount is 0 rather than failing.
        this.items = items == null ? new ArrayList<FenJiuKhdaVo>() : items;
        this.context = context;
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);

    }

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
     * The resource parameter hides the field, so the caller chooses which layout is inflated.
     */
    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        TextView textView;
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(resource, null);
            // The holder keeps the text view, so recycled rows skip the lookup.
            textView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.textView = textView;
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            textView = holder.textView;
        }
        FenJiuKhdaVo vo = items.get(position);
        // Padding is 20 raw pixels on every side and is not converted from dp.
        textView.setPadding(20, 20, 20, 20);
        // Shows only the name; an index outside the list throws from get.
        textView.setText(vo.getName());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, resource);
    }

    /**
     * Returns the record behind a selected position, for example to read the chosen customer.
     */
    public FenJiuKhdaVo getEntry(int position) {
        return items.get(position);
    }

    private final class ViewHolder {
        public TextView textView;
    }
}
