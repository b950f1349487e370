/*
 * Shows one 事项 or 请假 request with its approval progress and lets the user act on it. initListeners
 * binds the views and registers a download observer, and initLogic fills the header from the
 * intent extras before requesting the approval chain from the server. The server's reply sets the
 * status button, the step list and any extension (续假) cards. For a 事项 request with an attachment,
 * download provider changes wake ProgressObserver, which starts a worker thread running
 * updateDownloadStatus. That method refreshes the shared fileVo and posts to handler, which
 * redraws the download button on the UI thread. Clicks route to editing a rejected request,
 * starting an extension flow, submitting a leave cancellation (销假) or driving the attachment
 * download.
 */
package com.ixlevel.work.shenqing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.FileVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.download.DownloadManager;
import com.ixlevel.download.Downloads;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.IntentUtils;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.shenqing.parser.ShenQingApprovalParser;
import com.ixlevel.work.shenqing.adapter.ShenQingStateAdapter;
import com.ixlevel.work.shenqing.domain.ShenQingProgressVo;
import com.ixlevel.work.shenqing.domain.ShenQingVo;
import com.ixlevel.work.shenqing.domain.StateInfo;
import com.ixlevel.work.shenqing.domain.XuJiaInfo;
import com.ixlevel.work.shenqing.domain.XuJiaProgressInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements Runnable so each worker thread that ProgressObserver starts runs updateDownloadStatus
 * on the attachment's FileVo.
 */
