package com.ixlevel.work.shenpi;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.shenpi.adapter.ChuChaiListAdapter;
import com.ixlevel.work.shenpi.parser.ChuChaiResponseParser;
import com.ixlevel.work.shenpi.domain.ChuChaiListVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 出差已审批
 * @ClassName: ChuChaiYiShenPiActivity
 */
public class ChuChaiYiShenPiActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private XListView listView;
	private ChuChaiListAdapter adapter;
	private boolean isLoading = false;
	private int page = 0;

	@Override
	protected void initLogic() {
		loadData(true, true);
	}

	private void loadData(final boolean refresh, boolean isPro) {
		final int lastPage = page;
		isLoading = true;
		if(refresh){
			page=0;
		}
		page++;
		RequestParams data = new RequestParams();
		data.put("action", "cc_my_approval_handled");
		data.put("msid", BaseApplication.getInstance().getLoginName());
		data.put("size", 10);
		data.put("page", page);

		RequestVo requestVo = new RequestVo("/Platform/Mobile/Application_Approval.ashx", data, ChuChaiResponseParser.getInstance());
		requestData(requestVo, new DataCallback<ChuChaiListVo>() {

			@Override
			public void processData(ChuChaiListVo paramObject, int resultCode) {
				switch(resultCode){
				// -3 与成功一样处理返回的数据
				case -3:
				case 1:
					if(paramObject != null){
						listView.setPullLoadEnable(paramObject.isHasNext());
						List<ChuChaiListVo.DataBean> dataVos = paramObject.getData();
						if(adapter == null){
							adapter = new ChuChaiListAdapter(context, true, dataVos);
							listView.setAdapter(adapter);
						}else{
							if(refresh){
								adapter.setItems(dataVos);
							}else{
								adapter.addItems(dataVos);
							}
						}
					}
					break;
				case -4:
					page = refresh ? lastPage : page - 1;
					ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册，请注册后使用！");
					break;
				case -2:
					page = refresh ? lastPage : page - 1;
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
					break;
				}
				finishLoading();
			}
		}, isPro, "正在加载数据...");
	}

	protected void finishLoading(){
		dismissProgressDialog();
		isLoading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.formatCurrentTime("MM-dd HH:mm"));
	}

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	@Override
	protected void initListeners() {
		listView = (XListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.yi_shen_pi_layout);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChuChaiListVo.DataBean vo = (ChuChaiListVo.DataBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this.context, ChuChaiDetailActivity.class);
		intent.putExtra("data", vo);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		if (isLoading)return;
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			loadData(true, false);
		}else{
			ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (isLoading)return;
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			loadData(false, false);
		}else{
			ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
		}
	}

	@Override
	public void onClick(View v) {

	}

}
