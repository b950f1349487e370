/*
 * Binds a list of FenjiuGzrbVo daily reports to list rows. Each getView fills one recycled row
 * from a report: the date and weekday, an optional person and department, the visit figures, the
 * purchase, sales and stock totals summed over its product details, the summary and the joined
 * plans. Clicking the visit area or one of the totals opens FenjiuGzrbShowDataActivity with the
 * report and a type code. Clicking the summary opens FenjiuGzrbShowDataBcsmActivity. The display
 * flags are set through setters and are only read when a row is bound.
 */
package com.ixlevel.work.gzrb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.gzrb.FenjiuGzrbShowDataActivity;
import com.ixlevel.work.gzrb.FenjiuGzrbShowDataBcsmActivity;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作日报列表Adapter：每行一份日报（日期、拜访、进货/销售/库存合计、总结和计划），
 * 点击拜访或各项合计打开明细，点击总结打开总结和照片
 */
public class GzrbListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null, because the constructor and setData replace a null argument with an empty list,
     * so getCount and addData need no null checks.
     */
    private List<FenjiuGzrbVo> data;
    /**
     * 是否显示日报所属人员和部门
     */
    private boolean showDept = false;
    /**
     * 是否只是一个人员的日报，此时人员和部门用设置的 userName 和 deptName
     */
    private boolean singleUser = false;
    private String userName;
    private String deptName;

    public GzrbListAdapter(Context context, List<FenjiuGzrbVo> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data == null ? new ArrayList<FenjiuGzrbVo>() : data;
    }

    public void setData(List<FenjiuGzrbVo> data) {
        this.data = data == null ? new ArrayList<FenjiuGzrbVo>() : data;
        // Replaces the held list and redraws. The list object passed in is kept as is, not copied.
        notifyDataSetChanged();
    }

    public void addData(List<FenjiuGzrbVo> data) {
        if (data != null) {
            // Appends to the held list, which is the one passed to the constructor or to setData.
            // A null page only triggers a redraw.
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setShowDept(boolean showDept) {
        // None of these setters redraws. The flags are read in getView, so set them before rows
        // are bound, or follow them with setData.
        this.showDept = showDept;
    }

    public void setSingleUser(boolean singleUser) {
        this.singleUser = singleUser;
    }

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
    public FenjiuGzrbVo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle, and its views are cached in a
        // ViewHolder stored as the tag. Recycled rows reuse that holder, so every field below must
        // be reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gzrb_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.userLayout = convertView.findViewById(R.id.ll_user);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deptText = (TextView) convertView.findViewById(R.id.tv_dept);
            holder.visitLayout = convertView.findViewById(R.id.rl_khbf);
            holder.visitCountText = (TextView) convertView.findViewById(R.id.tv_bfzs);
            holder.visitDurationText = (TextView) convertView.findViewById(R.id.tv_bfzsc);
            holder.actionRateText = (TextView) convertView.findViewById(R.id.tv_cyhdbl);
            holder.purchasesLayout = convertView.findViewById(R.id.rl_jhl);
            holder.purchasesText = (TextView) convertView.findViewById(R.id.tv_jhl);
            holder.salesLayout = convertView.findViewById(R.id.rl_xsl);
            holder.salesText = (TextView) convertView.findViewById(R.id.tv_xsl);
            holder.stockLayout = convertView.findViewById(R.id.rl_kcl);
            holder.stockText = (TextView) convertView.findViewById(R.id.tv_kcl);
            holder.summaryLayout = convertView.findViewById(R.id.ll_today);
            holder.summaryText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.planText = (TextView) convertView.findViewById(R.id.tv_plan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FenjiuGzrbVo vo = getItem(position);
        // Both parts come from the same date value through DateUtils: the displayed date, then the
        // weekday after a space.
        holder.dateText.setText(DateUtils.formatDisplayDate(vo.getDate()) + " " + DateUtils.getWeekDay(vo.getDate()));

        // The user row is hidden unless showDept is set. Because rows are recycled, the GONE
        // branch is needed to hide it on a row that showed it before.
        if (showDept) {
            holder.userLayout.setVisibility(View.VISIBLE);
            // The fixed name is used only when singleUser is set and the name is non-empty. For
            // example, singleUser true with an empty userName falls back to the report's own name.
            // Null becomes empty text.
            String name = singleUser && !TextUtils.isEmpty(userName) ? userName : vo.getUserName();
            String dept = singleUser && !TextUtils.isEmpty(deptName) ? deptName : vo.getDept();
            holder.nameText.setText(name == null ? "" : name);
            holder.deptText.setText(dept == null ? "" : dept);
        } else {
            holder.userLayout.setVisibility(View.GONE);
        }

        FenjiuGzrbVo.Report report = vo.getReport();
        // A missing report is replaced by a fresh Report, so the figures below show its default
        // values instead of failing on null.
        if (report == null) {
            report = new FenjiuGzrbVo.Report();
        }
        holder.visitCountText.setText(report.visitCount + "家");
        holder.visitDurationText.setText(report.totalVisitDuration + "分钟");
        // An empty or null rate shows as 0%.
        holder.actionRateText.setText(TextUtils.isEmpty(report.joinActionRate) ? "0%" : report.joinActionRate);

        double purchases = 0;
        double sales = 0;
        double stock = 0;
        // The totals are summed over every product detail, and text that is empty or not a number
        // counts as 0. For example, purchases "3", "2.5" and "x" give 5.5.
        if (report.productDetail != null) {
            for (FenjiuGzrbVo.ProductDetail detail : report.productDetail) {
                purchases += toNumber(detail.purchases);
                sales += toNumber(detail.sales);
                stock += toNumber(detail.stock);
            }
        }
        holder.purchasesText.setText(formatNumber(purchases));
        holder.salesText.setText(formatNumber(sales));
        holder.stockText.setText(formatNumber(stock));

        holder.summaryText.setText(report.summary == null ? "" : report.summary);

        // Plans are joined one per line as span：content, and the span is left out when empty. For
        // example, spans "A" and empty with contents "B" and "C" give "A：B", a newline, then "C".
        StringBuilder plans = new StringBuilder();
        if (report.plan != null) {
            for (FenjiuGzrbVo.Plan plan : report.plan) {
                if (plans.length() > 0) {
                    plans.append('\n');
                }
                if (!TextUtils.isEmpty(plan.span)) {
                    plans.append(plan.span).append("：");
                }
                plans.append(plan.content == null ? "" : plan.content);
            }
        }
        holder.planText.setText(plans.toString());

        // Listeners are created on each bind so that a recycled row opens the report it currently
        // shows. Codes 0 to 3 match the visit, purchases, sales and stock areas.
        holder.visitLayout.setOnClickListener(new DetailClickListener(vo, 0));
        holder.purchasesLayout.setOnClickListener(new DetailClickListener(vo, 1));
        holder.salesLayout.setOnClickListener(new DetailClickListener(vo, 2));
        holder.stockLayout.setOnClickListener(new DetailClickListener(vo, 3));
        holder.summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FenjiuGzrbShowDataBcsmActivity.class);
                // The whole report is passed under the key data.
                intent.putExtra("data", vo);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Parses the trimmed text as a double. Null, empty or unparsable text gives 0 instead of an
     * exception.
     */
    private static double toNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Drops the fraction only for whole numbers: 12.0 prints as 12, while 12.5 stays 12.5.
     */
    private static String formatNumber(double number) {
        if (number == Math.rint(number)) {
            return String.valueOf((long) number);
        }
        return String.valueOf(number);
    }

    /**
     * 打开日报明细：0拜访时长，1进货量，2销售量，3库存量
     */
    private class DetailClickListener implements View.OnClickListener {
        /**
         * Each listener holds one report and the detail type it opens, and sends both as the
         * extras data and type.
         */
        private final FenjiuGzrbVo vo;
        private final int type;

        DetailClickListener(FenjiuGzrbVo vo, int type) {
            this.vo = vo;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, FenjiuGzrbShowDataActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("data", vo);
            context.startActivity(intent);
        }
    }

    /**
     * The views of one inflated row, looked up once and reused while the row is recycled.
     */
    private static class ViewHolder {
        TextView dateText;
        View userLayout;
        TextView nameText;
        TextView deptText;
        View visitLayout;
        TextView visitCountText;
        TextView visitDurationText;
        TextView actionRateText;
        View purchasesLayout;
        TextView purchasesText;
        View salesLayout;
        TextView salesText;
        View stockLayout;
        TextView stockText;
        View summaryLayout;
        TextView summaryText;
        TextView planText;
    }
}
