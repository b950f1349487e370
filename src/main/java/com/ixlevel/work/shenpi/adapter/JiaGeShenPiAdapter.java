/*
 * Turns a list of JiaGeShenPiListServerInfo.Info records into qingjia_item_layout rows and reuses
 * each row's child views through a ViewHolder kept in the row tag. Unlike its sibling adapters it
 * reads the record's public fields directly, renders gist as HTML and shows the customer line. It
 * also uses the enabled flag given at construction to choose between proposerName and proposer for
 * the name. Record data reaches getView only through the items list, which setItems swaps and
 * addItems extends, each followed by notifyDataSetChanged.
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
import com.ixlevel.work.shenpi.domain.JiaGeShenPiListServerInfo.Info;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class JiaGeShenPiAdapter extends BaseAdapter {
    /**
     * Set once by the constructor. getView reads it on every bind to choose which applicant field
     * goes into the name view.
     */
    private boolean enabled = false;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null after construction; kept by reference rather than copied.
     */
    private List<Info> items;
    private DisplayImageOptions imageOptions;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Info getItemAt(int position) {
        // List.get throws for a position outside 0 to getCount()-1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflate and look up the child views only for a new row; recycled rows take their cached
        // holder from the tag.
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
        Info info = getItemAt(position);
        // The prefix is joined before parsing, so any tags or entities in gist are rendered as
        // formatted text on the same line.
        holder.content.setText(Html.fromHtml("主旨：" + info.gist));
        holder.date.setText(info.sendTime);

        holder.dept.setText("部门：" + info.dept);
        // This adapter fills the customer line and never hides it.
        holder.customer.setText("客户：" + info.customer);

        // For example, with enabled true the row shows proposerName; with false it shows proposer.
        if (enabled) {
            holder.name.setText(info.proposerName);
        } else {
            holder.name.setText(info.proposer);
        }

        // A non-empty head is appended to a fixed server prefix. An empty one clears the avatar so
        // a reused row drops the old image.
        if (!TextUtils.isEmpty(info.head)) {
            ImageLoader.getInstance().displayImage(
                    "http://www.oa-host.example/oa" + info.head, holder.avatar,
                    imageOptions);
        } else {
            holder.avatar.setImageResource(android.R.color.transparent);
        }
        String lclx = info.getLclx();
        String process = "";
        // A null or empty lclx, or one equal to 自由流程, gives the free-flow label; any other lclx
        // shows gdlcmc. So lclx "" yields "审批流程：自由流程", while a non-empty lclx with gdlcmc "X"
        // yields "审批流程：X".
        if (TextUtils.isEmpty(lclx) || lclx.equals("自由流程")) {
            process = "自由流程";
        } else {
            process = info.getGdlcmc();
        }
        holder.process.setText("审批流程：" + process);

        return convertView;
    }

    /**
     * Null items become an empty ArrayList; a non-null list is stored as given.
     */
    public JiaGeShenPiAdapter(Context context, List<Info> items, boolean enabled) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.enabled = enabled;
        // Placeholder, cache, EXIF, exact scaling, 50-pixel rounding and RGB_565 settings shared
        // by every avatar load.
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
     * Replaces the backing list, with null becoming empty, and tells the widget to redraw.
     */
    public void setItems(List<Info> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * A null list returns early but still notifies, so the widget refreshes either way. Otherwise
     * the records are appended into the held list, which must be mutable.
     */
    public void addItems(List<Info> list) {
        if (list == null) {
            notifyDataSetChanged();
            return;
        }
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so that rebinding a recycled row needs no lookups.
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
