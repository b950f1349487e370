/*
 * Lists the logged-in user's work plans, first showing what the local workPlan table holds and
 * then asking the server for the current list. A successful reply is written into the table
 * through WorkPlanDao.insertAll, and the list is then rebuilt from the table, so the screen shows
 * only table contents. Pull-to-refresh repeats the server request, and onLoadMore does nothing.
 * Tapping a plan opens JhProgressActivity, and returning from it rereads the table.
 */
package com.ixlevel.work.plan;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.plan.db.WorkPlanDao;
import com.ixlevel.work.plan.domain.WorkPlanVo;
import com.ixlevel.work.plan.parser.WorkPlanParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作计划列表：显示本地 workPlan 表中本人的计划，再从服务器取最新的存入表中；点一条打开计划进度。
 */
public class WorkPlanMainActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private XListView listView;
	private TextView msgText;
	private WorkPlanDao planDao;
	private ArrayAdapter<WorkPlanVo> adapter;
	/**
	 * Backs the ArrayAdapter directly; showLocal refills this same list rather than replacing it,
	 * because the adapter holds this reference.
	 */
	private final List<WorkPlanVo> plans = new ArrayList<WorkPlanVo>();

	@Override
	protected void initViews() {
		setContentView(R.layout.noteice_main_layout);
		planDao = new WorkPlanDao(context);
	}

	@Override
	protected void initListeners() {
		listView = (XListView) findViewById(R.id.listview);
		msgText = (TextView) findViewById(R.id.tv_msg);
		((TextView) findViewById(R.id.title_tv)).setText("工作计划");
		findViewById(R.id.rg_type).setVisibility(View.GONE);
		findViewById(R.id.btn_add).setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {
		// Only pull-to-refresh is used; load-more is turned off here.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initLogic() {
		adapter = new ArrayAdapter<WorkPlanVo>(context, R.layout.noteice_list_item, plans) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.noteice_list_item, parent, false);
				}
				// The status reads 已完成 only when isFinished is 1, and 领导指派 is added only when
				// isTask is 1; a finished assigned plan reads 已完成  领导指派.
				WorkPlanVo vo = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_title)).setText(Html.fromHtml(vo.getContent() + ""));
				((TextView) convertView.findViewById(R.id.tv_name)).setText((vo.getIsFinished() == 1 ? "已完成" : "未完成")
						+ (vo.getIsTask() == 1 ? "  领导指派" : ""));
				((TextView) convertView.findViewById(R.id.tv_time)).setText(vo.getRemindTime());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		// showLocal needs msgText and the adapter's listView from initListeners, so initListeners
		// must have run before initLogic.
		showLocal();
		loadRemote();
	}

	private void showLocal() {
		// Clears and refills the same list so the adapter sees the change; the empty-message view
		// shows only when the user has no stored plans.
		plans.clear();
		plans.addAll(planDao.queryByMsid(BaseApplication.getInstance().getLoginName()));
		adapter.notifyDataSetChanged();
		msgText.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void loadRemote() {
		RequestParams params = new RequestParams();
		params.put("msid", BaseApplication.getInstance().getLoginName());
		// plans.isEmpty() is passed along with the loading text, so this flag is true only when
		// nothing local is shown yet.
		requestData(new RequestVo(getString(R.string.get_work_plan), params, new WorkPlanParser()),
				new DataCallback<List<WorkPlanVo>>() {
					@Override
					public void processData(List<WorkPlanVo> list, int code) {
						dismissProgressDialog();
						// The refresh header stops and takes the current time whatever the result,
						// so a failed request still ends the pull.
						listView.stopRefresh();
						listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
						// Only code 1 with a non-null list touches the table; any other outcome
						// keeps the rows already shown.
						if (code == 1 && list != null) {
							planDao.insertAll(list);
							showLocal();
						}
					}
				}, plans.isEmpty(), "正在加载数据...");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Positions that yield no WorkPlanVo are ignored.
		if (item instanceof WorkPlanVo) {
			startActivityForResult(new Intent(context, JhProgressActivity.class).putExtra("workPlan", (WorkPlanVo) item), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rereads the table whatever the request and result codes, so the list shows what the
		// table holds after JhProgressActivity returns.
		showLocal();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		loadRemote();
	}

	@Override
	public void onLoadMore() {
	}
}
