/*
 * Lets the user build a list of large promotional items with quantities and returns it to the
 * caller. When editing a customer that already has entries, it first requests the item catalogue.
 * A background MatchTask then pairs the customer's saved ids and amounts with catalogue entries
 * before the footer and adapter are built. Otherwise it starts from the list passed in. items and
 * selectedIds are shared state: each add puts the item's id into selectedIds, and
 * DaJianCuXiaoPinAdapter2 releases it through removeCxpid when a row is deleted. Items are picked
 * on a child screen whose result is held in productNameView's tag.
 */
package com.ixlevel.work.khda;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khda.adapter.DaJianCuXiaoPinAdapter2;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinUpLoadDataVo;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.parser.DaJianCuXiaoPinParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登记客户的大件促销品（我品或竞品，由 isJp 决定）及数量，以 DaJianCuXiaoPinUpLoadDataVo 放在 "selData"
 * 中返回。修改客户且已登记过（count > 0）时，从服务器取促销品目录，与客户档案中保存的数据按 id 匹配后列出；
 * 否则列出传入的 "data"。促销品在 SearchDaJianCuXiaoPinActivity 中选择，填写数量后添加，同一促销品不能重复添加。
 */
public class DaJianCuXiaoPinAddActivity extends BaseActivity {

	private TextView titleView;
	private Button addButton;
	private ListView listView;
	private TextView productNameView;
	private EditText countEdit;
	private DaJianCuXiaoPinAdapter2 adapter;

	/**
	 * Decides the title and which saved list, competitor or own, MatchTask reads.
	 */
	private boolean isJp = false;
	private FenJiuKhdaVo khdaVo;
	/** 促销品目录 */
	private List<DaJianCuXiaoPinVo> catalogue;
	/** 已登记的促销品 */
	private List<DaJianCuXiaoPinVo> items;
	/** 已登记的促销品 id，用于排除重复 */
	private Set<String> selectedIds;

	/**
	 * 删除一行后放开该促销品，可再次添加
	 */
	public void removeCxpid(String cxpid) {
		// Called by DaJianCuXiaoPinAdapter2 after it has removed the row from the shared list,
		// which keeps the list and the id set in step.
		selectedIds.remove(cxpid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			if (countEdit == null || productNameView == null) {
				break;// 数据尚未加载完成
			}
			// 已选促销品并填了数量但未点添加的，一并返回
			String count = countEdit.getText().toString().trim();
			Object tag = productNameView.getTag();
			// A pick with a typed quantity counts as one more entry, but only if its id is not
			// already listed. selectedIds is not updated because the screen closes right after.
			if (tag != null && !TextUtils.isEmpty(count)) {
				DaJianCuXiaoPinVo vo = (DaJianCuXiaoPinVo) tag;
				if (!selectedIds.contains(vo.getCxpid())) {
					vo.setNumberString(count);
					items.add(vo);
				}
			}
			DaJianCuXiaoPinUpLoadDataVo uploadVo = new DaJianCuXiaoPinUpLoadDataVo();
			// The whole items list is returned, including any entries restored by MatchTask.
			uploadVo.setList(items);
			setResult(RESULT_OK, new Intent().putExtra("selData", uploadVo));
			exitActivity();
			break;
		case R.id.ll_select_spmc:
			Intent intent = new Intent(context, SearchDaJianCuXiaoPinActivity.class);
			// The current ids are passed so the search screen can leave out items already added.
			intent.putExtra("data", selectedIds.toArray(new String[selectedIds.size()]));
			// Request code 0 is the value onActivityResult checks for.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_addpro:
			addItem();
			break;
		default:
			break;
		}
	}

	private void addItem() {
		String count = countEdit.getText().toString().trim();
		// Checks run in a fixed order: quantity, then selection, then duplicate id. Only the first
		// problem is reported.
		if (TextUtils.isEmpty(count)) {
			ToastUtils.showToast(getApplicationContext(), "数量不能为空！");
			return;
		}
		Object tag = productNameView.getTag();
		if (tag == null) {
			ToastUtils.showToast(getApplicationContext(), "请选择促销品");
			return;
		}
		DaJianCuXiaoPinVo vo = (DaJianCuXiaoPinVo) tag;
		if (selectedIds.contains(vo.getCxpid())) {
			ToastUtils.showToast(getApplicationContext(), "促销品不能重复！");
			return;
		}
		// The quantity is kept as the trimmed text; it is not checked as a number here.
		vo.setNumberString(count);
		items.add(vo);
		selectedIds.add(vo.getCxpid());
		// items is the same list the adapter holds, so notifying it is enough to show the new row.
		adapter.notifyDataSetChanged();
		// Clearing the text and the tag means the next add needs a new pick.
		countEdit.getText().clear();
		productNameView.setText("请选择促销品");
		productNameView.setTag(null);
	}

