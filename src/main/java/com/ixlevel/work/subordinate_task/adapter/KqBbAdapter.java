/*
 * Binds daily attendance report entries (KqBbVo) to rows that show the attendance kind and four
 * head counts: planned, actual, absent and irregular. Rows are reused through a tagged ViewHolder.
 * getCountFormat picks the wording of the irregular count from the attendance kind, and the row
 * icon is drawn at random from five drawables.
 */
package com.ixlevel.work.subordinate_task.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.subordinate_task.domain.KqBbVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 日考勤报表 item 适配器类
 */
public class KqBbAdapter extends BaseAdapter {

    //5个icon
    private static final Integer[] icons = {R.drawable.xxcj_list_item_icon1,
            R.drawable.xxcj_list_item_icon2, R.drawable.xxcj_list_item_icon3,
            R.drawable.xxcj_list_item_icon4,
            R.drawable.xxcj_list_item_icon5};

    /**
     * Never null after construction; the list passed in is kept as given.
     */
    private List<KqBbVo> items;
    private Context context;
    private LayoutInflater inflater;

    public KqBbAdapter(Context context, List<KqBbVo> items) {
        this.items = items == null ? new ArrayList<KqBbVo>() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public KqBbVo getVo(int position) {
        // Uses List.get, so a position outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getVo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        // A new row is inflated and its views are looked up only when no recycled view is passed
        // in; each field is set again on every bind.
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.kqbb_item_layout, null);
            holder.kindText = (TextView) contentView.findViewById(R.id.tv_kqlx);
            holder.planCountText = (TextView) contentView
                    .findViewById(R.id.tv_ykqrs);
            holder.realCountText = (TextView) contentView
                    .findViewById(R.id.tv_skqrs);
            holder.absentCountText = (TextView) contentView
                    .findViewById(R.id.tv_qqrs);
            holder.lateCountText = (TextView) contentView
                    .findViewById(R.id.tv_cdztrs);
            holder.icon = (ImageView) contentView
                    .findViewById(R.id.iv_xxcj_icon);
            contentView.setTag(holder);
        } else {
            holder = (KqBbAdapter.ViewHolder) contentView.getTag();
        }
        KqBbVo vo = getVo(position);
        holder.kindText.setText(vo.getKqlx());
        // The %d placeholders need integral values from the getters; a non-integral type makes
        // String.format throw IllegalFormatConversionException.
        holder.planCountText.setText(String.format("应考勤人数：%d人",
                vo.getPersonCount_plan()));
        holder.realCountText.setText(String.format("实际考勤人数：%d人",
                vo.getPersonCount_real()));
        holder.absentCountText.setText(String.format("缺勤人数：%d人",
                vo.getPersonCount_queQin()));
        // The format depends on the kind, for example a kind containing 签退 gives "早退人员（5人）：" for a
        // count of 5.
        holder.lateCountText.setText(String.format(getCountFormat(vo.getKqlx()),
                vo.getPersonCount_wrong()));

        // A new index from 0 to 4 is drawn on each bind, so the same entry can show a different
        // icon every time it scrolls back into view.
        int index = new Random().nextInt(5);
        holder.icon.setImageResource(icons[index]);
        return contentView;
    }

    /**
     * 根据考勤类型显示对应的异常人数格式
     *
     * @param kind 考勤类型
     */
    private String getCountFormat(String kind) {
        // Checks 签到 first, so a kind containing both 签到 and 签退 uses the late-arrival wording; a
        // null, empty or other kind falls through to the combined format.
        if (!TextUtils.isEmpty(kind) && kind.contains("签到")) {
            return "迟到人员（%d人）";
        }
        if (!TextUtils.isEmpty(kind) && kind.contains("签退")) {
            return "早退人员（%d人）：";
        }

        return "迟到早退人数：%d人";
    }

    /**
     * Caches one row's child views, and getView stores it in that row's tag.
     */
    public static class ViewHolder {
        TextView kindText;// 考勤类型
        TextView planCountText;// 应考勤人数
        TextView realCountText;// 实际考勤人数
        TextView absentCountText;// 缺勤人数
        TextView lateCountText;// 迟到和早退人数
        ImageView icon;
    }

}
