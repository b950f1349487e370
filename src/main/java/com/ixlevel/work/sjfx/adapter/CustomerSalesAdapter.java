/*
 * Binds a list of customer records for one product into ranked rows. Each row shows the customer
 * name, the 1-based rank and one figure. The figure is stock while mode is 0 and sales while mode
 * is 1. The first row also shows a top icon. The list can be replaced with setData or extended
 * with appendData, and both refresh the view.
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
import com.ixlevel.work.sjfx.domain.DataAnalysisDpKhJxhlServerDataVo;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/><b>任务：</b>单品客户进销量分析适配器
 */
public class CustomerSalesAdapter extends BaseAdapter {
    // ===========================================================
    // Field
    // ===========================================================
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null: the constructor and setData replace null with an empty list. A list passed in is
     * kept by reference, not copied.
     */
    private List<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo> items;

    /**
     * 0代表库存
     * 1代表销量
     */
    private int mode = 0;

    // ===========================================================
    // Constructor
    // ===========================================================

    public CustomerSalesAdapter(Context context, List<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo> items) {
        this.items = items == null ? new ArrayList<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo>() : items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /**
     * 设置模式
     * <ul>
     * <li>0为库存模式</li>
     * <li>1为销量模式</li>
     * </ul>
     *
     * @param mode 模式
     */
    public void setMode(int mode) {
        // Does not call notifyDataSetChanged, so rows already on screen keep the old figure until
        // the adapter is refreshed.
        this.mode = mode;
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

    public DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo getEntry(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is shared with ProductRankAdapter; its lookups are cached in the holder
            // so that recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.sjfx_pro_jxhl_item_layout, null);
            holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_top);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
            holder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.specView = (TextView) convertView.findViewById(R.id.tv_spec);
            holder.stocksView = (TextView) convertView.findViewById(R.id.tv_stocks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo entry = getEntry(position);
        // Concatenating with an empty string turns a null name into the text "null" rather than
        // failing.
        holder.nameView.setText("" + entry.getCusName());
        // A mode other than 0 or 1 sets no text, so the figure view keeps whatever it last showed,
        // which may come from a recycled row.
        switch (mode) {
            case 0:
                holder.stocksView.setText("" + entry.getStocks());
                break;
            case 1:
                holder.stocksView.setText("" + entry.getSales());
                break;
        }
        // Ranks are 1-based: position 0 shows 1.
        holder.indexView.setText("" + (position + 1));
        // This adapter has no description or spec to show, so those parts of the shared layout are
        // hidden.
        holder.descriptionView.setVisibility(View.GONE);
        holder.specView.setVisibility(View.GONE);
        // Both branches are needed because a recycled row that was once row 0 would otherwise keep
        // its visible icon.
        if (position == 0) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Replaces the backing list with the given one, or with an empty list for null, and then
     * refreshes.
     */
    @SuppressWarnings("unused")
    public void setData(List<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo> items) {
        if (items == null) {
            this.items = new ArrayList<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends into the current backing list, which may be the caller's own list, so that list
     * grows too; null counts as an empty page.
     */
    public void appendData(List<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo> items) {
        final List<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo> finalItems = items == null ? new ArrayList<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo>() : items;
        this.items.addAll(finalItems);
        notifyDataSetChanged();
    }

    // ===========================================================
    // InnerClass
    // ===========================================================
    private static class ViewHolder {
        private ImageView topIcon;
        private TextView nameView, descriptionView, specView, stocksView, indexView;
    }
}
