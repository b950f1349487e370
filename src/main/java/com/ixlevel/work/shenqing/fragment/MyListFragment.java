/*
 * Base of the "my applications" lists: an XListView with pull-to-refresh and load-more, one page
 * per request. In import mode a tapped row goes back to the calling form under "data"; otherwise
 * the subclass opens it. A RESULT_OK from a screen it started for result reloads the list.
 */
package com.ixlevel.work.shenqing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;

import java.io.Serializable;
import java.util.List;

/**
 * T must be Serializable because onItemClick puts the tapped row into the result Intent under
 * "data". Subclasses must set data in showPage, since finishLoading reads it to choose between the
 * list and the empty message.
 */
public abstract class MyListFragment<T extends Serializable> extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	protected XListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyText;

	/**
	 * The rows shown, set by subclasses on the first page and on refresh; null or empty makes
	 * finishLoading show emptyMessage().
	 */
	protected List<T> data;

	/**
	 * The last page asked for, 1-based once loading starts: loadData increments it before building
	 * the request, so it is 0 only before the first load.
	 */
	private int page = 0;
	/**
	 * Set only when a refresh starts and cleared in finishLoading; onRefresh and onLoadMore return
	 * early while it is true.
	 */
	private boolean loading = false;
	private boolean importMode = false;

	/** The request for the given page (1-based). */
	protected abstract RequestVo pageRequest(int page);

	/** Puts a parsed page into the list (sets data and the adapter). */
	protected abstract void showPage(Object result, boolean refresh);

	protected abstract String emptyMessage();

	/** Opens a tapped row outside import mode. */
	protected abstract void openItem(T info);

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.noteice_fragment_listview_layout, null);
	}

	@Override
	protected void findViewByid(View view) {
		listView = (XListView) view.findViewById(R.id.listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_msg);
		emptyText = (TextView) view.findViewById(R.id.tv_msg);
		// Load-more stays off until a subclass's showPage learns from a page that more rows exist.
		listView.setPullLoadEnable(false);
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// ShenQingListFragment.newInstance sets this argument; without it taps open the row
			// instead of returning it.
			importMode = bundle.getBoolean("isImport", false);
		}
		loadData(true, true);
	}

	/**
	 * A refresh resets page to 0, so it asks for page 1. Worked case: after three pages a
	 * load-more saves lastPage 3 and asks for page 4; on code -2 or -4 page goes back to 3, so the
	 * next load-more asks for page 4 again.
	 */
	private void loadData(final boolean refresh, boolean showProgressDialog) {
		final int lastPage = page;
		if (refresh) {
			page = 0;
			loading = true;
		}
		page++;

		getDataFromServer(pageRequest(page), new DataCallback() {

			@Override
			public void processData(Object paramObject, int code) {
				// Codes 1 and -3 both go to showPage, which must therefore accept a null result;
				// the shown subclasses return early on null. Any code other than those listed only
				// ends the loading state.
				switch (code) {
				case 1:
				case -3:
					showPage(paramObject, refresh);
					finishLoading();
					break;
				case -2:
					page = lastPage;
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
					finishLoading();
					break;
				case -4:
					page = lastPage;
					ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册！");
					finishLoading();
					break;
				default:
					finishLoading();
					break;
				}
			}
		}, showProgressDialog, "正在加载数据...");
	}

	/**
	 * Both stopRefresh and stopLoadMore are called because the callback does not record which
	 * gesture started the load.
	 */
	protected void finishLoading() {
		closeProgressDialog();
		if (data == null || data.isEmpty()) {
			emptyText.setText(emptyMessage());
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// Pull gestures load without the progress dialog; only the first load from
			// processLogic shows one.
			loadData(true, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadData(false, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
		}
	}

	/** The result handed back in import mode; "data" is added to it. */
	protected Intent importResult() {
		return new Intent();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A null item, such as a position with no row behind it, is ignored.
		T info = (T) parent.getItemAtPosition(pos);
		if (info == null) {
			return;
		}
		// The result carries whatever importResult() adds plus the row under "data", and the host
		// activity closes with RESULT_OK.
		if (importMode) {
			Intent intent = importResult();
			intent.putExtra("data", info);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			openItem(info);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one subclasses pass to startActivityForResult; the reload goes
		// through onRefresh, so it is skipped while a refresh runs or with no network.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}
}
