/*
 * Shows one of four daily report detail lists in a single adapter, with the kind fixed by type at
 * construction. Type 0 reads the visit duration list. Every other type reads the product list and
 * picks the purchases, sales or stock column. The two lists are set separately, and only the one
 * matching type is ever counted or drawn.
 */
package com.ixlevel.work.gzrb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作日报明细Adapter。type：0客户拜访时长，1进货量，2销售量，3库存量
 */
public class GzrbDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Fixed after construction. Values above 2, not only 3, fall through to the stock column.
     */
    private int type;
    private List<FenjiuGzrbVo.VisitDurationDetail> visitDurationDetails = new ArrayList<FenjiuGzrbVo.VisitDurationDetail>();
    private List<FenjiuGzrbVo.ProductDetail> productDetails = new ArrayList<FenjiuGzrbVo.ProductDetail>();

    public GzrbDetailAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public void setVisitDurationDetails(List<FenjiuGzrbVo.VisitDurationDetail> details) {
        // Keeps the caller's list by reference rather than copying it; null becomes empty.
        this.visitDurationDetails = details == null ? new ArrayList<FenjiuGzrbVo.VisitDurationDetail>() : details;
        notifyDataSetChanged();
    }

    public void setProductDetails(List<FenjiuGzrbVo.ProductDetail> details) {
        this.productDetails = details == null ? new ArrayList<FenjiuGzrbVo.ProductDetail>() : details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Setting the list that does not match type changes nothing visible, because the count
        // comes from the matching list only.
        return type == 0 ? visitDurationDetails.size() : productDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return type == 0 ? visitDurationDetails.get(position) : productDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gzrb_detail_item_layout, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
        TextView valueText = (TextView) convertView.findViewById(R.id.tv_content);
        String name;
        String value;
        // Type 3, or any value other than 0, 1 and 2, ends in the stock branch below.
        if (type == 0) {
            FenjiuGzrbVo.VisitDurationDetail detail = visitDurationDetails.get(position);
            name = detail.cusName;
            value = detail.visitDur;
        } else {
            FenjiuGzrbVo.ProductDetail detail = productDetails.get(position);
            name = detail.product;
            if (type == 1) {
                value = detail.purchases;
            } else if (type == 2) {
                value = detail.sales;
            } else {
                value = detail.stock;
            }
        }
        // Null values from the server show as empty text rather than "null".
        nameText.setText(name == null ? "" : name);
        valueText.setText(value == null ? "" : value);
        return convertView;
    }
}
