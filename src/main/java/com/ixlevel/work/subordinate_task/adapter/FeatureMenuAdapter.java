/*
 * Builds the grid or list of feature modules, each row showing an icon, a Chinese title and an
 * English subtitle. Rows are recycled through a ViewHolder stored in the view tag. getView
 * compares the feature string exactly against nine known names in order and sets all three views
 * for the first match.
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
 * 功能模块列表适配器类
 */
public class FeatureMenuAdapter extends BaseAdapter {

    /**
     * Never null after construction; the caller's list object is kept rather than copied.
     */
    private List<FeaturesVo> features;// 所有权限
    private Context context;
    private LayoutInflater inflater;

    public FeatureMenuAdapter(Context context, List<FeaturesVo> features) {
        this.features = features == null ? new ArrayList<FeaturesVo>() : features;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return features.size();
    }

    public FeaturesVo getFeatureAt(int position) {
        // A position outside 0..getCount()-1 throws IndexOutOfBoundsException from List.get.
        return features.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFeatureAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and carry no meaning beyond the row index.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        // Lookups run only when the widget has no view to reuse; otherwise the holder comes from
        // the tag.
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.subordinate_task_item_layout,
                    null);
            holder.icon = (ImageView) contentView.findViewById(R.id.iv_icon);
            holder.text = (TextView) contentView
                    .findViewById(R.id.tv_type_name);
            holder.englishText = (TextView) contentView.findViewById(R.id.tv_english);
            contentView.setTag(holder);
        } else {
            holder = (FeatureMenuAdapter.ViewHolder) contentView.getTag();
        }

        FeaturesVo feature = getFeatureAt(position);
        // The first six checks call equals on getFeature and need it to be non-null; the last
        // three put the literal first, so a null feature reaching them matches none.
        if (feature.getFeature().equals("考勤记录")) {
            holder.icon.setImageResource(R.drawable.kaoqing_icon);
            holder.text.setText("考勤");
            holder.englishText.setText("Check work attendance");
        }else if (feature.getFeature().equals("信息采集记录")) {
            holder.icon.setImageResource(R.drawable.xxci_icon);
            holder.text.setText("信息采集");
            holder.englishText.setText("Information collection");
        }else if (feature.getFeature().equals("客户拜访")) {
            holder.icon.setImageResource(R.drawable.khbf_icon);
            holder.text.setText("客户拜访");
            holder.englishText.setText("Customer visit");
        }else if (feature.getFeature().equals("工作日报记录")) {
            holder.icon.setImageResource(R.drawable.gzrb_icon);
            holder.text.setText("工作日报");
            holder.englishText.setText("The daily work");
        }else if (feature.getFeature().equals("轨迹")) {
            holder.icon.setImageResource(R.drawable.dwgj_icon);
            holder.text.setText("定位轨迹");
            holder.englishText.setText("The positioning trajectory");
        }else if (feature.getFeature().equals("订单")) {
            holder.icon.setImageResource(R.drawable.dd_icon);
            holder.text.setText("订单");
            holder.englishText.setText("Order form");
        }else if ("申请审批".equals(feature.getFeature())) {
            holder.icon.setImageResource(R.drawable.sqsp_icon);
            holder.text.setText("申请审批");
            holder.englishText.setText("The examination and approval");
        }else if ("任务".equals(feature.getFeature())) {
            holder.icon.setImageResource(R.drawable.xsgz_task_icon);
            holder.text.setText("任务");
            holder.englishText.setText("Task management");
        }else if ("日考勤报表".equals(feature.getFeature())) {
            holder.icon.setImageResource(R.drawable.xsgz_rkqbb);
            holder.text.setText("日考勤报表");
            holder.englishText.setText("Daily attendance report");
        }

        return contentView;
    }

    /**
     * Holds the three child views of one row so findViewById runs once per inflated view.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView text;
        TextView englishText;

    }

}
