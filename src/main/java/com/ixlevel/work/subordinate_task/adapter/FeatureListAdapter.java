/*
 * Shows a list of permission features, each as an icon and a short label, in rows reused through a
 * tagged ViewHolder. getView picks the icon and label by checking the end of the feature string
 * against five known suffixes in a fixed order.
 */
package com.ixlevel.work.subordinate_task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.domain.FeaturesVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能列表
 */
public class FeatureListAdapter extends BaseAdapter {

    /**
     * Never null after construction; the caller's list is kept as given.
     */
    private List<FeaturesVo> features;// 所有权限
    private Context context;
    private LayoutInflater inflater;

    public FeatureListAdapter(Context context, List<FeaturesVo> features) {
        this.features = features == null ? new ArrayList<FeaturesVo>() : features;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return features.size();
    }

    public FeaturesVo getFeatureAt(int position) {
        // Uses List.get, so a position outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return features.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFeatureAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder from its tag.
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.features_item_layout,
                    null);
            holder.icon = (ImageView) contentView.findViewById(R.id.image);
            holder.text = (TextView) contentView.findViewById(R.id.tv_msg);
            contentView.setTag(holder);
        } else {
            holder = (FeatureListAdapter.ViewHolder) contentView.getTag();
        }

        FeaturesVo feature = getFeatureAt(position);

        // 匹配图标
        if (feature.getFeature().endsWith("考勤记录")) {
            holder.icon.setImageResource(R.drawable.features_kq_icon);
            holder.text.setText("考勤记录");
        } else if (feature.getFeature().endsWith("信息采集记录")) {
            holder.icon.setImageResource(R.drawable.features_xxcj_icon);
            holder.text.setText("信息采集");
        } else if (feature.getFeature().endsWith("客户拜访")) {
            holder.icon.setImageResource(R.drawable.features_khbf_icon);
            holder.text.setText("客户拜访");
        } else if (feature.getFeature().endsWith("工作日报记录")) {
            holder.icon.setImageResource(R.drawable.features_gzrb_icon);
            holder.text.setText("工作日报");
        } else if (feature.getFeature().endsWith("轨迹")) {
            // A feature matching none of the suffixes gets no icon or text set here, so the row
            // keeps what a reused view last showed, or the layout defaults on a fresh row.
            holder.icon.setImageResource(R.drawable.features_gj_icon);
            holder.text.setText("轨迹记录");
        }
        return contentView;
    }

    /**
     * Caches the icon and label of one row so the lookups run once per inflated view.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }

}
