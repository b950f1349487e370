/*
 * Shows one travel request passed in the intent extra "data", loads its approval history from the
 * server, and lets the current approver agree or reject it with a written opinion and an optional
 * signature image. initLogic reads the request, decides whether it follows a fixed workflow or a
 * free flow, fills the text views, shows the input area only for untreated requests, and starts
 * loading the approval history. onClick routes the buttons. The signature button opens a drawing
 * screen under request code 100. The agree button either posts cc_gdlc_pass directly or opens a
 * choice dialog that leads to cc_pass_end or to a contact picker (code 101) followed by
 * cc_pass_to. The reject button confirms, then posts cc_reject. The signature path in filePath is
 * shared by every submission and deleted whenever the screen exits.
 */
package com.ixlevel.work.shenpi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.shenpi.adapter.ProgressAdapter;
import com.ixlevel.work.shenpi.domain.ChuChaiListVo;
import com.ixlevel.work.shenpi.domain.ChuChaiProgressInfo;
import com.ixlevel.work.shenpi.parser.ProgressParser;
import com.ixlevel.work.shenqing.ShenQingShenPiSelectContactsActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Detail and approval screen for a travel request; every submission reads getAppId from item, so
 * item must be non-null before any button can act.
 */
public class ChuChaiDetailActivity extends BaseActivity {

	private ImageView avatarImage;
	private TextView nameText;
	private TextView deptText;
	private TextView dateText;
	private TextView flowText;
	private TextView detailText;
	private LinearLayout contentsLayout;
	private EditText contentEdit;
	private ImageView attachmentImage;
	private TextView signButton;
	private LinearLayout buttonsLayout;
	private Button agreeButton;
	private Button rejectButton;
	private ExpandListView listView;

	/**
	 * Request record taken from the intent; initLogic exits the screen early when it is missing.
	 */
	private ChuChaiListVo.DataBean item;
	private ProgressAdapter progressAdapter;
	/**
	 * Path of the signature image returned under request code 100. Every submission attaches it as
	 * "file", exitActivity deletes it, and a non-empty value triggers the unsaved-data warning on
	 * back press.
	 */
	private String filePath;
	/**
	 * Login chosen in the contact picker (request code 101), sent as nextSprLogin by submitPassTo.
	 */
	private String nextApprover;
	private DisplayImageOptions avatarOptions, attachmentOptions;

	/**同意*/
	private RadioButton agreeRadio,delegateRadio;
	private RadioGroup radioGroup;
	