	@Override
	protected void initLogic() {
		isJp = getIntent().getBooleanExtra("isJp", false);
		titleView.setText(isJp ? "竞品大件促销品" : "我品大件促销品");
		boolean isUpdate = getIntent().getBooleanExtra("update", false);
		int count = getIntent().getIntExtra("count", 0);
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("khda");
		// Only an edit of a customer with saved entries needs the catalogue. count reads as 0 when
		// the extra is absent.
		if (isUpdate && count > 0 && khdaVo != null) {
			loadCatalogue();
		} else {
			DaJianCuXiaoPinUpLoadDataVo data = (DaJianCuXiaoPinUpLoadDataVo) getIntent().getSerializableExtra("data");
			if (data != null && data.getList() != null) {
				// The passed list becomes items itself. Its ids are marked so the same items
				// cannot be added again.
				items = data.getList();
				for (DaJianCuXiaoPinVo vo : items) {
					selectedIds.add(vo.getCxpid());
				}
			}
			// On this path the footer is built at once; the edit path builds it only after
			// matching.
			initAddView();
		}
	}

	private void loadCatalogue() {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.get_da_jian_cu_xiao), params, new DaJianCuXiaoPinParser());
		requestData(requestVo, new DataCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, int code) {
				// Codes 1 and -3 both take the result as the catalogue list. -2 and -4 only show a
				// message.
				switch (code) {
				case 1:
				case -3:
					catalogue = (List<DaJianCuXiaoPinVo>) paramObject;
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					break;
				case -4:
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
					break;
				default:
					break;
				}
				// Matching runs whatever the code. With no catalogue it finds nothing but still
				// builds the footer, so the screen opens with an empty list.
				new MatchTask().execute();
			}
		}, true, "正在加载数据...");
	}

	/**
	 * 按客户档案中保存的顺序，把保存的 id 与数量对应到目录中的促销品
	 */
	private class MatchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (catalogue == null || catalogue.isEmpty()) {
				return null;
			}
			// The catalogue is indexed by id so each saved entry needs only one lookup.
			Map<String, DaJianCuXiaoPinVo> map = new HashMap<String, DaJianCuXiaoPinVo>();
			for (DaJianCuXiaoPinVo vo : catalogue) {
				map.put(vo.getCxpid(), vo);
			}
			List<FenJiuKhdaVo.ProductData> saved = isJp ? khdaVo.getJsonJzfCxptr() : khdaVo.getJsonCxptr();
			if (saved != null) {
				for (FenJiuKhdaVo.ProductData data : saved) {
					DaJianCuXiaoPinVo vo = map.get(data.id);
					// Example: catalogue A, B, C and saved B:3, X:1, B:5 give one row, B with
					// amount 3. X has no catalogue entry, and the second B is a duplicate.
					if (vo != null && !selectedIds.contains(data.id)) {
						// The amount is written onto the catalogue object itself, which then
						// becomes the listed row.
						vo.setNumberString(data.amount);
						items.add(vo);
						selectedIds.add(data.id);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The loading indicator ends only after matching, so the list appears together with
			// its restored rows.
			dismissProgressDialog();
			initAddView();
		}
	}

	/**
	 * 列表下方加上选择促销品、填写数量、添加的一行
	 */
	private void initAddView() {
		// The adapter is created here over the current items, so later adds and deletions work on
		// that same list.
		View footer = getLayoutInflater().inflate(R.layout.da_jian_cu_xiao_pin_add_view, null);
		LinearLayout selectLayout = (LinearLayout) footer.findViewById(R.id.ll_select_spmc);
		((TextView) footer.findViewById(R.id.tv_mc)).setText("促销品名称");
		productNameView = (TextView) footer.findViewById(R.id.tv_spmc);
		countEdit = (EditText) footer.findViewById(R.id.et_qjjhl);
		TextView addProductView = (TextView) footer.findViewById(R.id.tv_addpro);
		productNameView.setText("请选择促销品");
		addProductView.setText("添加促销品");
		selectLayout.setOnClickListener(this);
		addProductView.setOnClickListener(this);
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(footer);
		adapter = new DaJianCuXiaoPinAdapter2(context, items);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or unrelated results are ignored. A missing extra keeps the previous pick.
		if (resultCode != RESULT_OK || requestCode != 0 || data == null) {
			return;
		}
		DaJianCuXiaoPinVo vo = (DaJianCuXiaoPinVo) data.getSerializableExtra("data");
		if (vo != null) {
			productNameView.setText(vo.getName());
			// The tag holds the picked object until it is added or returned.
			productNameView.setTag(vo);
		}
	}

	@Override
	protected void loadData() {
		addButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.tv_title);
		addButton = (Button) findViewById(R.id.btn_add);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.khda_select_da_jian_cu_xiao_pin_layout);
		// Both collections are created together with the layout, because initLogic, removeCxpid
		// and the click handlers use them directly.
		selectedIds = new HashSet<String>();
		items = new ArrayList<DaJianCuXiaoPinVo>();
	}
}
