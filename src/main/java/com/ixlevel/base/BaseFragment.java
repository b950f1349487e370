/*
 * Base fragment. onCreateView inflates through loadViewLayout and passes the root to findViewByid.
 * onViewCreated then calls setListener and processLogic, so views are found before listeners and
 * logic use them. getDataFromServer follows the activity helper's callback codes: 1 with parsed
 * data, -3 for "nodata", -4 for "noexist", -2 for anything else. It keeps its own progress dialog,
 * which no handler closes; the caller uses closeProgressDialog.
 */
package com.ixlevel.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.easeui.R;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {
	private final String TAG = "BaseFragment";
	/**
	 * Built on the hosting activity, so showProgressDialog needs the fragment to be attached.
	 */
	private ProgressDialog progressDialog;// 耗时操作提示框

	protected void showProgressDialog(String msg) {
		if (progressDialog != null && progressDialog.isShowing()) {
			// 如果dialog已经显示，则不再显示避免重复
			progressDialog.setMessage(msg);
		} else {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);// 设置提示信息
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container);
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		View root = loadViewLayout(inflater, container);
		findViewByid(root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 自己获取要执行的逻辑
		setListener();
		processLogic();
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public void getDataFromServer(RequestVo requestVo, final DataCallback callback,
								  final boolean showDialog, final String message) {
		// getBaseActivity casts the host, so the fragment must live in a BaseActivity or a
		// ClassCastException is thrown here.
		boolean b = NetworkUtils.isNetworkAvailable(getBaseActivity());
		if (!b) {
			ToastUtils.showRes(getBaseActivity(),R.string.network_unavailable);
			callback.processData(null, -2);
			return;
		}

		NetworkUtils.getHttpClient().
				get(getActivity(), requestVo.url, requestVo.params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								if (showDialog) {
									showProgressDialog(message);
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

							/*
                             * statusCode:状态码
                             * headers:响应头
                             * responseBody:响应内容
                             */
							@Override
							public void onSuccess(int statusCode, Header[] headers,
												  byte[] responseBody) {
								// After the fragment detaches, getActivity returns null; in that
								// case, or while the host is finishing, no callback is made at
								// all.
								FragmentActivity baseActivity = getActivity();
								if (baseActivity == null
										|| baseActivity.isFinishing()) {
									LogUtils.logInfo(TAG, "界面已经销毁...");
									return;
								}
								try {
									if (responseBody == null) {
										callback.processData(null, -2);
										return;
									}
									String result = new String(responseBody,
											"UTF-8");
									if (!TextUtils.isEmpty(result)) {
										try {
											if (result.equals("fail")) {
												//说明服务端出现异常
												callback.processData(null, -2);
											} else if (result.equals("nodata")) {
												callback.processData(null, -3);
											} else if (result.equals("noexist")) {
												callback.processData(null, -4);
											} else {
												Object obj = requestVo.jsonParser.parseJSON(result);
												callback.processData(obj, 1);
											}
										} catch (Exception e) {
											//JSON解析异常
											callback.processData(null, -2);
										}
									} else {
										callback.processData(null, -2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									//UnsupportedEncodingException异常
									callback.processData(null, -2);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
												  byte[] responseBody, Throwable error) {
								// Every HTTP failure maps to -2; the status code and body are
								// ignored.
								callback.processData(null, -2);
							}
						});
	}

	// 装载View布局
	protected abstract View loadViewLayout(LayoutInflater inflater,
			ViewGroup container);

	// 初始化组件
	protected abstract void findViewByid(View view);

	// 初始化数据
	protected abstract void processLogic();

	// 初始化监听器
	protected abstract void setListener();

}
