/*
 * Binds FenjiuFeiYongListVo expense approval entries to the shared approval row layout and shows a
 * date header wherever a row's date differs from the row above. Rows are recycled through a tagged
 * ViewHolder. Each bind formats the entry's time, writes the approval flow and the title into the
 * message view, and maps the English state code to a coloured Chinese label. An optional proposer
 * override, set with setOverrideProposer, setProposerDept and setProposerName, is copied into each
 * bean as it is bound, and setData and addData change the backing list and notify the widget.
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
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.shenqing.domain.FenjiuFeiYongListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请审批列表
 */
public class ExpenseAdapter extends BaseAdapter {

    /**
     * Holds the caller's list as given and never null; addData appends into that same list object.
     */
    private List<FenjiuFeiYongListVo> beans;
    private Context context;
    private LayoutInflater inflater;

    /**
     * When true, every bound bean has proposerDept and proposerName overwritten with the adapter's
     * values, and the change stays in the list items.
     */
    private boolean overrideProposer = false;
    private String proposerDept;
    private String proposerName;

    public ExpenseAdapter(Context context, List<FenjiuFeiYongListVo> beans) {
        this.beans = beans == null ? new ArrayList<FenjiuFeiYongListVo>() : beans;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    public FenjiuFeiYongListVo getBean(int position) {
        return beans.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an entry when setData supplies a new
        // list.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        // Views are looked up only for a newly inflated row; every field of a recycled row must be
        // set again below or it keeps the previous row's content.
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.xsgz_sqsp_item_layout, null);
            holder.icon = (ImageView) contentView
                    .findViewById(R.id.imageView1);
            holder.dateText = (TextView) contentView.findViewById(R.id.date_tv);
            holder.timeText = (TextView) contentView.findViewById(R.id.tv_time);
            holder.deptText = (TextView) contentView.findViewById(R.id.tv_dept);
            holder.leaveDateText = (TextView) contentView.findViewById(R.id.tv_qjdate);
            holder.msgText = (TextView) contentView.findViewById(R.id.tv_msg);
            holder.nameText = (TextView) contentView.findViewById(R.id.tv_name);
            holder.stateText = (TextView) contentView.findViewById(R.id.tv_state);
            contentView.setTag(holder);
        } else {
            holder = (ExpenseAdapter.ViewHolder) contentView.getTag();
        }
        FenjiuFeiYongListVo bean = getBean(position);
        String time = bean.getTime();
        // Time and header date both derive from getTime, and the previous row's date is derived
        // the same way for comparison.
        final String t = DateUtils.formatTime(time);
        final String date = DateUtils.formatDate(time);
        // The header is decided by the previous bean's own date, so it does not depend on which
        // rows have been bound. For rows dated A, A, B the headers appear on rows 0 and 2.
        if (position == 0) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.dateText.setText(String.format("%s", date));
        } else if (!date.equals(DateUtils.formatDate(getBean(position - 1).getTime()))) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.dateText.setText(String.format("%s", date));
        } else {
            holder.dateText.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.timeText.setText(t);

        // Runs before the name and department views are filled, so the overridden values are the
        // ones displayed.
        if (overrideProposer) {
            bean.setProposerDept(proposerDept);
            bean.setProposerName(proposerName);
        }

        StringBuilder msg = new StringBuilder();

        String gdlcmc = bean.getGdlcmc();
        // A null or empty flow name shows the free-flow label.
        if (TextUtils.isEmpty(gdlcmc)) {
            msg.append("审批流程：自由流程");
        } else {
            msg.append("审批流程：" + gdlcmc);
        }

        msg.append('\n');
        holder.nameText.setText(bean.getProposerName());
        holder.deptText.setText(bean.getProposerDept());
        // The message is two lines, the flow line built above, then the title; a null title prints
        // as "null".
        holder.msgText.setText(msg + "标题：" + bean.getTitle());
        // This layout field is not used for expenses and stays hidden.
        holder.leaveDateText.setVisibility(View.GONE);
        //处理状态（处理中：underway，拒绝：rejected，通过：passed）
        String state = bean.getState();
        // The state must be non-null; a value other than the three listed codes leaves the label
        // empty and keeps the reused row's last text color.
        String stateStr = "";
        if (state.equals("underway")) {
            stateStr = "处理中";
            holder.stateText.setTextColor(context.getResources().getColor(R.color.color_666));
        } else if (state.equals("passed")) {
            stateStr = "通过";
            holder.stateText.setTextColor(context.getResources().getColor(R.color.lv));
        } else if (state.equals("rejected")) {
            stateStr = "拒绝";
            holder.stateText.setTextColor(context.getResources().getColor(R.color.red));
        }
        holder.stateText.setText("" + stateStr);
        return contentView;
    }

    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView dateText;
        TextView timeText;
        TextView nameText;
        TextView deptText;
        TextView leaveDateText;
        TextView msgText;
        TextView stateText;
    }

    /**
     * 重新设置数据集
     *
     * @param newBeans 新的数据集
     */
    public void setData(List<FenjiuFeiYongListVo> newBeans) {
        // A null argument becomes an empty list, which shows no rows.
        beans = newBeans == null ? new ArrayList<FenjiuFeiYongListVo>() : newBeans;
        notifyDataSetChanged();
    }

    public void addData(List<FenjiuFeiYongListVo> newBeans) {
        // Null input is ignored without a refresh; otherwise the new entries go after the existing
        // ones.
        if (newBeans == null)
            return;
        beans.addAll(newBeans);
        notifyDataSetChanged();
    }

    /**
     * Affects only later binds; rows already shown change after the next notifyDataSetChanged.
     */
    public void setOverrideProposer(boolean overrideProposer) {
        this.overrideProposer = overrideProposer;
    }

    public void setProposerDept(String proposerDept) {
        this.proposerDept = proposerDept;
    }

    public void setProposerName(String proposerName) {
        this.proposerName = proposerName;
    }
}
