/*
 * Shows one price approval request and lets the current user approve it, forward it to another
 * approver or reject it. initViews sets the layout and image options, initListeners looks up the
 * views, loadData wires the click handlers and initLogic reads the request from the Intent. The
 * view lookups must run before initLogic, because it toggles the layouts and then starts
 * loadDetail. loadDetail fetches the full record and bindDetail fills the screen from it. The
 * sign, agree and reject controls route through onClick to multipart POSTs that share the typed
 * opinion and the signature image path, and exitActivity deletes that image before leaving.
 */
package com.ixlevel.work.shenpi;

import android.app.Activity;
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
import com.ixlevel.work.shenpi.domain.JiaGeShenPiListServerInfo;
import com.ixlevel.work.shenqing.ShenQingShenPiSelectContactsActivity;
import com.ixlevel.work.shenqing.parser.JiaGeDetailParser;
import com.ixlevel.work.shenqing.adapter.DetailAdapter;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.domain.JiageShowInfo;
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

public class JiaGeShenPiShowActvity extends BaseActivity {
	/**
	 * Both list adapters, this one and contentAdapter, are created on the first bindDetail and
	 * afterwards only given new data, so each list keeps a single adapter across reloads.
	 */
	private ApprovalStateAdapter stateAdapter;
	private ExpandListView stateListView;// 状态列表

	/**
	 * Read from the Intent extra "data" in initLogic. Its appId keys the detail query and every
	 * submit, its state decides whether the approval controls show, and its head supplies the
	 * avatar path.
	 */
	private JiaGeShenPiListServerInfo.Info info;
	private ImageView avatarView;// 头像
	private TextView nameView;// 姓名
	private TextView deptView;// 部门
	private TextView dateView;// 申请日期

	private TextView customerView;// 客户名称
	private TextView priceTypeView;// 价格类型
	private TextView taxView;// 是否含税
	private TextView paymentView;// 付款方式

	// 列表
	private DetailAdapter contentAdapter;
	private ExpandListView contentListView;
	private TextView gistView;// 宗旨
	private TextView processView;// 审批流程

	// 审批意见内容
	private LinearLayout contentsLayout;
	private EditText opinionEdit;
	/**
	 * Hidden until a signature comes back from the paint screen with a non-empty path.
	 */
	private ImageView imageView;// 签字意见图片
	private TextView signTextView;// 签字意见
	// 签字图片路径与同意对话框选项
	private String imagePath;
	private RadioButton agreeRadio;
	private RadioButton transferRadio;
	private RadioGroup functionGroup;

	/**
	 * Filled only from the contact picker result (request code 101) and sent as "approver" by
	 * submitPassTo.
	 */
	private String approverName;// 转交人用户名

	// 控制按钮显示
	private LinearLayout buttonsLayout;
	private Button agreeButton;
	private Button rejectButton;

	/**
	 * Built in initViews. Both fall back to the same drawable while loading, for an empty URI and
	 * on failure; only the avatar options round the bitmap.
	 */
	private DisplayImageOptions imageOptions, avatarOptions;

	/**
	 * 0 ends the approval through submitPassEnd and 1 forwards it through the contact picker.
	 * showAgreeDialog resets it to 1 on each call, so a choice made in an earlier dialog does not
	 * carry over.
	 */
	private int choice = 1;// 审批类型，默认为转交

