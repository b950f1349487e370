/*
 * Binds a list of ShenPiHuoKuanListVo records to qingjia_item_layout rows, using the same
 * ViewHolder-in-tag recycling as the other adapters in this package. getView reads each record
 * through getItemAt, whose declared return type is ShenPiFeiYongListVo, and fills the row with
 * that type's getters. The row shows the title parsed as HTML after the 标题 prefix, the send time,
 * the department, proposerName, the avatar and an approval-flow label, and the customer line is
 * hidden. The items list is shared by binding and by setItems and addItems, which refresh the
 * widget with notifyDataSetChanged.
 */
package com.ixlevel.work.shenpi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenpi.domain.ShenPiFeiYongListVo;
import com.ixlevel.work.shenpi.domain.ShenPiHuoKuanListVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ShenPiHuoKuanAdapter extends BaseAdapter {
    private boolean enabled = false;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null after construction and held by reference, so appends also change the caller's
     * list.
     */
    private List<ShenPiHuoKuanListVo> items;
    private DisplayImageOptions imageOptions;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns the stored record as a ShenPiFeiYongListVo, the type getView reads fields through.
     * Positions outside 0 to getCount()-1 throw.
     */
    public ShenPiFeiYongListVo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views looked up once; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.qingjia_item_layout, null);
            holder.content = (TextView) convertView
                    .findViewById(R.id.content_tv);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.iv_avatar);

            holder.dept = (TextView) convertView
                    .findViewById(R.id.tv_bm);
            holder.customer = (TextView) convertView
                    .findViewById(R.id.tv_khmc);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.process = (TextView) convertView
                    .findViewById(R.id.tv_splclx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShenPiFeiYongListVo item = getItemAt(position);
        // The prefix is part of the HTML source, so markup in the title is rendered as formatted
        // text in the row.
        holder.content.setText(Html.fromHtml("标题：" + item.getTitle()));
        holder.date.setText(item.getSendTime());

        holder.dept.setText("部门：" + item.getDept());
        holder.name.setText(item.getProposerName());
        // These records have no customer, so the shared layout's customer line is hidden on every
        // bind.
        holder.customer.setVisibility(View.GONE);
        // A non-empty head loads from a fixed server prefix plus the path. An empty one clears the
        // view so the previous row's picture does not linger.
        if (!TextUtils.isEmpty(item.getHead())) {
            ImageLoader.getInstance().displayImage(
                    "http://www.oa-host.example/oa" + item.getHead(), holder.avatar,
                    imageOptions);
        } else {
            holder.avatar.setImageResource(android.R.color.transparent);
        }

        String lclx = item.getLclx();
        String process = "";
        // A null or empty lclx, or 自由流程 itself, shows the free-flow label; otherwise gdlcmc is
        // shown. So a non-empty lclx with gdlcmc "X" yields "审批流程：X".
        if (TextUtils.isEmpty(lclx) || lclx.equals("自由流程")) {
            process = "自由流程";
        } else {
            process = item.getGdlcmc();
        }
        holder.process.setText("审批流程：" + process);

        return convertView;
    }

    /**
     * A null items argument is swapped for an empty ArrayList before being stored.
     */
    public ShenPiHuoKuanAdapter(Context context,
                                List<ShenPiHuoKuanListVo> items, boolean enabled) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        this.context = context;
        this.enabled = enabled;
        this.inflater = LayoutInflater.from(context);
        // Built once: noteice_icon placeholders for loading, empty URI and failure, memory and
        // disk cache, EXIF orientation, exact scaling, 50-pixel rounded corners and RGB_565
        // decoding at 2 bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon)
                .showImageForEmptyUri(R.drawable.noteice_icon)
                .showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(50))
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Replaces the backing list, with null becoming empty, then redraws.
     */
    public void setItems(List<ShenPiHuoKuanListVo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place, so the held list must be mutable. A null argument only refreshes.
     */
    public void addItems(List<ShenPiHuoKuanListVo> list) {
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views so that rebinding skips findViewById.
     */
    private static class ViewHolder {
        public TextView content;
        public TextView date;
        public ImageView avatar;

        public TextView dept;
        public TextView customer;
        public TextView name;
        public TextView process;
    }
}
