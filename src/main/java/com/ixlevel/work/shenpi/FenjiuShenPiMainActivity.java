package com.ixlevel.work.shenpi;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.WorkUnreadCinfigUtils;
import com.ixlevel.work.domain.FeaturesVo;
import com.ixlevel.work.shenqing.adapter.ShenQingListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分酒我的审批的主要入口的界面
 *
 */
public class FenjiuShenPiMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// 我的审批界面的头部部分
	private Button addButton;
	private TextView titleView;

	private ListView listView;
	private ArrayList<HashMap<String, String>> items;
	private ShenQingListAdapter adapter;

	private String[] titles;
	private String[] messages;

	public static FeaturesVo shenPiFeature;

	@Override
	protected void initViews() {
		setContentView(R.layout.fenjiu_shenqing_main_layout);
	}

	@Override
	protected void initListeners() {
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的审批");
	}

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initLogic() {
		showProgressDialog("正在处理数据...");
		if (shenPiFeature == null) {
			List<FeaturesVo> features = BaseApplication.getInstance()
					.getFeatures();
			if (features != null) {
				for (FeaturesVo feature : features) {
					if ("审批".equals(feature.getFeature())) {
						shenPiFeature = feature;
						break;
					}
				}
			}
		}
		if (shenPiFeature == null) {
			dismissProgressDialog();
			return;
		}
		List<FeaturesVo> children = shenPiFeature.getChildren();
		if (children != null) {
			items = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map;
			titles = new String[children.size()];
			messages = new String[children.size()];
			int i = 0;

			WorkUnreadCinfigUtils workUnreadCinfigUtils = WorkUnreadCinfigUtils
					.getInstance(getApplicationContext());
			for (FeaturesVo vo : children) {
				map = new HashMap<String, String>();
				map.put("title", vo.getFeature());

				// 获取请假申请的未读消息数
				if ("请假审批".equals(vo.getFeature())) {
					messages[i] = "审批请假申请";
					int unreadCount = workUnreadCinfigUtils
							.getUnreadCount("push_unread_count_shen_qing_qing_jia");
					map.put("message", "审批请假申请");
					map.put("unread_number", unreadCount + "");
				} else if ("事项审批".equals(vo.getFeature())) {
					messages[i] = "审批事项的申请";
					int unreadCount = workUnreadCinfigUtils
							.getUnreadCount("push_unread_count_shen_qing_shi_xiang");
					map.put("message", "审批事项的申请");
					map.put("unread_number", unreadCount + "");
				} else if ("费用审批".equals(vo.getFeature())) {
					messages[i] = "审批多个费用";
					int unreadCount = workUnreadCinfigUtils
							.getUnreadCount("push_unread_count_shen_qing_fei_yong");
					map.put("message", "审批多个费用");
					map.put("unread_number", unreadCount + "");
				} else if ("货款审批".equals(vo.getFeature())) {
					messages[i] = "审批多个货款";
					int unreadCount = workUnreadCinfigUtils
							.getUnreadCount("push_unread_count_shen_qing_huo_kuan");
					map.put("message", "审批多个货款");
					map.put("unread_number", unreadCount + "");
				} else if ("价格审批".equals(vo.getFeature())) {
					messages[i] = "审批多个价格";
					int unreadCount = workUnreadCinfigUtils
							.getUnreadCount("push_unread_count_shen_qing_jia_ge");
					map.put("message", "审批多个价格");
					map.put("unread_number", unreadCount + "");
				} else if ("出差审批".equals(vo.getFeature())) {
					messages[i] = "审批多个出差";
					int unreadCount = workUnreadCinfigUtils
							.getUnreadCount("push_unread_count_shen_pi_chu_chai");
					map.put("message", "审批多个出差");
					map.put("unread_number", unreadCount + "");
				}
				titles[i] = vo.getFeature();
				items.add(map);
				i++;
			}
		}
		dismissProgressDialog();
		adapter = new ShenQingListAdapter(context, items);
		listView.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> map = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		String title = map.get("title");
		if (title.equals("请假审批")) {
			// 这个界面是审批界面的总界面
			Intent intent = new Intent(this.context,
					FenjiuShenPiListActivity.class).putExtra("type", 0);
			startActivity(intent);

			int qingJiaShenPiCount = WorkUnreadCinfigUtils.getInstance(
					getApplicationContext()).getUnreadCount(
					"push_unread_count_shen_qing_qing_jia");

			// 更新角标
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.clearUnreadKey("push_unread_count_shen_qing_qing_jia");
			// 更新"我的审批"
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.decrementUnreadCount("push_unread_count_shen_pi",
							qingJiaShenPiCount);

			items.get(position).put("unread_number", "0");
			adapter.notifyDataSetChanged();
		} else if (title.equals("事项审批")) {
			Intent intent = new Intent(this.context,
					FenjiuShenPiListActivity.class).putExtra("type", 1);
			startActivity(intent);

			int shiXiangShenPiCount = WorkUnreadCinfigUtils.getInstance(
					getApplicationContext()).getUnreadCount(
					"push_unread_count_shen_qing_shi_xiang");

			// 更新角标
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.clearUnreadKey(
							"push_unread_count_shen_qing_shi_xiang");
			// 更新"我的审批"
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.decrementUnreadCount("push_unread_count_shen_pi",
							shiXiangShenPiCount);

			items.get(position).put("unread_number", "0");
			adapter.notifyDataSetChanged();
		} else if (title.equals("费用审批")) {
			Intent intent = new Intent(this.context,
					FenjiuShenPiListActivity.class).putExtra("type", 2);
			startActivity(intent);

			int feiyongShenPiCount = WorkUnreadCinfigUtils.getInstance(
					getApplicationContext()).getUnreadCount(
					"push_unread_count_shen_qing_fei_yong");

			// 更新角标
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.clearUnreadKey(
							"push_unread_count_shen_qing_fei_yong");
			// 更新"我的审批"
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.decrementUnreadCount("push_unread_count_shen_pi",
							feiyongShenPiCount);
			items.get(position).put("unread_number", "0");
			adapter.notifyDataSetChanged();
		} else if (title.equals("货款审批")) {
			Intent intent = new Intent(this.context,
					FenjiuShenPiListActivity.class).putExtra("type", 3);
			startActivity(intent);

			int huokuanShenPiCount = WorkUnreadCinfigUtils.getInstance(
					getApplicationContext()).getUnreadCount(
					"push_unread_count_shen_qing_huo_kuan");

			// 更新角标
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.clearUnreadKey(
							"push_unread_count_shen_qing_huo_kuan");
			// 更新"我的审批"
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.decrementUnreadCount("push_unread_count_shen_pi",
							huokuanShenPiCount);

			items.get(position).put("unread_number", "0");
			adapter.notifyDataSetChanged();
		} else if (title.equals("价格审批")) {
			Intent intent = new Intent(this.context,
					FenjiuShenPiListActivity.class).putExtra("type", 6);
			startActivity(intent);

			int jiageShenPiCount = WorkUnreadCinfigUtils.getInstance(
					getApplicationContext()).getUnreadCount(
					"push_unread_count_shen_qing_jia_ge");

			// 更新角标
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.clearUnreadKey(
							"push_unread_count_shen_qing_jia_ge");
			// 更新"我的审批"
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.decrementUnreadCount("push_unread_count_shen_pi",
							jiageShenPiCount);

			items.get(position).put("unread_number", "0");
			adapter.notifyDataSetChanged();
		} else if (title.equals("出差审批")) {
			Intent intent = new Intent(this.context,
					FenjiuShenPiListActivity.class).putExtra("type", 4);
			startActivity(intent);

			int chuchaiShenPiCount = WorkUnreadCinfigUtils.getInstance(
					getApplicationContext()).getUnreadCount(
					"push_unread_count_shen_pi_chu_chai");
			// 更新角标
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.clearUnreadKey("push_unread_count_shen_pi_chu_chai");
			// 更新"我的审批"
			WorkUnreadCinfigUtils.getInstance(getApplicationContext())
					.decrementUnreadCount("push_unread_count_shen_pi",
							chuchaiShenPiCount);

			items.get(position).put("unread_number", "0");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {

	}

}