	/**
	 * Set in initLogic from the flow type. When true, agreeing submits directly; when false,
	 * agreeing opens the agree-or-forward dialog.
	 */
	private boolean hasFlow = false;// 是否有流程，默认为没有

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_qianziyijian:// 申请签字
			// The screen size is stored in static fields of ShenPiShowActivity before
			// ShenPiPaintActivity opens. Its result returns under request code 100 to
			// onActivityResult.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ShenPiShowActivity.screenWidth = metrics.widthPixels;
			ShenPiShowActivity.screenHeight = metrics.heightPixels;
			startActivityForResult(new Intent(context,
					ShenPiPaintActivity.class), 100);
			break;
		case R.id.btn_tongyi:// 同意、提交审批
			// For example, an empty flow type or "自由流程" leaves hasFlow false and opens the dialog.
			// Any other flow type sends the approval straight to the server.
			if (hasFlow) {// 有流程
				submitAgree();
			} else {// 无流程
				showAgreeDialog();
			}
			break;
		case R.id.btn_bohui:// 驳回
			confirmReject();
			break;
		default:
			break;
		}
	}

	// 提交同意
	private void submitAgree() {
		// An opinion that is blank after trimming, such as "   ", blocks the submission with a
		// toast.
		String opinion = opinionEdit.getText().toString().trim();
		if (TextUtils.isEmpty(opinion)) {
			ToastUtils.showToast(getApplicationContext(), "审批意见不能为空！");
			return;
		}

		// This flow approval uses the keys msid and sqId and posts to the shenqing_shenpi path,
		// while the other submit paths use login and id and post to shenpi_jiage.
		RequestParams params = new RequestParams();
		params.put("action", "price_gdlc_pass");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("sqId", info.appId);
		params.put("offer", opinion);
		params.put("gdlcId", info.getGdlcId());
		// If the signature file cannot be opened, the exception is only logged and the request is
		// still sent without a "file" part.
		if (!TextUtils.isEmpty(imagePath)) {
			try {
				params.put("file", new File(imagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// onStart shows the progress dialog and onFinish dismisses it, so the dialog closes
		// whether the post succeeds or fails.
		NetworkUtils.getClient().post(
				"http://www.oa-server.example/oa" + getString(R.string.shenqing_shenpi),
				params, new AsyncHttpResponseHandler() {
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
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						try {
							// An empty body counts as failure. This path accepts only "success" as
							// the result, while the other three accept "ok"; any other value shows
							// the server's "msg". A missing key or unparsable JSON throws, and the
							// catch below turns that into the generic failure toast.
							String result = new String(data, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.showToast(getApplicationContext(),
										"提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("success".equals(object.getString("result"))) {
								ToastUtils.showToast(getApplicationContext(),
										"审批成功！");
								// RESULT_OK tells the calling screen the request was handled, and
								// exitActivity then removes the signature file.
								setResult(Activity.RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.showToast(getApplicationContext(),
										"" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(getApplicationContext(), "提交失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The status code is appended to the message, so a 500 response shows
						// "提交失败！500".
						ToastUtils.showToast(getApplicationContext(), "提交失败！"
								+ statusCode);
					}
				});
	}

	@Override
	public void exitActivity() {
		deleteImageFile();

		super.exitActivity();
	}

	/**
	 * 删除图片文件
	 */
	private void deleteImageFile() {
		// Does nothing when no signature was made or the file is already gone. The result of
		// delete is not checked.
		if (!TextUtils.isEmpty(imagePath)) {
			File file = new File(imagePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	// 确定驳回
	private void confirmReject() {
		// The opinion is checked before the confirmation dialog appears, and submitReject reads
		// the field again once the user confirms.
		String opinion = opinionEdit.getText().toString().trim();
		if (TextUtils.isEmpty(opinion)) {
			ToastUtils.showToast(getApplicationContext(), "审批意见不能为空！");
			return;
		}

		TextView contentView = new TextView(context);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.setText("确定驳回吗？");
		contentView.setTextSize(20);
		// The listener runs submitReject only when the user confirms in the dialog.
		new MyDialog(context, "提示", contentView,
				new MyDialog.MyDialogListener() {
					@Override
					public void onClickListener() {
						submitReject();
					}
				}).show();
	}

	/**
	 * Sends the opinion under "objection" rather than "offer". It does not check the opinion
	 * itself and relies on confirmReject having done so.
	 */
	protected void submitReject() {
		String opinion = opinionEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("action", "Reject");
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("id", info.appId);
		params.put("objection", opinion);
		if (!TextUtils.isEmpty(imagePath)) {
			try {
				params.put("file", new File(imagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		NetworkUtils.getClient().post(
				"http://www.oa-server.example/oa" + getString(R.string.shenpi_jiage), params,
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
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						try {
							String result = new String(data, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.showToast(getApplicationContext(),
										"提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("ok".equals(object.getString("result"))) {
								ToastUtils.showToast(getApplicationContext(),
										"审批成功！");
								setResult(Activity.RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.showToast(getApplicationContext(),
										"" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(getApplicationContext(), "提交失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showToast(getApplicationContext(), "提交失败！"
								+ statusCode);
					}
				});
	}

	// 同意，结束审批
	private void showAgreeDialog() {
		String opinion = opinionEdit.getText().toString().trim();
		if (TextUtils.isEmpty(opinion)) {
			ToastUtils.showToast(getApplicationContext(), "审批意见不能为空！");
			return;
		}

		choice = 1;
		// The dialog view is inflated anew on each call, and the radio fields are rebound to the
		// new view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.shenpi_tongyi_dialog, null);
		agreeRadio = (RadioButton) view.findViewById(R.id.rb_tongyi);
		transferRadio = (RadioButton) view.findViewById(R.id.rb_zhuanjiao);
		functionGroup = (RadioGroup) view.findViewById(R.id.rg_funtion);
		functionGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_tongyi:// 同意
							choice = 0;
							break;
						case R.id.rb_zhuanjiao:// 转交
							choice = 1;
							break;
						default:
							break;
						}
					}
				});
		new MyDialog(context, "请选择", view, new MyDialog.MyDialogListener() {
			@Override
			public void onClickListener() {
				// Forwarding does not submit here. It opens the contact picker, and the post
				// happens only when onActivityResult receives a username.
				switch (choice) {
				case 0:// 同意
					submitPassEnd();
					break;
				case 1:// 转交
					selectNextApprover();
					break;
				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * Request code 101 routes the picked contact back to onActivityResult.
	 */
	protected void selectNextApprover() {
		startActivityForResult(new Intent(context,
				ShenQingShenPiSelectContactsActivity.class), 101);
	}

	/**
	 * Ends the approval with action "PassEnd". It has no opinion check of its own and is reached
	 * only after the check in showAgreeDialog.
	 */
	protected void submitPassEnd() {
		String opinion = opinionEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("action", "PassEnd");
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("id", info.appId);
		params.put("offer", opinion);
		if (!TextUtils.isEmpty(imagePath)) {
			try {
				params.put("file", new File(imagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		NetworkUtils.getClient().post(
				"http://www.oa-server.example/oa" + getString(R.string.shenpi_jiage), params,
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
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						try {
							String result = new String(data, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.showToast(getApplicationContext(),
										"提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("ok".equals(object.getString("result"))) {
								ToastUtils.showToast(getApplicationContext(),
										"审批成功！");
								setResult(Activity.RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.showToast(getApplicationContext(),
										"" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(getApplicationContext(), "提交失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showToast(getApplicationContext(), "提交失败！"
								+ statusCode);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child result is ignored for both request codes, so imagePath and
		// approverName keep their earlier values.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 100:
			if (data == null)
				return;
			// A new path replaces any earlier signature path, and the preview is shown only when
			// the path is non-empty.
			imagePath = data.getStringExtra("path");
			if (!TextUtils.isEmpty(imagePath)) {
				ImageLoader.getInstance().displayImage(
						"file:///" + imagePath, imageView, imageOptions);
				imageView.setVisibility(View.VISIBLE);
			}
			break;
		case 101:
			if (data == null)
				return;
			// A missing or empty username stops here without submitting.
			approverName = data.getStringExtra("username");
			if (TextUtils.isEmpty(approverName))
				return;
			submitPassTo();
			break;
		default:
			break;
		}

	}

	/**
	 * Forwards the request with action "PassTo". It has the same shape as submitPassEnd, adds the
	 * chosen approver and accepts the same "ok" result.
	 */
	private void submitPassTo() {
		String opinion = opinionEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("action", "PassTo");
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("id", info.appId);
		params.put("offer", opinion);
		params.put("approver", approverName);
		if (!TextUtils.isEmpty(imagePath)) {
			try {
				params.put("file", new File(imagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		NetworkUtils.getClient().post(
				"http://www.oa-server.example/oa" + getString(R.string.shenpi_jiage), params,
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
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						try {
							String result = new String(data, "UTF-8");
							if (TextUtils.isEmpty(result)) {
								ToastUtils.showToast(getApplicationContext(),
										"提交失败！");
								return;
							}
							JSONObject object = new JSONObject(result);
							if ("ok".equals(object.getString("result"))) {
								ToastUtils.showToast(getApplicationContext(),
										"审批成功！");
								setResult(Activity.RESULT_OK);
								exitActivity();
							} else {
								String msg = object.getString("msg");
								ToastUtils.showToast(getApplicationContext(),
										"" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(getApplicationContext(), "提交失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showToast(getApplicationContext(), "提交失败！"
								+ statusCode);
					}
				});
	}

	@Override
	protected void initLogic() {
		// A missing extra shows a toast and exits, and the approval controls and detail load are
		// then skipped.
		info = (JiaGeShenPiListServerInfo.Info) getIntent()
				.getSerializableExtra("data");
		if (info == null) {
			ToastUtils.showToast(getApplicationContext(), "对象未找到！");
			exitActivity();
		} else {
			// 未处理的显示控制按钮，否则不显示
			if ("untreated".equals(info.state)) {
				// Only the exact state "untreated" shows the opinion area and buttons. A null
				// state or any other state hides them, because equals is called on the literal.
				contentsLayout.setVisibility(View.VISIBLE);// 显示审批意见内容
				buttonsLayout.setVisibility(View.VISIBLE);// 显示审批按钮
			} else {
				contentsLayout.setVisibility(View.GONE);// 隐藏审批意见内容
				buttonsLayout.setVisibility(View.GONE);// 隐藏审批按钮
			}

			// For example, a flow type of "自由流程" shows "审批流程：自由流程", while any other non-empty type
			// shows the flow name after the same prefix.
			String flowName = info.getGdlcmc();
			String flowType = info.getLclx();
			String flowShow = "审批流程：";
			if (TextUtils.isEmpty(flowType)
					|| flowType.equals("自由流程")) {
				hasFlow = false;
				flowShow += "自由流程";
			} else {
				hasFlow = true;
				flowShow += flowName;
			}
			processView.setText(flowShow);

			loadDetail();
		}
	}

	// 加载详细信息
	private void loadDetail() {
		RequestParams params = new RequestParams();
		params.put("action", "GetSingleDetail");
		params.put("id", info.appId);
		// JiaGeDetailParser turns the response into the object that processData casts to
		// JiageShowInfo.
		requestData(new RequestVo(getString(R.string.shenqing_jiage), params,
				new JiaGeDetailParser()), new DataCallback() {
			@Override
			public void processData(Object obj, int resultCode) {
				onDetailLoaded((JiageShowInfo) obj, resultCode);
			}

			public void onDetailLoaded(JiageShowInfo obj, int resultCode) {
				// Codes 1 and -3 both bind the detail when it is non-null, and -2 also shows a
				// failure toast. Every branch, including unknown codes, dismisses the progress
				// dialog.
				switch (resultCode) {
				case 1:
				case -3:
					if (obj != null)
						bindDetail(obj);
					dismissProgressDialog();
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					dismissProgressDialog();
					break;
				default:
					dismissProgressDialog();
					break;
				}
			}
		}, true, "正在加载数据...");
	}

	private void bindDetail(JiageShowInfo obj) {
		nameView.setText(obj.getProposer() + "");// 申请人
		deptView.setText(obj.getProposerDept() + "");// 申请部门

		// The avatar comes from the list item in the Intent, not from the loaded detail. Its
		// relative path is appended to the server base, and an empty path leaves the view
		// unchanged.
		String avaterImageURL = info.head;
		if (!TextUtils.isEmpty(avaterImageURL)) {
			ImageLoader.getInstance().displayImage(
					"http://www.oa-server.example/oa" + avaterImageURL, avatarView,
					avatarOptions);
		}

		dateView.setText(obj.getTime() + "");// 申请时间

		if (contentAdapter == null) {
			contentAdapter = new DetailAdapter(context, obj.getDetailInfo());
			contentListView.setAdapter(contentAdapter);
		} else {
			contentAdapter.setData(obj.getDetailInfo());
		}

		customerView.setText(obj.getCustomer() + "");// 客户名称
		priceTypeView.setText("价格类型：" + obj.getPriceType());// 价格类型
		taxView.setText("是否含税：" + obj.getIncludeTax());// 是否含税

		// The gist is rendered as HTML, so its markup shows as formatted text.
		gistView.setText(Html.fromHtml(obj.getGist() + ""));// 宗旨

		paymentView.setText("付款方式：" + obj.getPaymentMethod());// 付款方式

		if (stateAdapter == null) {
			stateAdapter = new ApprovalStateAdapter(context, obj.getAprlInfo()
					.getStateInfo());
			stateListView.setAdapter(stateAdapter);
		} else {
			stateAdapter.setStates(obj.getAprlInfo().getStateInfo());
		}
	}

	@Override
	protected void loadData() {
		signTextView.setOnClickListener(this);// 申请签字
		agreeButton.setOnClickListener(this);// 同意
		rejectButton.setOnClickListener(this);// 驳回
	}

	@Override
	protected void initListeners() {
		avatarView = (ImageView) findViewById(R.id.iv_avatar);// 头像
		nameView = (TextView) findViewById(R.id.tv_name);// 姓名
		deptView = (TextView) findViewById(R.id.tv_bm);// 部门
		dateView = (TextView) findViewById(R.id.date_tv);// 申请日期

		customerView = (TextView) findViewById(R.id.tv_khmc);// 客户名称
		priceTypeView = (TextView) findViewById(R.id.tv_jglx);// 价格类型
		taxView = (TextView) findViewById(R.id.tv_hs);// 是否含税
		paymentView = (TextView) findViewById(R.id.tv_fkfs);// 付款方式

		contentListView = (ExpandListView) findViewById(R.id.listview_content);
		gistView = (TextView) findViewById(R.id.tv_zz);// 宗旨
		processView = (TextView) findViewById(R.id.tv_splc);// 审批流程

		contentsLayout = (LinearLayout) findViewById(R.id.ll_contents);// 审批意见内容
		opinionEdit = (EditText) findViewById(R.id.content_et);// 审批意见
		imageView = (ImageView) findViewById(R.id.image);// 签字意见图片
		signTextView = (TextView) findViewById(R.id.btn_qianziyijian);// 申请签字

		buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
		agreeButton = (Button) findViewById(R.id.btn_tongyi);// 同意
		rejectButton = (Button) findViewById(R.id.btn_bohui);// 驳回

		stateListView = (ExpandListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.jiage_shenpi_show_layout);

		// Avatars use rounded corners of radius 50, exact scaling and RGB_565 bitmaps, with
		// caching in memory and on disk.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noteice_icon)
				.showImageForEmptyUri(R.drawable.noteice_icon)
				.showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noteice_icon)
				.showImageForEmptyUri(R.drawable.noteice_icon)
				.showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation when an opinion was typed or a signature exists. Both ways out go
		// through exitActivity, so the signature file is deleted either way.
		String opinion = opinionEdit.getText().toString().trim();
		boolean flag = !TextUtils.isEmpty(opinion)
				|| !TextUtils.isEmpty(imagePath);
		if (flag) {
			createMessageDialog("提示", "您填写的数据还未提交，确定退出吗?",
					new MyDialog.MyDialogListener() {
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
