/*
 * Backs a ranked list of per-user visit-duration records. Each row shows the user name, a
 * formatted duration, a rank equal to position + 1, and an avatar only on the first row. The
 * backing list is never null: the constructor and setVisits swap a null argument for an empty
 * list, and addVisits appends to whichever list is currently held. Row views are reused through a
 * ViewHolder stored as the view's tag, so child lookups happen only when a row is first inflated.
 */
package com.ixlevel.work.sjfx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.sjfx.domain.YeWuYuanBaiFangShiChangServerDataVo;

import java.util.ArrayList;
import java.util.List;

public class VisitListAdapter extends BaseAdapter {

    /**
     * The list reference passed to the constructor or setVisits is kept as is, so addVisits
     * appends into that same caller-supplied list object.
     */
    private List<YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo> visits;

    @Override
    public Object getItem(int position) {
        return getVisit(position);
    }

    private Context context;
    private LayoutInflater inflater;

    public VisitListAdapter(Context context, List<YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo> visits) {
        // A null argument becomes an empty list, so getCount and getVisit never dereference null.
        this.visits = visits;
        if (this.visits == null) {
            this.visits = new ArrayList<YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo>();
        }

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return visits.size();
    }

    public YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo getVisit(int position) {

        return visits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its children looked up only when no recycled view is offered;
        // otherwise the cached holder is read back from the tag set below.
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.data_analysis_kehu_changjia_touru_jine_item_layout, null);
            //姓名
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            //访问时长
            holder.durationView = (TextView) view.findViewById(R.id.tv_pm_msg);

            //头像
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);

            //排名
            holder.rankView = (TextView) view.findViewById(R.id.tv_mc);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //填充数据
        YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo visit = getVisit(position);

        //员工
        holder.nameView.setText("" + visit.getUserName());

        //访问时长
        String visitDuration = visit.getVisitDur();
        // A null or empty duration shows the literal "0". Otherwise the string is parsed as an int
        // and multiplied by 1000 before formatting, so "90" is passed on as 90000. A non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(visitDuration)) {
            holder.durationView.setText("0");
        } else {
            int intVisitDuration = Integer.parseInt(visitDuration);
            holder.durationView.setText(DateUtils.formatDuration(intVisitDuration * 1000));
        }
        //头像
        if (position == 0) {
            holder.avatarView.setVisibility(View.VISIBLE);
        } else {
            holder.avatarView.setVisibility(View.GONE);
        }

        //名次
        holder.rankView.setText("" + (position + 1));
        return view;
    }

    public void setVisits(List<YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo> visits) {
        this.visits = visits;
        if (this.visits == null) {
            this.visits = new ArrayList<YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo>();
        }
        // The adapter is refreshed after the list reference is swapped so the view re-reads count
        // and rows.
        notifyDataSetChanged();
    }

    public void addVisits(List<YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo> visits) {
        // A null batch still triggers a refresh but leaves the list unchanged.
        if (visits == null) {
            notifyDataSetChanged();
            return;
        }
        this.visits.addAll(visits);
        notifyDataSetChanged();
    }


    /**
     * 列表项缓存视图类
     */
    private static class ViewHolder {
        //名次
        TextView rankView;
        //姓名
        TextView nameView;
        //访问时长
        TextView durationView;
        //头像
        ImageView avatarView;
    }
}
