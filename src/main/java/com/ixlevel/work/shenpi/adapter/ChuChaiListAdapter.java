/*
 * Binds a list of ChuChaiListVo.DataBean records into rows of the shared qingjia_item_layout for a
 * list widget. getView inflates a row only when no recycled one is offered, caches its child views
 * in a ViewHolder stored as the row tag, and then fills them from the record at that position.
 * Each row gets a two-line location and reason text, the send time, the department, the applicant,
 * an approval-flow label and a rounded avatar loaded through the Universal Image Loader singleton.
 * The items list is the only state that binding shares with setItems and addItems, and both of
 * those call notifyDataSetChanged so the widget asks for getCount and getView again.
 */
package com.ixlevel.work.shenpi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenpi.domain.ChuChaiListVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ChuChaiListAdapter extends BaseAdapter {
    /**
     * Never null after construction. It is held by reference, not copied, so addItems appends into
     * whatever list the constructor or setItems received.
     */
    private List<ChuChaiListVo.DataBean> items;
    private LayoutInflater inflater;
    private Context context;
    private boolean enabled = false;

    /**
     * Built once in the constructor and reused for every avatar load made by this adapter.
     */
    private DisplayImageOptions imageOptions;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ChuChaiListVo.DataBean getItemAt(int position) {
        // Valid positions run from 0 to getCount()-1; List.get throws for any other position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list is replaced or grows in
        // front and are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // No recycled row is available, so inflate one, look up its seven child views once and
        // park them in the tag so that later reuse skips findViewById.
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
            // A recycled row was built by the branch above, so its tag holds the ViewHolder made
            // there.
            holder = (ViewHolder) convertView.getTag();
        }
        ChuChaiListVo.DataBean item = getItemAt(position);

        // Builds the two-line body: ccdd "A" and ccsy "B" give "地点：A", a newline, then "事由：B".
        StringBuilder contentSb = new StringBuilder();

        contentSb.append("地点：")
                .append(item.getCcdd()).append('\n');
        contentSb.append("事由：").append(item.getCcsy());

        holder.content.setText(contentSb);
        holder.date.setText(item.getSendTime());
        holder.dept.setText("部门：" + item.getDept());
        // The shared layout has a customer line, but this record type has nothing to put there, so
        // it is hidden on every bind.
        holder.customer.setVisibility(View.GONE);
        holder.name.setText(item.getProposer());
        String gdlcmc = item.getGdlcmc();
        // A null or empty gdlcmc shows the free-flow label; any other value is shown after the
        // same prefix.
        if (TextUtils.isEmpty(gdlcmc)) {
            holder.process.setText("审批流程：自由流程");
        } else {
            holder.process.setText("审批流程：" + gdlcmc);
        }

        // With a head path the avatar URL is a fixed server prefix plus that path. Without one the
        // view is cleared to transparent so a recycled row does not keep the previous record's
        // picture.
        if (!TextUtils.isEmpty(item.getHead())) {
            ImageLoader.getInstance().displayImage(
                    "http://www.oa-host.example/oa" + item.getHead(), holder.avatar,
                    imageOptions);
        } else {
            holder.avatar.setImageResource(android.R.color.transparent);
        }
        return convertView;
    }

    /**
     * A null items argument is replaced by a new empty ArrayList so that getCount and addItems
     * never meet null.
     */
    public ChuChaiListAdapter(Context context, boolean enabled,
                              List<ChuChaiListVo.DataBean> items) {
        this.context = context;
        this.enabled = enabled;
        if (items == null) {
            items = new ArrayList<>();
        }
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // Every avatar shows noteice_icon while loading, for an empty URI and on failure. Bitmaps
        // are cached in memory and on disk, follow EXIF orientation, are scaled exactly to the
        // view and drawn with a 50-pixel corner radius. RGB_565 uses 2 bytes per pixel, so a
        // 100x100 avatar takes 20,000 bytes instead of 40,000 with ARGB_8888.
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
     * Swaps in the given list by reference, or an empty one for null, and redraws.
     */
    public void setItems(List<ChuChaiListVo.DataBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place, so the held list must accept addAll; a fixed-size list from Arrays.asList
     * would throw. A null argument adds nothing but still refreshes the widget.
     */
    public void addItems(List<ChuChaiListVo.DataBean> list) {
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Static, so it keeps no reference to the adapter; its fields are filled once per inflated
     * row.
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