	/**0:同意并结束,1:转交下一审批人*/
	private int choice = 1;
	/**是否是公用流程,true:公用流程，false:自由流程*/
	private boolean isWorkflow = false;
	@Override
	protected void initViews() {
		setContentView(R.layout.chuchai_shenpi_show_layout);
		// Avatar options: same placeholder for loading, empty URI and failure, cached in memory
		// and on disk, and drawn with rounded corners.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noteice_icon)
				.showImageForEmptyUri(R.drawable.noteice_icon).showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(50)).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Attachment options match the avatar ones except that the bitmap is shown without
		// rounding.
		attachmentOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noteice_icon)
				.showImageForEmptyUri(R.drawable.noteice_icon).showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	protected void initListeners() {
		// View lookups happen here rather than in initViews; loadData and initLogic rely on these
		// fields being assigned first.
		avatarImage = (ImageView) findViewById(R.id.iv_avatar);
		nameText = (TextView) findViewById(R.id.tv_name);
		deptText = (TextView) findViewById(R.id.tv_bm);
		dateText = (TextView) findViewById(R.id.date_tv);
		contentsLayout = (LinearLayout) findViewById(R.id.ll_contents);
		contentEdit = (EditText) findViewById(R.id.content_et);
		attachmentImage = (ImageView) findViewById(R.id.image);
		signButton = (TextView) findViewById(R.id.btn_qianziyijian);
		buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
		agreeButton = (Button) findViewById(R.id.btn_tongyi);
		rejectButton = (Button) findViewById(R.id.btn_bohui);
		listView = (ExpandListView) findViewById(R.id.listview);
		flowText=((TextView) findViewById(R.id.tv_qingjia_shijian));
		detailText=((TextView) findViewById(R.id.tv_bz));
	}
	@Override
	protected void initLogic() {
		item = (ChuChaiListVo.DataBean) getIntent().getSerializableExtra("data");
		// The return after exitActivity stops the rest of initLogic from dereferencing a null
		// item.
		if (item == null) {
			ToastUtils.show(getApplicationContext(), "对象未找到！");
			exitActivity();
			return;
		}
		
		String flowType = item.getLclx();
		String workflowName = item.getGdlcmc();
		// Any non-empty flow type other than "自由流程" counts as a fixed workflow, and the displayed
		// flow label is then replaced by the workflow name. For example, lclx "固定流程" with gdlcmc
		// "出差审批" shows "出差审批". An empty lclx is treated as a free flow.
		if (!TextUtils.isEmpty(flowType) && !flowType.equals("自由流程")) {//是公用流程
			isWorkflow = true;
			flowType = workflowName;
		} else {				//自由流程
			isWorkflow = false;
		}

		nameText.setText(item.getProposer() + "");
		deptText.setText(item.getDept() + "");
		String avatar = item.getHead();
		if (!TextUtils.isEmpty(avatar)) {
			// The stored head value is a path relative to the server base, so it is appended to
			// that base before loading.
			ImageLoader.getInstance().displayImage("http://www.approval-server.example/oa" + avatar, avatarImage, avatarOptions);
		}
		dateText.setText(item.getSendTime() + "");
		String startTime = item.getKssj();
		String endTime = item.getJssj();
		// Each line is a bold label followed by a grey value; the values are concatenated into the
		// HTML as they are, with line breaks between entries.
		flowText.setText(Html.fromHtml("<b>审批流程：</b><font color=\"#666666\">"+flowType+"</font><br/>"+"<b>开始时间：</b><font color=\"#666666\">"+startTime+"</font><br/>"+"<b>结束时间：</b><font color=\"#666666\">"+endTime+"</font>"));
	
		String qiChuHuChaiDiDian=item.getCcdd();
		String zhuYaoXianLu=item.getZylx();
		String jiaoTongGongJu=item.getJtgj();
		// The public-car and lodging flags arrive as strings and are turned into 是/否 by yesNo.
		String shiFouGongChe=yesNo(item.getSfgc());
		String shiFouZhuSu=yesNo(item.getSfzs());
		String chuHuChaiShiYou=item.getCcsy();
		detailText.setText(Html.fromHtml(
				"<b>出差地点：</b><font color=\"#666666\">"+qiChuHuChaiDiDian+"</font><br/>"+
				"<b>主要线路：</b><font color=\"#666666\">"+zhuYaoXianLu+"</font><br/>"
				+"<b>交通工具：</b><font color=\"#666666\">"+jiaoTongGongJu+"</font><br/>"
				+"<b>是否公车：</b><font color=\"#666666\">"+shiFouGongChe+"</font><br/>"
				+"<b>是否住宿：</b><font color=\"#666666\">"+shiFouZhuSu+"</font><br/>"
				+"<b>出差事由：</b><font color=\"#666666\">"+chuHuChaiShiYou+"</font>"
				));
		
		// Only requests in state "untreated" show the opinion box and the agree/reject buttons;
		// any other state is view-only.
		if ("untreated".equals(item.getState())) {
			contentsLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.VISIBLE);
		} else {
			contentsLayout.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.GONE);
		}
		// The approval history is loaded regardless of state, so handled requests still show their
		// progress list.
		loadApprovalState();
	}
	
	/**
	 * Only the exact string "0" maps to 否. Any other value, including "1", an empty string or
	 * null, maps to 是.
	 */
	private String yesNo(String data){
		if("0".equals(data)){
			return "否";
		}
		return "是";
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_qianziyijian:
			// The screen size is written into static fields on ShenPiShowActivity before the
			// drawing screen starts; its path comes back in onActivityResult under code 100.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ShenPiShowActivity.screenWidth = dm.widthPixels;
			ShenPiShowActivity.screenHeight = dm.heightPixels;
			startActivityForResult(new Intent(context, ShenPiPaintActivity.class), 100);

			break;
		case R.id.btn_tongyi:
			if (isWorkflow) {
				submitPass();
			} else {
				showPassDialog();
			}
			break;
		case R.id.btn_bohui:
			showRejectConfirm();

			break;
		default:
			break;
		}
	}

	/**
	 * 提交同意
	 */
	private void submitPass() {
		// The opinion is trimmed, so an opinion made only of whitespace is rejected like an empty
		// one.
		String opinion = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(opinion)) {
			ToastUtils.show(getApplicationContext(), "审批意见不能为空!");
			return;
		}
		RequestParams params = new RequestParams();
		// The fixed-workflow pass sends the opinion as "offer" plus gdlcId, which the free-flow
		// requests do not send.
		params.put("action", "cc_gdlc_pass");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("ccsqId", item.getAppId());
		params.put("offer", opinion);
		params.put("gdlcId", item.getGdlcId());
		// If the signature file is gone, the exception is only printed and the request is still
		// sent without "file".
		if (!TextUtils.isEmpty(filePath)) {
			try {
				params.put("file", new File(filePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		NetworkUtils.getClient().post("http://www.approval-server.example/oa/Platform/Mobile/Application_Approval.ashx", params,
				new AsyncHttpResponseHandler() {

					// onStart shows the progress dialog and onFinish hides it, so the dialog
					// closes after both success and failure callbacks.
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在提交数据...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// The body is decoded as UTF-8. An empty body shows a failure toast. A
							// "result" of "success" sets RESULT_OK and exits, which also deletes
							// the signature. Otherwise the server's "msg" is shown. Malformed JSON
							// or a missing key lands in the catch and shows the generic failure.
							String result = new String(responseBody, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.show(getApplicationContext(), "提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("success".equals(object.getString("result"))) {
								ToastUtils.show(getApplicationContext(), "审批成功！");
								setResult(RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.show(getApplicationContext(), "" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(getApplicationContext(), "提交失败！");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Transport or HTTP failures append the status code to the toast, for
						// example "提交失败！500".
						ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
					}
				});
	}


	@Override
	public void exitActivity() {
		// The signature file is deleted before leaving, covering successful submissions, a missing
		// request and back-press exits alike.
		deleteFilePath();
		super.exitActivity();
	}

	/**
	 * Does nothing when no path is set or the file is already gone; the result of delete is
	 * ignored.
	 */
	private void deleteFilePath() {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private void showRejectConfirm() {
		// The opinion is validated here, before the confirm dialog, because submitReject is only
		// reached through that dialog and does not check it again.
		String opinion = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(opinion)) {
			ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
			return;
		}
		TextView v = new TextView(context);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.setText("确定驳回吗？");
		v.setTextSize(20f);

		new MyDialog(context, "提示", v, new MyDialog.MyDialogListener() {

			@Override
			public void onClickListener() {
				submitReject();
			}
		}).show();
	}

	protected void submitReject() {
		String opinion = contentEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		// Rejection sends the opinion under "objection" instead of "offer" and carries no workflow
		// id.
		params.put("action", "cc_reject");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("ccsqId", item.getAppId());
		params.put("objection", opinion);
		if (!TextUtils.isEmpty(filePath)) {
			try {
				params.put("file", new File(filePath));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		NetworkUtils.getClient().post("http://www.approval-server.example/oa/Platform/Mobile/Application_Approval.ashx", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在提交数据...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.show(getApplicationContext(), "提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("success".equals(object.getString("result"))) {
								ToastUtils.show(getApplicationContext(), "审批成功！");
								setResult(RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.show(getApplicationContext(), "" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(getApplicationContext(), "提交失败！");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
					}
				});
	}

	private void showPassDialog() {
		String opinion = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(opinion)) {
			ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
			return;
		}
		// Reset on every opening so a choice from an earlier dialog does not carry over.
		choice=1;
		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.shenpi_tongyi_dialog,null);
		agreeRadio=(RadioButton)dialogLayout.findViewById(R.id.rb_tongyi);
		delegateRadio=(RadioButton)dialogLayout.findViewById(R.id.rb_zhuanjiao);
		radioGroup=(RadioGroup)dialogLayout.findViewById(R.id.rg_funtion);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_tongyi:
						choice=0;
						break;
					case R.id.rb_zhuanjiao:
						choice=1;
						break;
				}
			}
		});
		new MyDialog(context, "请选择",dialogLayout, new MyDialog.MyDialogListener() {

			@Override
			public void onClickListener() {
				// Choice 0 ends the approval immediately; choice 1 opens the contact picker, and
				// the actual submission waits for its result.
				switch (choice){
					case 0:
						submitPassEnd();
						break;
					case 1:
						selectNextApprover();
						break;
				}
			}
		}).show();
	}

	protected void selectNextApprover() {
		// Result code 101 is handled in onActivityResult, which calls submitPassTo once a login
		// comes back.
		startActivityForResult(new Intent(context, ShenQingShenPiSelectContactsActivity.class), 101);
	}

	protected void submitPassEnd() {
		String opinion = contentEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		// Approves and ends the flow; unlike submitPassTo it sends no next approver.
		params.put("action", "cc_pass_end");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("ccsqId", item.getAppId());
		params.put("offer", opinion);
		if (!TextUtils.isEmpty(filePath)) {
			try {
				params.put("file", new File(filePath));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		NetworkUtils.getClient().post("http://www.approval-server.example/oa/Platform/Mobile/Application_Approval.ashx", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在提交数据...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.show(getApplicationContext(), "提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("success".equals(object.getString("result"))) {
								ToastUtils.show(getApplicationContext(), "审批成功！");
								setResult(RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.show(getApplicationContext(), "" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(getApplicationContext(), "提交失败！");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for both request codes, so an earlier signature path stays
		// in effect.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 100:
			if (data == null) {
				return;
			}
			// A new signature path replaces any earlier one; the preview is shown only when the
			// path is non-empty.
			filePath = data.getStringExtra("path");
			if (!TextUtils.isEmpty(filePath)) {
				// The local file is displayed through the image loader using a file URI built from
				// the path.
				ImageLoader.getInstance().displayImage("file:///" + filePath, attachmentImage, attachmentOptions);
				attachmentImage.setVisibility(View.VISIBLE);
			}
			break;
		case 101:
			if (data == null) {
				return;
			}
			String userLogin = data.getStringExtra("username");
			// The login is stored before the empty check; with an empty login nothing is
			// submitted.
			this.nextApprover = userLogin;
			if (TextUtils.isEmpty(userLogin)) {
				return;
			}
			// Picking a contact submits right away, using the opinion already typed in the edit
			// box.
			submitPassTo();
			break;
		default:
			break;
		}
	}

	/**
	 * Same request shape as submitPassEnd plus nextSprLogin, which is taken from the nextApprover
	 * field set in onActivityResult.
	 */
	private void submitPassTo() {
		String opinion = contentEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("action", "cc_pass_to");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("ccsqId", item.getAppId());
		params.put("offer", opinion);
		params.put("nextSprLogin", nextApprover);
		if (!TextUtils.isEmpty(filePath)) {
			try {
				params.put("file", new File(filePath));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		NetworkUtils.getClient().post("http://www.approval-server.example/oa/Platform/Mobile/Application_Approval.ashx", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在提交数据...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.show(getApplicationContext(), "提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("success".equals(object.getString("result"))) {
								ToastUtils.show(getApplicationContext(), "审批成功！");
								setResult(RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.show(getApplicationContext(), "" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(getApplicationContext(), "提交失败！");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
					}
				});
	}

	private void loadApprovalState() {
		RequestParams params = new RequestParams();
		// Asks for the approval history of this request, keyed by the request id and its approver
		// id.
		params.put("action", "cc_approval_state_data");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("ccsqId", item.getAppId());
		params.put("sprId", item.getApprover());
		// Relative path and ProgressParser go to the base class's requestData together with a
		// loading message; the callback below dismisses the progress dialog in every branch.
		requestData(new RequestVo("/Platform/Mobile/Application_Approval.ashx", params,
				 ProgressParser.create()), new DataCallback() {

					@Override
					public void processData(Object result, int code) {
						handleResult((ChuChaiProgressInfo) result, code);
					}

					public void handleResult(ChuChaiProgressInfo data, int resultCode) {
						// -2 shows a load-failure toast; -3 and 1 render the history when data is
						// non-null; -1 and any other code only dismiss the dialog.
						switch (resultCode) {
						case -2:
							ToastUtils.show(getApplicationContext(), "获取数据失败！");
							dismissProgressDialog();
							break;

						case -1:
							dismissProgressDialog();
							break;

						case -3:
						case 1:
							if (data != null) {
								showProgress(data);
							}
							dismissProgressDialog();
							break;

						default:
							dismissProgressDialog();
							break;
						}
					}
				}, true, "正在加载数据...");
	}

	private void showProgress(ChuChaiProgressInfo data) {
		// The first result creates the adapter and attaches it to the list; later results only
		// replace its data.
		if (progressAdapter == null) {
			progressAdapter = new ProgressAdapter(context, data.getStateInfo());
			listView.setAdapter(progressAdapter);
		}else {
			progressAdapter.setData(data.getStateInfo());
		}
		
	}
	@Override
	protected void loadData() {
		// Assumes initListeners has already found these views, otherwise these calls hit null
		// fields.
		signButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);

	}
	@Override
	public void onBackPressed() {
		boolean backWaring = false;
		String opinion = contentEdit.getText().toString().trim();
		// Warns when an opinion has been typed or a signature attached. Confirming the warning
		// exits and deletes the signature; with nothing entered the screen exits at once. Both
		// paths use exitActivity instead of the default back handling.
		if (!TextUtils.isEmpty(opinion) || !TextUtils.isEmpty(filePath)) {
			backWaring = true;
		}
		if (backWaring) {
			createMessageDialog("提示", "您填写的数据还未提交，确定退出吗?", new MyDialog.MyDialogListener() {

				@Override
				public void onClickListener() {
					exitActivity();
				}
			}).show();
		} else {
			exitActivity();
		}

	}
}
