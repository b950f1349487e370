/*
 * Lists the visit records of one customer archive, ten per page, with pull-to-refresh and
 * load-more through XListView. loadData requests a page, and its callback either replaces or
 * appends rows through KhbfListAdapter. finishLoading then switches between the list and the
 * empty message and ends the refresh animations. Tapping a row packs the row into a
 * FenjiuKhbfJlListVo and opens FenjiuKhbfItemShowActivity.
 */
package com.ixlevel.work.khbf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khbf.parser.KhbfListParser;
import com.ixlevel.work.khbf.domain.FenjiuDanKhFindVo;
import com.ixlevel.work.khbf.domain.FenjiuKhbfFindServierData;
import com.ixlevel.work.khbf.domain.FenjiuKhbfJlListVo;
import com.ixlevel.work.khda.adapter.KhbfListAdapter;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 分酒客户拜访记录界面（客户拜访记录列表）
 */
public class FenjiuKhbfMainActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private TextView tvMsg;
	private Button btnAdd;
	private XListView listView;
	/**
	 * Customer archive from the "data" extra; its id filters the request and its name is passed on
	 * to the detail screen.
	 */
	private FenJiuKhdaVo khdaVo;
	private KhbfListAdapter adapter;
	/**
	 * Assigned only on the first successful load; finishLoading decides between list and empty
	 * message from this reference.
	 */
	private List<FenjiuDanKhFindVo> dataList;
	/**
	 * Last page requested, 1-based; loadData advances it before sending and restores it on
	 * failure.
	 */
	private int page = 0;
	/**
	 * Set when a request starts and cleared in finishLoading; onRefresh skips while it is true.
	 */
	private boolean loading = false;

	@Override
	protected void initViews() {
		setContentView(R.layout.khbf_find_activity_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// The add button is hidden in initListeners and its click case does nothing.
			break;
		}
	}

	@Override
	protected void initListeners() {
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.listview);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
	}

	@Override
	protected void initLogic() {
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
		if (khdaVo == null) {
			ToastUtils.show(getApplicationContext(), "对象未找到！");
			return;
		}
		loadData(true, true);
	}

	private void loadData(boolean showProgress, final boolean refreshFlag) {
		loading = true;
		final int lastPage = page;
		// 根据加载类型改变加载页数
		if (refreshFlag) {
			// A refresh resets the counter so the increment below requests page 1. For example,
			// after pages 1–3 are loaded, a load-more asks for 4; if that returns -2, page drops
			// back to 3 so the next attempt asks for 4 again.
			page = 0;
		}
		page++;
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("khdaid", khdaVo.getId());
		params.put("page", page);
		params.put("size", 10);
		RequestVo requestVo = new RequestVo(
				getString(R.string.get_fenjiu_khbf_by_id), params,
				new KhbfListParser());
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object object, int resultCode) {
				FenjiuKhbfFindServierData serverData = (FenjiuKhbfFindServierData) object;
				onDataLoaded(serverData, resultCode);
			}

			// 处理获得的加载数据
			private void onDataLoaded(
					final FenjiuKhbfFindServierData serverData, int resultCode) {
				switch (resultCode) {
				case 1: // 请求成功
				case -3:
					// 数据加载完成
					if (serverData != null) {
						// Load-more is offered only while the server reports another page.
						if (serverData.isHasNext()) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						List<FenjiuDanKhFindVo> newData = serverData.getData();
						// 根据请求页面的不同处理不同的数据列表
						if (adapter == null) { // 第一次加载数据
							dataList = newData;						
							adapter = new KhbfListAdapter(context, dataList);
							listView.setAdapter(adapter);
						} else {
							if (refreshFlag) { // 刷新数据
								adapter.setData(newData);
							} else { // 加载更多
								adapter.addData(newData);
							}
						}
					}
					// 显示提示信息
					finishLoading();
					break;
				case -2: // 数据加载失败
					finishLoading();
					ToastUtils.show(getApplicationContext(), "获取数据失败！");
					page = lastPage;
					break;
				case -4: // 未注册
					finishLoading();
					ToastUtils.show(getApplicationContext(), "您的手机未注册！");
					page = lastPage;
					break;
				}
				return;
			}
		}, showProgress, "正在加载数据...");
	}

	/**
	 * 根据数据显示列表或提示信息，并结束刷新
	 * 
	 */
	protected void finishLoading() {
		if (dataList == null || dataList.isEmpty()) {
			listView.setVisibility(View.GONE);
			tvMsg.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			tvMsg.setVisibility(View.GONE);
		}
		dismissProgressDialog();
		// 更新刷新控件
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.format("MM-dd HH:mm"));
		// Clearing the flag here, after every handled result, is what lets onRefresh start another
		// request.
		loading = false;
	}

	@Override
	protected void loadData() {
		btnAdd.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		if (loading)
			return;
		loadData(false, true);
	}

	@Override
	public void onLoadMore() {
		// Unlike onRefresh, this does not check loading before requesting the next page.
		loadData(false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int position,
			long arg3) {
		FenjiuDanKhFindVo findVo = (FenjiuDanKhFindVo) adapter.getItemAtPosition(position);
		Intent intent = new Intent(context, FenjiuKhbfItemShowActivity.class);
		// The detail screen gets visit times, khbfId, warp and the position text with "米"
		// appended, plus the customer name from khdaVo; the customer type is not set.
		FenjiuKhbfJlListVo listVo = new FenjiuKhbfJlListVo();
		listVo.setEndTime(findVo.getEndTime());
		listVo.setKhbfId(findVo.getKhbfId());
		listVo.setKhmc(khdaVo.getName());
		listVo.setStartTime(findVo.getStartTime());
		listVo.setWarp(findVo.getWarp());
		listVo.setWz(findVo.getWz()+"米");
		intent.putExtra("data", listVo);
		startActivity(intent);
	}

}
