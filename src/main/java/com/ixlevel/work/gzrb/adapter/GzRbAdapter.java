/*
 * Lists submitted daily reports, each showing date and weekday, summary and plan. The adapter
 * keeps its own copy of the rows. setData replaces that copy and addData appends to it, for
 * example for further pages. In single-user mode every row also shows one name and department.
 * setUserName and setDeptName do not redraw, so set them before setSingleUser or before the next
 * data change.
 */
package com.ixlevel.work.gzrb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.gzrb.domain.GzRbVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已提交工作日报Adapter：日期、今日总结、工作计划；只看一个人员时显示其姓名和部门
 */
public class GzRbAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GzRbVo> data;
    private boolean singleUser = false;
    private String userName;
    private String deptName;

    public GzRbAdapter(Context context, List<GzRbVo> data) {
        this.inflater = LayoutInflater.from(context);
        // 使用自己的列表，调用者之后对原列表的追加不会重复显示
        this.data = data == null ? new ArrayList<GzRbVo>() : new ArrayList<GzRbVo>(data);
    }

    public void setData(List<GzRbVo> data) {
        // Copies the list, so it keeps the same independence from the caller's list as the
        // constructor.
        this.data = data == null ? new ArrayList<GzRbVo>() : new ArrayList<GzRbVo>(data);
        notifyDataSetChanged();
    }

    /**
     * Appends to the adapter's own copy; a null list adds nothing but still triggers a redraw.
     */
    public void addData(List<GzRbVo> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSingleUser(boolean singleUser) {
        this.singleUser = singleUser;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only at the next redraw, for example the one setSingleUser triggers.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GzRbVo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gzrb_item_layout, parent, false);
        }
        GzRbVo vo = getItem(position);
        View userLayout = convertView.findViewById(R.id.ll_user);
        // Every row shows the same name and department, with null shown as empty.
        if (singleUser) {
            userLayout.setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(userName == null ? "" : userName);
            ((TextView) convertView.findViewById(R.id.tv_dept)).setText(deptName == null ? "" : deptName);
        } else {
            // Set on every call because a recycled row may come from single-user mode.
            userLayout.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(
                DateUtils.formatDisplayDate(vo.getDate()) + " " + DateUtils.getWeekDay(vo.getDate()));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(vo.getSummary() == null ? "" : vo.getSummary());
        // A null plan shows as empty. With a plan date, the formatted date and "：" are put in
        // front, so plan "visit" becomes "<date>：visit"; without one, only the plan text shows.
        String plan = vo.getPlan() == null ? "" : vo.getPlan();
        if (!TextUtils.isEmpty(vo.getPlanDate())) {
            plan = DateUtils.formatDisplayDate(vo.getPlanDate()) + "：" + plan;
        }
        ((TextView) convertView.findViewById(R.id.tv_plan)).setText(plan);
        return convertView;
    }
}
