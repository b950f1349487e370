/*
 * Binds a list of products into ranked rows. Each row shows the rank, the description, the name,
 * the spec and unit, and either stock (mode 0) or sales (mode 1). The first row also shows a top
 * icon. The list is set only in the constructor; the adapter has no method to replace or append
 * it.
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
import com.ixlevel.work.sjfx.domain.DataAnalysisProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/><b>任务：</b>单品排行适配器
 */
public class ProductRankAdapter extends BaseAdapter {
    // ===========================================================
    // Field
    // ===========================================================
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null, because the constructor substitutes an empty list; the caller's list is kept by
     * reference.
     */
    private List<DataAnalysisProductVo> items;

    /**
     * 0代表库存
     * 1代表销量
     */
    private int mode = 0;
    // ===========================================================
    // Constructor
    // ===========================================================

    public ProductRankAdapter(Context context, List<DataAnalysisProductVo> items) {
        this.items = items == null ? new ArrayList<DataAnalysisProductVo>() : items;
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
        // Takes effect only on rows bound after the call, because nothing is refreshed here.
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

    public DataAnalysisProductVo getEntry(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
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
        final DataAnalysisProductVo entry = getEntry(position);
        // Set on every bind, because rows are recycled across positions.
        if (position == 0) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
        // Rank is the position plus one, so the order of the list is the order of the ranking.
        holder.indexView.setText("" + (position + 1));
        holder.descriptionView.setText("" + entry.getDescription());
        holder.nameView.setText("" + entry.getProductName());
        // Spec and unit are joined with a slash, so spec 500ml and unit bottle show as
        // 500ml/bottle; a null part appears as "null".
        holder.specView.setText(entry.getSpec() + "/" + entry.getUnit());

        // For a mode other than 0 or 1, the figure view keeps its previous text.
        switch (mode) {
            case 0:
                holder.stocksView.setText("" + entry.getStocks());
                break;
            case 1:
                holder.stocksView.setText("" + entry.getSales());
                break;
        }

        return convertView;
    }

    // ===========================================================
    // InnerClass
    // ===========================================================
    private static class ViewHolder {
        private TextView nameView, descriptionView, specView, stocksView, indexView;
        private ImageView topIcon;
    }
}