public class ShenQingShenPiProgressActivity extends BaseActivity implements
		Runnable {

	private static final String logTag = ShenQingShenPiProgressActivity.class
			.getName();

	private ImageView avatarView;
	private TextView nameView;
	private TextView deptView;
	private TextView dateView;
	private TextView shenPiTypeView;
	private TextView qingJiaTimeView;
	private TextView reasonView;
	private Button sendButton;
	private ExpandListView listView;
	private ShenQingStateAdapter stateAdapter;
	private DisplayImageOptions displayOptions;
	/**
	 * Taken from the "isxs" extra. When true, the header shows the request's proposer. The
	 * rejected-request edit click and the 续假/销假 button row are then left off.
	 */
	private boolean isSubmitterView = false;
	private TextView reasonTitleView;
	private LinearLayout qingJiaLayout;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView titleView;
	private LinearLayout btnsLayout;
	private Button xuJiaButton;
	private Button xiaoJiaButton;
	/**
	 * Stays null until the approval request returns, and is set to whatever the parser produced,
	 * possibly null. startXuJiaActivity copes with null by falling back to the request's own end
	 * time.
	 */
	private ShenQingProgressVo progressVo;
	// 事项和请假
	private int requestType = 1;
	private TextView destroyTimeView;
	private LinearLayout xuJiaContainer;
	private LinearLayout progressContainer;
	private boolean isCustomFlow = false;
	private TextView xiaoJiaNoteView;
	// 下载相关
	private LinearLayout fileLayout;
	/**
	 * Created only by initAttachmentView when the request has an attachment path, so it stays null
	 * otherwise. Worker threads update it inside updateDownloadStatus, while handler and
	 * handleFileAction read it on the UI thread.
	 */
	private FileVo fileVo;
	private TextView fileNameView;
	private Button downButton;
	private ProgressBar downProgress;
	private TextView progressText;
	private DownloadManager downloadManager;
	private ProgressObserver observer = null;
	/**
	 * Built as a field of the activity, so its messages are handled on the main thread. Each
	 * message carries no data and simply redraws the download row from the current fileVo.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (fileVo == null) {
				return;
			}
			int progress = fileVo.getProgress();
			downProgress.setProgress(progress);
			progressText.setText(progress + "%");
			// Groups the download status codes by the button label each should show. Codes 1, 2,
			// 190 and 192 show 暂停, and everything not listed falls back to 下载.
			switch (fileVo.getDownState()) {
			// 等待或下载中的状态，按钮显示暂停
			case 1:
			case 2:
			case 190:
			case 192:
				downButton.setText("暂停");
				break;
			case 4:
			case 193:
				downButton.setText("下载");
				break;
			// A finished download hides both progress widgets and returns early, so the visibility
			// check below never re-shows them.
			case 8:
			case 200:
				downButton.setText("打开");
				progressText.setVisibility(View.GONE);
				downProgress.setVisibility(View.GONE);
				return;
			case 16:
			case 412:
				downButton.setText("下载");
				break;
			default:
				downButton.setText("下载");
				break;
			}
			// Progress bar and text are hidden only at 0% when the button is not 暂停. For example,
			// status 0 at 0% gives 下载 with the bars hidden, while status 4 at 30% gives 下载 with
			// the bars shown.
			if (fileVo.getProgress() == 0
					&& !downButton.getText().equals("暂停")) {
				downProgress.setVisibility(View.INVISIBLE);
				progressText.setVisibility(View.INVISIBLE);
			} else {
				downProgress.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.VISIBLE);
			}
		};
	};
	private ShenQingVo shenQingVo;

	/**
	 * Called only for 事项 requests. An empty attachment path hides the row and returns before
	 * fileVo is created, which leaves fileVo null for this screen.
	 */
	private void initAttachmentView() {
		String fjPath = shenQingVo.getFjPath();
		fileLayout = (LinearLayout) findViewById(R.id.file_ll);
		if (TextUtils.isEmpty(fjPath)) {
			fileLayout.setVisibility(View.GONE);
			return;
		}
		fileLayout.setVisibility(View.VISIBLE);
		fileNameView = (TextView) findViewById(R.id.tv_fj);
		downButton = (Button) findViewById(R.id.file_down_btn);
		downProgress = (ProgressBar) findViewById(R.id.file_down_progress);
		progressText = (TextView) findViewById(R.id.tv_progress);
		// The display name is the last segment of the path, so "files/report.pdf" becomes
		// "report.pdf". A path with no slash is used whole.
		String[] ss = fjPath.split("/");
		String fileName = ss[ss.length - 1];
		fileNameView.setText(fileName);

		fileVo = new FileVo();
		fileVo.setUrl(fjPath);
		fileVo.setName(fileName);
		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleFileAction();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// btn_send gets this listener only when a rejection is shown to a non-submitter. The two
		// leave buttons get it in loadData.
		switch (v.getId()) {
		case R.id.btn_send:
			// 去修改申请，然后再次提交
			openEdit();
			break;
		case R.id.btn_xu_jia:
			// 续假
			showXuJiaDialog();
			break;
		case R.id.btn_xiao_jia:
			// 销假
			showCancelLeaveDialog();
			break;
		}
	}

	/**
	 * For 事项 the editor opens on top and this screen stays in the back stack. For 请假 this screen
	 * closes after launching the editor. Any other type does nothing.
	 */
	private void openEdit() {
		switch (requestType) {
		case 0:
			Intent intent = new Intent(context, ShiXiangAddActivity.class);
			intent.putExtra("update", true);
			intent.putExtra("data", shenQingVo);
			startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent(context, QingJiaAddActivity.class);
			intent2.putExtra("update", true);
			intent2.putExtra("data", shenQingVo);
			startActivity(intent2);
			exitActivity();
			break;
		}
	}

	/**
	 * The note is capped at 200 characters by the input filter and is trimmed before submission,
	 * so blank input is sent as an empty note.
	 */
	private void showCancelLeaveDialog() {
		final EditText editText = new EditText(this);
		editText.setHint("请填写销假备注");
		editText.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		editText.setMaxLines(6);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		MyDialog dialog = new MyDialog(context, "提示", editText, true,
				new MyDialog.MyDialogListener() {
					@Override
					public void onClickListener() {
						String state = editText.getText().toString().trim();
						submitCancelLeave(state);
					}
				});
		dialog.show();
	}

	/**
	 * An empty note leaves out "xjbz" entirely. Only result "ok" sets RESULT_OK and closes the
	 * screen. Any other result shows the server's msg, and a parse error shows a failure toast.
	 */
	private void submitCancelLeave(String state) {
		RequestParams params = new RequestParams();
		params.put("method", "BackFromLeave");
		params.put("id", shenQingVo.getId());
		if (!TextUtils.isEmpty(state)) {
			params.put("xjbz", state);
		}

		// The endpoint is the server base prefix followed by the path held in the
		// qing_jia_xiao_jia string resource.
		String url = "http://www.app.example/oa" + getString(R.string.qing_jia_xiao_jia);
		NetworkUtils.getHttpClient().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// onStart and onFinish bracket the request with the progress dialog, so it is
				// dismissed on both success and failure.
				super.onStart();
				showProgressDialog("正在提交数据...");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final byte[] data) {
				try {
					// The body is decoded as UTF-8 JSON. A missing "result" or "msg" key throws
					// and lands in the catch below as a failure toast.
					String jsonString = new String(data, "UTF-8");
					JSONObject json = new JSONObject(jsonString);
					if ("ok".equals(json.getString("result"))) {
						ToastUtils.show(getApplicationContext(), "销假成功！");
						setResult(RESULT_OK);
						exitActivity();
					} else {
						String msg = json.getString("msg");
						ToastUtils.show(getApplicationContext(), "" + msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(getApplicationContext(), "销假失败！");
				}
			}

			@Override
			public void onFailure(final int statusCode,
					final Header[] headers, final byte[] data,
					final Throwable error) {
				ToastUtils.show(getApplicationContext(), "销假失败！错误代码："
						+ statusCode);
			}
		});

	}

	/**
	 * The list index becomes "which" in startXuJiaActivity, where 0 is 自由流程 and 1 is 固定流程.
	 */
	private void showXuJiaDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择流程");
		builder.setItems(new String[] { "自由流程", "固定流程" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startXuJiaActivity(which);
					}
				});
		AlertDialog show = builder.create();
		show.show();
	}

	/**
	 * The new extension starts where the latest non-rejected leave ends. For example, with
	 * extensions [批准 ending A, 拒绝 ending B], the loop leaves endTime at A. With no extensions, it
	 * uses the original end time.
	 */
	private void startXuJiaActivity(int which) {
		Intent intent = new Intent(context, QingJiaAddActivity.class);
		String endTime = shenQingVo.getEndTime();
		if (progressVo != null) {
			List<XuJiaInfo> xjInfo = progressVo.getXuJiaInfo();
			if (xjInfo != null && !xjInfo.isEmpty()) {
				for (XuJiaInfo info : xjInfo) {
					if (!"拒绝".equals(info.getState())) {
						endTime = info.getXjEndTime();
					}
				}
			}
		}
		// Type 102 and the isgdlc flag tell QingJiaAddActivity to run as an extension of this
		// leave id. Request code 1000 ties its result back to onActivityResult.
		intent.putExtra("type", 102);
		intent.putExtra("startDate", endTime);
		intent.putExtra("id", shenQingVo.getId());
		intent.putExtra("qjType", shenQingVo.getType());
		if (1 == which) {// 固定流程
			intent.putExtra("isgdlc", true);
		}
		startActivityForResult(intent, 1000);
	}

	/**
	 * Only a RESULT_OK from the extension editor (code 1000) is handled. It passes RESULT_OK on to
	 * this screen's caller and closes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1000:
			setResult(RESULT_OK);
			exitActivity();
			break;
		}
	}

	/**
	 * Requires the "data" extra to hold a ShenQingVo, since it is used straight away. Also
	 * requires initListeners to have bound the views this method writes to.
	 */
	@Override
	protected void initLogic() {
		Intent intent = getIntent();
		String action = intent.getStringExtra("action");
		String id = intent.getStringExtra("id");
		String approverId = intent.getStringExtra("approverId");
		requestType = intent.getIntExtra("type", 0);
		isSubmitterView = intent.getBooleanExtra("isxs", false);
		shenQingVo = (ShenQingVo) intent.getSerializableExtra("data");
		String gdlcmc = shenQingVo.getGdlcmc();
		String lclx = shenQingVo.getLclx();
		String prefix = "";
		// An empty flow type or "自由流程" counts as free flow, and any other value shows the named
		// fixed flow from gdlcmc.
		if (!TextUtils.isEmpty(lclx) && !lclx.equals("自由流程")) {// 走的是固定流程
			isCustomFlow = true;
			prefix = "审批流程：" + gdlcmc + "\n";
		} else {// 走的是自由流程
			isCustomFlow = false;
			prefix = "审批流程：自由流程\n";
		}
		// For 事项, the flow prefix goes into the title text. For 请假, it goes in front of the day
		// count instead.
		switch (requestType) {
		case 0:// 事项申请
			shenPiTypeView.setText("事项申请");
			qingJiaTimeView.setVisibility(View.GONE);
			reasonView.setText(shenQingVo.getContent() + "");
			reasonTitleView.setText("内容:");
			// Example: a request with an empty title and company code "jkyy" gets prefix + "公司名称："
			// + the mapped name + "\n标题：". An unknown code such as "abc" is shown as "abc".
			String sqgsmc = shenQingVo.getGsmc();
			String mapCompanyName = mapCompanyName(sqgsmc);
			if (TextUtils.isEmpty(shenQingVo.getTitle())) {
				if (!TextUtils.isEmpty(mapCompanyName)) {
					titleView.setText(prefix + "公司名称：" + mapCompanyName + "\n"
							+ "标题：");
				} else {
					titleView.setText(prefix + "标题：");
				}
			} else {
				if (!TextUtils.isEmpty(mapCompanyName)) {
					titleView.setText(prefix + "公司名称：" + mapCompanyName + "\n"
							+ "标题：" + shenQingVo.getTitle());

				} else {
					titleView.setText(prefix + "标题：" + shenQingVo.getTitle());
				}
			}
			initAttachmentView();
			break;
		case 1:// 请假申请
			shenPiTypeView.setText("请假申请");
			qingJiaTimeView.setText(prefix + "请假时间："
					+ shenQingVo.getDays() + "天");
			reasonView.setText(shenQingVo.getReason() + "");
			reasonTitleView.setText("理由:");
			qingJiaLayout.setVisibility(View.VISIBLE);
			String startTime = DateUtils.formatDateTime(shenQingVo.getStartTime());
			String endTime = DateUtils.formatDateTime(shenQingVo.getEndTime());
			startTimeView.setText("开始时间：" + startTime);
			endTimeView.setText("结束时间：" + endTime);
			String qjlx = shenQingVo.getType();
			if (TextUtils.isEmpty(qjlx)) {
				titleView.setText("类型：");
			} else {
				titleView.setText("类型：" + qjlx);
			}
			// The cancellation time and note appear only once a cancellation time exists. The note
			// view's visibility is changed nowhere else.
			String destroyTime = shenQingVo.getDestroyTime();
			if (!TextUtils.isEmpty(destroyTime)) {
				String time = DateUtils.formatDateTime(destroyTime);
				destroyTimeView.setText("销假时间：" + time);
				xiaoJiaNoteView.setText("销假备注：" + shenQingVo.getXjbz());
				xiaoJiaNoteView.setVisibility(View.VISIBLE);
			} else {
				destroyTimeView.setVisibility(View.GONE);
			}
			break;
		}
		String sendTime = shenQingVo.getSendTime();
		dateView.setText(sendTime);
		// The submitter view shows the proposer stored on the request. Otherwise it shows the
		// logged-in user, and a null nickname falls back to the username. Avatar paths are
		// relative and get the server base prefix.
		if (isSubmitterView) {
			String proposer = shenQingVo.getProposer();
			nameView.setText(proposer + "");
			String proposerBm = shenQingVo.getDept();
			deptView.setText(proposerBm + "");
			String headRes = shenQingVo.getProposerHead();
			if (!TextUtils.isEmpty(headRes)) {
				headRes = "http://www.app.example/oa" + headRes;
				ImageLoader.getInstance().displayImage(headRes, avatarView,
						displayOptions);
			}
		} else {
			User user = BaseApplication.getInstance().loadCurrentUser();
			if (user != null) {
				String name = user.getNick();
				if (name == null) {
					name = user.getUsername();
				}
				nameView.setText(name + "");
				String bm = user.getF_dept();
				deptView.setText(bm + "");
				String avatar = user.getF_Head();
				if (!TextUtils.isEmpty(avatar)) {
					avatar = "http://www.app.example/oa" + avatar;
					ImageLoader.getInstance().displayImage(avatar, avatarView,
							displayOptions);
				}
			}
		}
		// msid is the logged-in login name. action, id and approverId come straight from the
		// intent extras.
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("id", id);
		params.put("approver", approverId);
		RequestVo requestVo = new RequestVo(
				getString(R.string.shenqing_shenpi), params,
				new ShenQingApprovalParser());
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				handleProgress((ShenQingProgressVo) paramObject, paramInt);
			}

			// Maps the server's process state onto the status button's label, colour and click
			// behaviour, then fills the main step list and the extension cards.
			public void handleProgress(ShenQingProgressVo vo, int i) {
				progressVo = vo;
				if (vo != null) {
					String state = vo.getProcessState();
					// A rejection turns the button red. For a non-submitter, it also relabels the
					// button and makes a tap open the editor through onClick.
					if (state.equals("拒绝")) {
						if (!isSubmitterView) {
							state = "已被驳回，请修改申请";
							sendButton.setOnClickListener(ShenQingShenPiProgressActivity.this);
						}
						sendButton
								.setBackgroundResource(R.drawable.btn_red_style);
					} else if (state.equals("进行中")
							|| state.equals("续假处理中")) {
						sendButton
								.setBackgroundResource(R.drawable.btn_shenpi_selector);
					} else if (state.equals("批准")) {
						sendButton
								.setBackgroundResource(R.drawable.btn_lv_style);

						// An approved leave shows 未销假 while its destroy state is 0, with the leave
						// buttons revealed for a non-submitter. Any other value shows 已销假 and
						// hides them. States not matched above keep the default background.
						if (requestType == 1) {
							int destroyState = shenQingVo.getDestroyState();
							if (destroyState == 0) {
								state = "未销假";
								if (!isSubmitterView) {
									btnsLayout.setVisibility(View.VISIBLE);
								}
							} else {
								state = "已销假";
								btnsLayout.setVisibility(View.GONE);
							}
						}
					}
					sendButton.setText(state);
					stateAdapter = new ShenQingStateAdapter(context,
							vo.getStateInfo());
					listView.setAdapter(stateAdapter);
					showXuJiaInfo(progressVo);
				}
				// Dismissed even when the parser returned null, so a failed load still clears the
				// loading dialog.
				dismissProgressDialog();
			}

		}, true, "正在加载数据...");
	}

	/**
	 * Empty or null input yields "". The two known codes map to display names, and any other code
	 * is returned unchanged.
	 */
	private String mapCompanyName(String sqgsmc) {
		if (TextUtils.isEmpty(sqgsmc)) {
			return "";
		}
		// 将公司代码转换为公司名称，未知代码原样返回
		switch (sqgsmc) {
		case "jkyy":
			sqgsmc = "示例企业乙";
			break;
		case "yyjt":
			sqgsmc = "示例企业甲";
			break;
		}
		return sqgsmc;
	}

	/**
	 * For each extension, it appends an info card to xuJiaContainer and a separate step list to
	 * progressContainer, in the same order in both. Neither container is cleared first.
	 */
	protected void showXuJiaInfo(ShenQingProgressVo vo) {
		List<XuJiaInfo> infos = vo.getXuJiaInfo();
		if (infos == null || infos.isEmpty()) {
			return;
		}
		for (XuJiaInfo info : infos) {
			View view = getLayoutInflater().inflate(
					R.layout.xujia_content_layout, null);
			TextView endTimeView = (TextView) view
					.findViewById(R.id.tv_xujia_end_date);
			TextView liYouView = (TextView) view.findViewById(R.id.tv_liyou);
			TextView daysView = (TextView) view.findViewById(R.id.tv_xujia_days);
			TextView stateView = (TextView) view.findViewById(R.id.tv_state);
			TextView tv_splc = (TextView) view.findViewById(R.id.tv_splc);
			String gdlcmc = info.getGdlcmc();
			String lclx = info.getLclx();
			String prefix = "";
			// Uses the same free-versus-fixed flow rule as initLogic, but applied to this
			// extension's own flow fields.
			if (!TextUtils.isEmpty(lclx) && !lclx.equals("自由流程")) {// 走的是固定流程
				isCustomFlow = true;
				prefix = "审批流程：" + gdlcmc;
			} else {// 走的是自由流程
				isCustomFlow = false;
				prefix = "审批流程：自由流程";
			}
			tv_splc.setText(prefix);

			daysView.setText("续假天数：" + info.getXjDays() + "天");
			String endTime = DateUtils.formatDate(info.getXjEndTime());
			endTimeView.setText("续假结束时间：" + endTime);
			String state = info.getState();
			// The state line is shown only for a rejected extension. Other states keep the
			// layout's default visibility.
			if ("拒绝".equals(state)) {
				stateView.setText("审批状态：" + state);
				stateView.setVisibility(View.VISIBLE);
			}
			liYouView.setText(info.getXjReason());
			xuJiaContainer.addView(view);
			ExpandListView listView = new ExpandListView(ShenQingShenPiProgressActivity.this,
					null);
			listView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			// Converts each extension step into a StateInfo so the same ShenQingStateAdapter used
			// for the main flow can render it. A null or empty step list gives an empty adapter.
			List<StateInfo> infoList = new ArrayList<StateInfo>();
			List<XuJiaProgressInfo> xjspInfos = info.getXjsplc();
			if (xjspInfos != null && !xjspInfos.isEmpty()) {
				for (XuJiaProgressInfo progressInfo : xjspInfos) {
					infoList.add(new StateInfo(progressInfo));
				}
			}
			ShenQingStateAdapter adapter = new ShenQingStateAdapter(context,
					infoList);
			listView.setAdapter(adapter);
			progressContainer.addView(listView);
		}
	}

	/**
	 * Hooks the 续假/销假 buttons to onClick. Their row only becomes visible from handleProgress.
	 */
	@Override
	protected void loadData() {
		xuJiaButton.setOnClickListener(this);
		xiaoJiaButton.setOnClickListener(this);
	}

	/**
	 * Binds every view field that initLogic and the response callback later write to. It then sets
	 * up the download observer so attachment status can be tracked.
	 */
	@Override
	protected void initListeners() {
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nameView = (TextView) findViewById(R.id.tv_name);
		deptView = (TextView) findViewById(R.id.tv_bm);
		dateView = (TextView) findViewById(R.id.date_tv);
		shenPiTypeView = (TextView) findViewById(R.id.tv_shenpi_type);
		qingJiaTimeView = (TextView) findViewById(R.id.tv_qingjia_shijian);
		reasonView = (TextView) findViewById(R.id.tv_liyou);
		sendButton = (Button) findViewById(R.id.btn_send);
		listView = (ExpandListView) findViewById(R.id.listview);
		reasonTitleView = (TextView) findViewById(R.id.tv_liyou_ts);
		qingJiaLayout = (LinearLayout) findViewById(R.id.ll_qingjia);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		endTimeView = (TextView) findViewById(R.id.tv_end_time);
		titleView = (TextView) findViewById(R.id.tv_title);
		xiaoJiaNoteView = (TextView) findViewById(R.id.tv_xiao_jia_bz);
		btnsLayout = (LinearLayout) findViewById(R.id.ll_btns);
		xuJiaButton = (Button) findViewById(R.id.btn_xu_jia);
		xiaoJiaButton = (Button) findViewById(R.id.btn_xiao_jia);
		destroyTimeView = (TextView) findViewById(R.id.tv_destroyTime);
		xuJiaContainer = (LinearLayout) findViewById(R.id.ll_xujia_layout);
		progressContainer = (LinearLayout) findViewById(R.id.ll_progress);
		// 下载相关
		registerDownloadObserver();
	}

	/**
	 * Observes the whole download content tree, including descendants. notifyChange then prompts
	 * an initial onChange, which reads status only if the attachment row is visible by the time it
	 * arrives.
	 */
	private void registerDownloadObserver() {
		downloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());
		downloadManager.setAccessAllDownloads(true);
		observer = new ProgressObserver(new Handler());
		getContentResolver().registerContentObserver(Downloads.CONTENT_URI,
				true, observer);
		getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
	}

	/**
	 * Avatar options use one placeholder icon for loading, empty and failed images. They also set
	 * rounded corners of radius 50 and RGB_565 bitmaps to halve the memory per pixel.
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.shenqing_shenpi_show_layout);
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

	/**
	 * Built with a main-thread Handler, so onChange runs on the UI thread and can safely check the
	 * attachment row's visibility before starting a worker.
	 */
	public class ProgressObserver extends ContentObserver {

		public ProgressObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// fileLayout is null until initAttachmentView runs, and for 请假 requests it never gets
			// bound. Each change starts a new worker thread for the status read.
			if (fileLayout == null) {
				return;
			}
			if (fileLayout.getVisibility() == View.VISIBLE) {
				new Thread(ShenQingShenPiProgressActivity.this).start();
			}
		}

	}

	/**
	 * A total of -1 yields 0. Otherwise it uses integer percent, e.g. (100 × 500) / 2000 = 25, and
	 * the multiply is done in long to avoid int overflow on large files.
	 */
	public int computePercent(long totalBytes, long downloadBytes) {
		if (totalBytes == -1) {
			return 0;
		}
		return (int) ((100 * downloadBytes) / totalBytes);
	}

	@Override
	public void run() {
		updateDownloadStatus(fileVo);
	}

	/**
	 * Shares the activity lock with handleFileAction, so a status read and a click never
	 * interleave on fileVo. Rows are matched on the full URI, which is the server base prefix plus
	 * the attachment path.
	 */
	private synchronized void updateDownloadStatus(FileVo fileVo) {
		Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null,
				"uri = ?",
				new String[] { "http://www.app.example/oa" + fileVo.getUrl() }, null);
		int count = cursor.getCount();
		LogUtils.debug(logTag, count);
		// 获取当前的下载流程
		try {
			if (cursor.moveToFirst()) {
				long downId = cursor.getLong(cursor
						.getColumnIndexOrThrow("_id"));
				long totalLength = cursor.getLong(cursor
						.getColumnIndexOrThrow("total_bytes"));
				long currentLength = cursor
						.getLong(cursor
								.getColumnIndexOrThrow("current_bytes"));
				int current_state = cursor.getInt(cursor
						.getColumnIndexOrThrow("status"));
				LogUtils.info(logTag, "下载状态:" + current_state);
				int percent = computePercent(totalLength, currentLength);
				fileVo.setDownId(downId);
				fileVo.setDownState(current_state);
				fileVo.setProgress(percent);
				this.fileVo = fileVo;
			} else {
				this.fileVo.setDownId(0);
				this.fileVo.setDownState(0);
				this.fileVo.setProgress(0);
			}
			// Posts the redraw to the UI-thread handler, because this runs on a worker thread. The
			// finally block closes the cursor on every path.
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Labels set here give immediate feedback. The next provider change then redraws the button
	 * from the real status through updateDownloadStatus.
	 */
	private synchronized void handleFileAction() {
		int current_state = fileVo.getDownState();
		switch (current_state) {
		// A finished download opens the local copy when an open intent can be built. Otherwise it
		// restarts the same download id.
		case 8:
		case 200:
			// 检测是否已经下载
			Intent intent = IntentUtils.getOpenFileIntent(DeviceUtils2.getDownloadDir()
					+ fileVo.getName());
			if (intent != null) {
				startActivity(intent);
			} else {
				downloadManager.restartDownload(fileVo.getDownId());
				Toast.makeText(getApplicationContext(), "本地文件不存在，正在重新下载",
						Toast.LENGTH_LONG).show();
				downButton.setText("暂停");
			}
			return;
		case 4:
		case 193:
			downloadManager.resumeDownload(fileVo.getDownId());// 继续下载
			downButton.setText("暂停");
			return;
		case 1:
		case 2:
		case 190:
		case 192:
			downloadManager.pauseDownload(fileVo.getDownId());
			downButton.setText("下载");
			break;
		case 16:
		case 412:
			downloadManager.restartDownload(fileVo.getDownId());
			downButton.setText("暂停");
			break;
		// A fresh start happens only when no download id is known. It deletes any stale local
		// file, queues a request into the app's external "dir" folder, and records the new id with
		// state 1 so the next tap pauses it.
		case 0:
			if (fileVo.getDownId() == 0) {
				File downFile = new File(DeviceUtils2.getDownloadDir()
						+ fileVo.getName());
				if (downFile.exists()) {
					downFile.delete();
				}
				Uri srcUri = Uri.parse("http://www.app.example/oa" + fileVo.getUrl());
				// 创建请求
				DownloadManager.Request request = new DownloadManager.Request(srcUri);
				request.setDestinationInExternalFilesDir(
						BaseApplication.getInstance(), "dir",
						fileVo.getName());
				// 进入下载队列dir
				long id = downloadManager.enqueue(request);
				fileVo.setDownId(id);
				fileVo.setDownState(1);
				fileVo.setProgress(0);
				fileVo.setLocalPath(DeviceUtils2.getDownloadDir()
						+ fileVo.getName());
				downButton.setText("暂停");
			}
			break;
		// Unlisted codes of 400 or more restart the download. Lower unknown codes just show an
		// error toast.
		default:
			if (current_state >= 400) {
				downloadManager.restartDownload(fileVo.getDownId());
				downButton.setText("暂停");
			} else {
				ToastUtils.show(getApplicationContext(), "未知错误");
			}
			break;
		}
	}

	/**
	 * Unregistering the observer stops download changes from spawning status threads for this
	 * destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(observer);
	}

}
