/*
 * Binds salesperson visit counts into ranked rows. Each row shows the name, the count and the
 * 1-based position, and only the first row shows a top icon. It reuses the customer amount row
 * layout from ChangJiaTouRuJineAdapter. setData replaces the list, appendData extends it, and both
 * refresh the view.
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
import com.ixlevel.work.sjfx.domain.YeWuYuanBaiFangCiShuServerDataVo;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/><b>任务：</b>业务员拜访次数适配器
 */
public class VisitCountAdapter extends BaseAdapter {
    // ===========================================================
    // Field
    // ===========================================================
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null: the constructor and setData substitute an empty list. A passed list is kept by
     * reference.
     */
    private List<YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo> items;
    // ===========================================================
    // Constructor
    // ===========================================================

    public VisitCountAdapter(Context context, List<YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo> items) {
        this.items = items == null ? new ArrayList<YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo>() : items;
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

    public YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo getEntry(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Shares the amount-row layout; here tv_pm_msg holds the count and tv_mc holds the
            // rank.
            convertView = inflater.inflate(R.layout.data_analysis_kehu_changjia_touru_jine_item_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_pm_msg);
            holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.indexView = (TextView) convertView.findViewById(R.id.tv_mc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo entry = getEntry(position);
        // The name is concatenated and so shows "null" when absent.
        holder.nameView.setText("" + entry.getUserName());
        final String visitAmount = entry.getVisitAmount();
        // The count is already a String and is set as-is, without the empty-string concatenation
        // used for the name.
        holder.countView.setText(visitAmount);
        // Both branches are needed because rows are recycled.
        if (position == 0) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
        // Rank is the position plus one.
        holder.indexView.setText("" + (position + 1));
        return convertView;
    }
    /**
     * Replaces the rows with the given list, or with an empty one for null, then refreshes.
     */
    public void setData(List<YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo> items) {
        if (items == null) {
            this.items = new ArrayList<YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    /**
     * A null page just refreshes; otherwise the rows are appended to the current list, which may
     * also be the caller's list.
     */
    public void appendData(List<YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo> items) {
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
        private TextView nameView;
        private TextView countView;
        /**
         * Holds the rank text.
         */
        private TextView indexView;
        private ImageView topIcon;
    }
}
