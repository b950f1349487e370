/*
 * Shows one expense application. It reads the list entry passed in the intent and fills the header
 * from either the proposer fields on that entry (when "isxs" is set) or the current user. It then
 * builds the flow, company and title tip and requests the detail by the entry id. The callback
 * fills the expense-item and approval-state lists and labels the button by process state. Only a
 * rejected application with isxs false makes the button clickable; a click opens the edit screen
 * and closes this one. initLogic needs the views bound in initListeners and the displayOptions
 * built in initViews.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.work.shenqing.parser.FeiYongDetailParser;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.adapter.FeiYongDetailAdapter;
import com.ixlevel.work.shenqing.domain.FeiYongItemShowVo;
import com.ixlevel.work.shenqing.domain.FenjiuFeiYongListVo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FeiYongShowActivity extends BaseActivity {
	private ImageView avatarView;
	private TextView nameView, deptView, tipView, shenpiTypeView, dateView,
			reasonView;
	private ExpandListView contentListView, approvalListView;
	private Button sendButton;

	private TextView leftLabel, rightLabel;

	private FeiYongDetailAdapter detailAdapter;
	private ApprovalStateAdapter stateAdapter;

	/**
	 * Entry received under "data"; its id keys the detail request and it is passed on to the
	 * editor.
	 */
	private FenjiuFeiYongListVo listVo;
	/**
	 * Assigned from every detail response, even a null result or a failed code; onClick passes on
	 * whatever it holds.
	 */
	private FeiYongItemShowVo detailVo;
	private DisplayImageOptions displayOptions;

	/**
	 * True when viewing as the proposer's reviewer (extra "isxs"): the header uses the entry's
	 * proposer fields, and a rejected state does not enable editing.
	 */
	private boolean isXs = false;
	private boolean hasApprovalFlow = false;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			// Reached only after the listener is attached in the rejected, non-isxs branch; the
			// editor gets both the list entry and the loaded detail, with "update" set.
			Intent intent = new Intent(context, FenjiuShenQingFeiYongActivity.class);
			intent.putExtra("update", true);
			intent.putExtra("data", listVo);
			intent.putExtra("datas", detailVo);
			startActivity(intent);
			exitActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		listVo = (FenjiuFeiYongListVo) getIntent().getSerializableExtra("data");
		isXs = getIntent().getBooleanExtra("isxs", false);
		// Without the entry nothing below can be built, so the screen stays empty after the toast.
		if (listVo == null) {
			ToastUtils.show(getApplicationContext(), "对象未找到！");
			return;
		}

		User user;
		if (isXs) {
			String deptName = listVo.getProposerDept(), name = listVo
					.getProposerName();
			// The "" prefix makes a null name display as the text "null" instead of passing null
			// to setText.
			nameView.setText("" + name);
			if (!TextUtils.isEmpty(deptName)) {
				deptView.setText("" + deptName);
			}

			String paths = listVo.getProposerHead();
			if (!TextUtils.isEmpty(paths)) {
				ImageLoader.getInstance().displayImage(
						"http://www.oa-host.example/oa" + paths, avatarView,
						displayOptions);
			}
		} else {
			user = BaseApplication.getInstance().loadCurrentUser();
			if (user != null) {
				String username = user.getNick();
				// The nick falls back to the username only when it is null; an empty nick is still
				// shown.
				if (username == null) {
					username = user.getUsername();
				}
				nameView.setText("" + username);
				deptView.setText("" + user.getF_dept());
				String paths = user.getF_Head();
				if (!TextUtils.isEmpty(paths)) {
					ImageLoader.getInstance().displayImage(
							"http://www.oa-host.example/oa" + paths, avatarView,
							displayOptions);
				}
			}
		}
		// An empty company code maps to "", which drops the company line from the tip below.
		String str = "", gsmc = getCompanyName(listVo.getGsmc()), lcmc = listVo
				.getGdlcmc(), lclx = listVo.getLclx();
		// Any non-empty flow type other than "自由流程" counts as a fixed flow and shows its flow
		// name; an empty or free type shows the free-flow label.
		if (!TextUtils.isEmpty(lclx) && !lclx.equals("自由流程")) {
			hasApprovalFlow = true;
			str = "审批流程：" + lcmc + "<br/>";
		} else {
			hasApprovalFlow = false;
			str = "审批流程：自由流程<br/>";
		}
		if (TextUtils.isEmpty(gsmc)) {
			tipView.setText(Html.fromHtml(str + "标题：" + listVo.getTitle()));
		} else {
			tipView.setText(Html.fromHtml(str + "公司名称：" + gsmc + "<br/>标题："
					+ listVo.getTitle()));
		}

		reasonView.setText("费用详情：");
		RequestParams params = new RequestParams();
		params.put("action", "GetSingleDetail");
		params.put("appId", listVo.getId());
		requestData(new RequestVo(getString(R.string.shenqing_feiyong), params,
				new FeiYongDetailParser()), new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				handleDetailResult((FeiYongItemShowVo) paramObject, paramInt);
			}

			public void handleDetailResult(FeiYongItemShowVo result, int code) {
				detailVo = result;
				// Codes 1 and -3 render the result, -2 and -4 show a toast, and every path
				// dismisses the progress dialog.
				switch (code) {
				// -3 is shown the same way as a successful result
				case 1:
				case -3:
					if (result != null) {
						dateView.setText("" + result.getTime());
						detailAdapter = new FeiYongDetailAdapter(context,
								result.getDetailInfo());
						contentListView.setAdapter(detailAdapter);

						// Once result is non-null, getAprlInfo and its process state must also be
						// non-null, or this line throws.
						String state = result.getAprlInfo().getProcessState();
						// A rejected state viewed by the applicant replaces the button text with a
						// prompt to edit and wires the click; states other than the three listed
						// keep the default background but still show their text.
						if (state.equals("拒绝")) {
							if (!isXs) {
								state = "已被驳回，请修改申请";
								sendButton.setOnClickListener(FeiYongShowActivity.this);
							}
							sendButton.setBackgroundResource(R.drawable.btn_red_style);
						} else if (state.equals("进行中")) {
							sendButton.setBackgroundResource(R.drawable.btn_shenpi_selector);
						} else if (state.equals("批准")) {
							sendButton.setBackgroundResource(R.drawable.btn_lv_style);
						}
						sendButton.setText(state);

						stateAdapter = new ApprovalStateAdapter(context,
								result.getAprlInfo().getStateInfo());
						stateAdapter.setType(1);
						approvalListView.setAdapter(stateAdapter);
					}
					dismissProgressDialog();
					break;
				case -2:
					ToastUtils.show(getApplicationContext(), "获取数据失败！");
					dismissProgressDialog();
					break;

				case -4:
					ToastUtils.show(getApplicationContext(), "您的手机未注册");
					dismissProgressDialog();
					break;
				default:
					dismissProgressDialog();
					break;
				}
			}
		}, true, "正在加载数据...");
	}

	// Maps a company code to its display name; unknown codes are shown as they are
	private String getCompanyName(String str) {
		// Null or empty codes return "", so callers can test the result with isEmpty.
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		switch (str) {
		case "yyjt":
			return "示例总部单位";
		case "jkyy":
			return "示例分部单位";
		default:
			return str;
		}
	}

	@Override
	protected void initListeners() {
		// Binds every view that initLogic writes to; the two column headers get fixed labels here.
		tipView = (TextView) findViewById(R.id.tv_liyou_ts);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nameView = (TextView) findViewById(R.id.tv_name);
		deptView = (TextView) findViewById(R.id.tv_bm);
		shenpiTypeView = (TextView) findViewById(R.id.tv_shenpi_type);
		dateView = (TextView) findViewById(R.id.date_tv);
		reasonView = (TextView) findViewById(R.id.tv_liyou);
		contentListView = (ExpandListView) findViewById(R.id.listview_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		approvalListView = (ExpandListView) findViewById(R.id.listview);
		leftLabel = (TextView) findViewById(R.id.tv_left);
		rightLabel = (TextView) findViewById(R.id.tv_right);
		leftLabel.setText("费用内容");
		rightLabel.setText("金额");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.feiyong_show_layout);
		// Avatars show the placeholder icon while loading, for an empty URI and on failure; they
		// are cached in memory and on disk and drawn with 50 px rounded corners in RGB_565.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noteice_icon)
				.showImageForEmptyUri(R.drawable.noteice_icon)
				.showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadData() {

	}
}
