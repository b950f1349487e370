/*
 * Shows the counts and names behind one attendance report row. It takes the row object, its date
 * and its type from the launching intent, fills the header counts at once from the row, then
 * requests the name lists for that date and type. When the request succeeds, the response is
 * stored in the detail field and showDetail copies its lists into the message views.
 */
package com.ixlevel.work.subordinate_task;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.subordinate_task.domain.KqBbItemVo;
import com.ixlevel.work.subordinate_task.domain.KqBbVo;
import com.ixlevel.work.subordinate_task.parser.KqBbItemParser;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于考勤报表明细项的显示 .
 */
public class KqBbItemShowActivity extends BaseActivity {

	//START region 变量、控件
	// ---------------------------------------------

	// 考勤类型、日期
	private TextView tvKqlx, tvDate;
	private TextView tvActualPersons, tvAbsentPersons, tvLatePersons;
	private TextView tvActualPersonsMsg, tvAbsentPersonsMsg, tvLatePersonsMsg;
	private String date;
	private String type;
	private KqBbItemVo detail;
	private KqBbVo item;

	// END
	// ---------------------------------------------

	//START region 继承自BaseActivity的方法
	// ---------------------------------------------------------------------
	@Override
	protected void initLogic() {
		// 初始化参数
		item = (KqBbVo) getIntent().getSerializableExtra("data");

		// Without the row there is nothing to show, so the screen closes before reading anything
		// else.
		if (item == null) {
			ToastUtils.showMessage(getApplicationContext(), "对象未找到！");
			exitActivity();
			return;
		}

		date = getIntent().getStringExtra("date");
		type = getIntent().getStringExtra("type");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// If the date string does not parse as year-month-day, the display falls back to the
		// current date, while the raw string is still sent in the request.
		Date dt = new Date();
		try {
			dt = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 显示考勤日期、类型等信息
		tvDate.setText(DateUtils.formatDate(dt));
		tvKqlx.setText(type);
		tvActualPersons.setText(String.format("实际考勤人员（%d人）：", item.getPersonCount_real()));
		tvAbsentPersons.setText(String.format("缺勤人员（%d人）：", item.getPersonCount_queQin()));

		// The type decides the third label: text containing 签到 reads as late arrivals, 签退 as early
		// leaves; any other type leaves the layout's own text.
		if (!TextUtils.isEmpty(type) && type.contains("签到")) {
			tvLatePersons.setText(String.format("迟到人员（%d人）", item.getPersonCount_wrong()));
		} else if (!TextUtils.isEmpty(type) && type.contains("签退")) {
			tvLatePersons.setText(String.format("早退人员（%d人）：", item.getPersonCount_wrong()));
		}

		// 加载明细数据
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("kqrq", date);
		params.put("kqlx", type);
		// The same date and type from the intent are sent as kqrq and kqlx, so the names match the
		// counts shown above.
		requestData(new RequestVo(getString(R.string.getkqbbxx), params, new KqBbItemParser()), new DataCallback() {
			@Override
			public void processData(Object result, int resultCode) {
				// This local hides the field of the same name, which is why the assignment below
				// names the outer instance.
				KqBbItemVo detail = (KqBbItemVo) result;
				switch (resultCode) {
					case 1:
						// Stored only on success; other codes leave detail null and the name lists
						// empty.
						KqBbItemShowActivity.this.detail = detail;
						showDetail();
						break;
					case -2:
						ToastUtils.showMessage(getApplicationContext(), "获取数据失败！");
						break;
					case -3:
						ToastUtils.showMessage(getApplicationContext(), "获取数据成功，但数据为空！");
						break;
					case -4:
						ToastUtils.showMessage(getApplicationContext(), "您的手机没有注册，请注册后使用！");
						break;
					default:
						break;
				}

				// 隐藏对话框
				dismissProgressDialog();
			}
		}, false, "正在加载数据...");
	}

	private void showDetail() {
		// Keeps this a no-op until a successful response has set detail.
		if (detail == null) {
			return;
		}

		// The server's name lists are rendered as HTML, so markup in them shows as styled text.
		tvActualPersonsMsg.setText(Html.fromHtml(detail.getPersonsReal()));
		tvAbsentPersonsMsg.setText(Html.fromHtml(detail.getPersonsQueQin()));
		tvLatePersonsMsg.setText(Html.fromHtml(detail.getPersonsWrong()));
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initListeners() {
		tvKqlx = (TextView) findViewById(R.id.tv_kqlx);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvActualPersons = (TextView) findViewById(R.id.tv_sjkqry);
		tvActualPersonsMsg = (TextView) findViewById(R.id.tv_sjkqry_msg);
		tvAbsentPersons = (TextView) findViewById(R.id.tv_qqrs);
		tvAbsentPersonsMsg = (TextView) findViewById(R.id.tv_qqrs_msg);
		tvLatePersons = (TextView) findViewById(R.id.tv_cdztrs);
		tvLatePersonsMsg = (TextView) findViewById(R.id.tv_cdztrs_msg);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.kqbb_item_show_activity);
	}

	@Override
	public void onClick(final View v) {

	}
	// ---------------------------------------------------------------------
	// END
}
