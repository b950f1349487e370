/*
 * Backs the stock list by keeping the full data set and the subset currently shown. Each row shows
 * name, internal stock, market stock, pending shipment and a red difference figure, all followed
 * by the unit. The activity passes search text to getFilter(). ItemFilter builds a new matching
 * list from allItems off the UI thread, and publishResults swaps it into items. As a result
 * getCount, getItemAt and getView always read the filtered list, while allItems stays the source
 * for every later search.
 */
package com.ixlevel.work.shangpingkucun;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shangpingkucun.domain.ShangPinKcVo;

import java.util.ArrayList;
import java.util.List;

public class ShangPinKcAdapter extends BaseAdapter {
    private Context context;
    private List<ShangPinKcVo> allItems; // 所有数据
    private List<ShangPinKcVo> items; // 当前条目数据
    private LayoutInflater inflater;

    private static class ViewHolder {
        TextView nameView;
        TextView stockView; // 内部库存
        TextView marketStockView; // 市场库存
    	TextView pendingShipView; // 待发货数量
    	TextView diffView; // 差额数据
    }

    public ShangPinKcAdapter(Context context, List<ShangPinKcVo> items) {
        // A null list from the parser becomes an empty one, so getCount returns 0 instead of
        // failing.
        if (items == null) {
            items = new ArrayList<ShangPinKcVo>();
        }
        // Both fields start as the same list; filtering only reassigns items, so this class never
        // changes allItems.
        this.allItems = this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ShangPinKcVo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so an item's id changes when a search
        // narrows the list.
        return position;
    }

    private ItemFilter filter;

    public Filter getFilter() {
        // One Filter instance serves every keystroke, so a newer search replaces a request that is
        // still pending.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<ShangPinKcVo> filteredItems = new ArrayList<ShangPinKcVo>();
            // Case-insensitive substring match on the product name only: a query of "Ab" becomes
            // "ab" and matches a name "LAB", and an empty query matches every item.
            String charSequence = constraint.toString().toLowerCase();
            for (final ShangPinKcVo item : allItems) {
                if (item.getProductName().toLowerCase().contains(charSequence)) {
                    filteredItems.add(item);
                }
            }
            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<ShangPinKcVo>) results.values;
            // items is replaced in both branches, so getCount reflects the new list; an empty
            // result calls notifyDataSetInvalidated instead of notifyDataSetChanged.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: the five TextViews are looked up once per inflated row and kept in
        // its tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shangpingkucun_item_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_spName);
            holder.stockView = (TextView) convertView.findViewById(R.id.tv_nbspkc);
            holder.marketStockView = (TextView) convertView.findViewById(R.id.tv_scspkc);
            holder.pendingShipView = (TextView) convertView.findViewById(R.id.tv_ddspsl);
            holder.diffView = (TextView)convertView.findViewById(R.id.tv_ce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShangPinKcVo item = getItemAt(position);
        // The title reads name(description/unit), for example product X with description 500ml and
        // unit box shows X(500ml/box).
        StringBuilder name = new StringBuilder(item.getProductName()).append('(').append(item.getDescription())
                .append('/').append(item.getUnit()).append(')');
        holder.nameView.setText(name.toString());
        holder.stockView.setText("内部库存：" + item.getNbspkc() + item.getUnit());
        holder.marketStockView.setText("市场库存：" + item.getScspkc() + item.getUnit());
        holder.pendingShipView.setText("待发货数量：" + item.getDdspsl() + item.getUnit());
        // The difference is wrapped in a font tag and rendered through Html.fromHtml, so only the
        // number shows in red, followed by the unit in the default color.
        StringBuffer str = new StringBuffer("差额数据：").append("<font color='red'>").append(item.getCe())
        		.append("</font>").append(item.getUnit());
        holder.diffView.setText(Html.fromHtml(str.toString()));
        return convertView;
    }

}
