/*
 * Binds a list of customers and their amounts into ranked rows: name, amount and a 1-based
 * position number. Only the first row shows the top icon. setData replaces the list, appendData
 * extends it, and both refresh the view. VisitCountAdapter uses the same row layout.
 */
package com.ixlevel.work.sjfx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sjfx.domain.KehuChangJiaTouRuJineServerDataVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list view; the rank shown for each row is simply its position in the list.
 */
public class ChangJiaTouRuJineAdapter extends BaseAdapter {
    // ===========================================================
    // Field
    // ===========================================================
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null: the constructor and setData substitute an empty list. Lists are kept by
     * reference.
     */
    private List<KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo> items;

    // ===========================================================
    // Constructor
    // ===========================================================

    public ChangJiaTouRuJineAdapter(Context context, List<KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo> items) {
        this.items = items == null ? new ArrayList<KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo>() : items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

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

    public KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo getEntry(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The holder caches the row's lookups, so recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.data_analysis_kehu_changjia_touru_jine_item_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_pm_msg);
            holder.amountTag = (TextView) convertView.findViewById(R.id.tv_mc);
            holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo entry = getEntry(position);
        // Values are concatenated with an empty string, so a null name or amount shows as the text
        // "null".
        holder.nameView.setText("" + entry.getCusName());
        holder.amountView.setText("" + entry.getAmount());
        // The view held as amountTag receives the 1-based rank, not an amount.
        holder.amountTag.setText("" + (position + 1));
        // Both branches are required so that a recycled first row does not keep its icon.
        if (position == 0) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Swaps in the given list, or an empty one for null, and refreshes; no copy is made.
     */
    public void setData(List<KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo> items) {
        if (items == null) {
            this.items = new ArrayList<KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    /**
     * A null page only triggers a refresh; otherwise the rows are added to the current list, which
     * may be one the caller still holds.
     */
    public void appendData(List<KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo> items) {
        if (items == null) {
            notifyDataSetChanged();
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    // ===========================================================
    // InnerClass
    // ===========================================================
    private static class ViewHolder {
        /**
         * Shows the customer name.
         */
        private TextView nameView;
        private TextView amountView;
        private TextView amountTag;
        private ImageView topIcon;
    }
}
