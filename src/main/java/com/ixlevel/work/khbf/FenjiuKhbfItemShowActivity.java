/*
 * Shows one customer visit record in full. It reads the list entry passed in the "data" extra and
 * fetches the visit detail by its khbfId. fillDetails then makes visible only the sections whose
 * has-flags are non-zero. Clicking a section row opens its own screen in show mode, using ids from
 * the loaded detail. Long-pressing the visit summary offers to copy it to the clipboard.
 */
package com.ixlevel.work.khbf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.adapter.ImageGridAdapter;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.work.khbf.parser.KhbfItemParser;
import com.ixlevel.work.khbf.domain.FenjiuBfjlShowItemVo;
import com.ixlevel.work.khbf.domain.FenjiuKhbfJlListVo;
import com.ixlevel.work.khda.KhbfXlsbMainActivity;
import com.ixlevel.work.sale.OrdersActivity;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 分酒客户拜访记录详情
 */
public class FenjiuKhbfItemShowActivity extends BaseActivity {
	private TextView tvCustomerName, tvCustomerType;
	private LinearLayout llOrder, llXlsb, llCyhd, llJpsb, llChch,
			llJhqk, llPhoto, llBfzj;
	private TextView tvChqk, etChbz,tvJhqk,etJhbz, tvCyhdState;
	private ExpandGridView imgGridView;
	private TextView etContent;
	/**
	 * Entry received from FenjiuKhbfMainActivity.onItemClick; it supplies the customer name and
	 * type shown at the top.
	 */
	private FenjiuKhbfJlListVo jlListVo;
	/**
	 * Detail returned by the server; stays null until the request returns code 1 or -3, and
	 * onClick reads it.
	 */
	private FenjiuBfjlShowItemVo itemVo;

	@Override
	protected void initViews() {
		setContentView(R.layout.fenjiu_khbf_item_show_layout);
	}

	@Override
	public void onClick(View v) {
		// Every branch passes isShow=true so the opened screen displays existing data instead of
		// taking input; the order branch needs orderId, the device and competitor branches need
		// khbfId.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_dd:// 跳转到订单查看界面
			intent = new Intent(context, OrdersActivity.class);
			intent.putExtra("isShow", true);
			intent.putExtra("orderId", itemVo.getOrderId());
			startActivity(intent);
			break;
		case R.id.ll_xlsb: // 显示铺货设备
			intent = new Intent(context, KhbfXlsbMainActivity.class);
			intent.putExtra("isShow", true);
			intent.putExtra("khbfId", itemVo.getKhbfId());
			startActivity(intent);
			break;
		case R.id.ll_jpsb: // 显示竞品设备
			intent = new Intent(context, KHBFJPSBaddActivity.class);
			intent.putExtra("isShow", true);
			intent.putExtra("khbfId", itemVo.getKhbfId());
			startActivity(intent);
			break;
		case R.id.ll_cyhd: // 显示促销活动
			// Row click does nothing when hasHuoDong is empty or parses to 0; any other integer,
			// such as "1", opens the activity screen with its scheme number, note and amount.
			if(TextUtils.isEmpty(itemVo.getHasHuoDong())){
				return;
			}
			boolean hasCyhd = Integer.parseInt(itemVo.getHasHuoDong()) == 0 ? false
					: true;
			if (!hasCyhd) {
				return;
			}
			intent = new Intent(context, KHBFCYHDaddActivity.class);
			intent.putExtra("isShow", true);
			intent.putExtra("hdfabh", itemVo.getHdfabh());
			intent.putExtra("hdfabz", itemVo.getHuoDongBz());
			intent.putExtra("hdje", itemVo.getHuoDongMoney());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void initListeners() {
		// Binds every view used later; loadData and fillDetails rely on these fields being set
		// here first.
		tvCyhdState = (TextView) findViewById(R.id.tv_cyhd_state);
		tvCustomerName = (TextView) findViewById(R.id.tv_khmc);
		tvCustomerType = (TextView) findViewById(R.id.tv_khlx);
		llOrder = (LinearLayout) findViewById(R.id.ll_dd);
		llXlsb = (LinearLayout) findViewById(R.id.ll_xlsb);
		llCyhd = (LinearLayout) findViewById(R.id.ll_cyhd);
		llJpsb = (LinearLayout) findViewById(R.id.ll_jpsb);
		llChch = (LinearLayout) findViewById(R.id.ll_ch);
		llJhqk = (LinearLayout) findViewById(R.id.ll_jh);
		llPhoto = (LinearLayout) findViewById(R.id.ll_pz);
		llBfzj = (LinearLayout) findViewById(R.id.ll_et_bfzj);
		tvChqk = (TextView) findViewById(R.id.tv_chqk);
		etChbz = (TextView) findViewById(R.id.et_chbz);
		tvJhqk = (TextView) findViewById(R.id.tv_jhqk);
		etJhbz = (TextView) findViewById(R.id.et_jhbz);
		imgGridView = (ExpandGridView) findViewById(R.id.img_list_GV);
		etContent = (TextView) findViewById(R.id.et_content);
	}

	@Override
	protected void initLogic() {
		// Null when the launcher passed no "data" extra; the screen then shows a toast and never
		// requests the detail.
		jlListVo = (FenjiuKhbfJlListVo) getIntent().getSerializableExtra(
				"data");
		if (jlListVo == null) {
			ToastUtils.show(getApplicationContext(), "对象未找到！");
			return;
		}
		loadDetail();
	}

	/**
	 * 加载拜访记录详情
	 * 
	 */
	private void loadDetail() {
		// Sends the login name and the record's khbfId; KhbfItemParser turns the reply into a
		// FenjiuBfjlShowItemVo.
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("khbfId", jlListVo.getKhbfId());
		RequestVo requestVo = new RequestVo(
				getString(R.string.get_fenjiu_khbf_item_by_id), params,
				new KhbfItemParser());
		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object object, int resultCode) {
				// 解析数据
				FenjiuBfjlShowItemVo vo = (FenjiuBfjlShowItemVo) object;
				onDataLoaded(vo, resultCode);
			}

			// 处理获得的拜访详情数据
			private void onDataLoaded(final FenjiuBfjlShowItemVo vo, int resultCode) {
				switch (resultCode) {
				case 1: // 请求成功
				// Code -3 is handled exactly like success, so its payload is also stored and
				// displayed.
				case -3:
					itemVo = vo;
					fillDetails(itemVo);
					dismissProgressDialog();
					break;
				case -2: // 数据加载失败
					ToastUtils.show(getApplicationContext(), "加载数据失败！");
					dismissProgressDialog();
					break;
				// Any code other than 1, -3, -2 or -4 matches no case, so nothing is stored or
				// shown and the progress dialog stays open.
				case -4: // 未注册
					ToastUtils.show(getApplicationContext(), "您的手机号码未注册！你是咋进来的？");
					dismissProgressDialog();
					break;
				}
			}

		}, true, "正在加载数据...");
	}

	// 填充详情信息
	private void fillDetails(FenjiuBfjlShowItemVo vo) {
		// A null detail leaves every section as the layout defines it; fillDetails never hides a
		// row, it only reveals rows.
		if(vo == null){
			return;
		}
		tvCustomerName.setText(jlListVo.getKhmc()+"");
		// Entries built by FenjiuKhbfMainActivity never set khlxmc, so on that path the type text
		// is cleared to "".
		String khlx = jlListVo.getKhlxmc();
		if(TextUtils.isEmpty(khlx)){
			tvCustomerType.setText("");
		}else {
			tvCustomerType.setText(jlListVo.getKhlxmc()+"");
		}
		// 处理设备铺货
		if (vo.getHasXlsb() != 0)
			llXlsb.setVisibility(View.VISIBLE);
		// 处理竞品设备
		if (vo.getHasJpqk() != 0)
			llJpsb.setVisibility(View.VISIBLE);
		// 处理订单信息
		if (vo.getHasDdtj() != 0)
			llOrder.setVisibility(View.VISIBLE);
		// 处理促销活动
		if (vo.getHasCyhd() != 0){
			// Empty hasHuoDong and "0" both show "无"; any other integer shows "有". The click
			// handler in onClick uses the same test.
			llCyhd.setVisibility(View.VISIBLE);
			//有无活动：空 无   0 无     1 有  
			if(TextUtils.isEmpty(vo.getHasHuoDong())){
				tvCyhdState.setText("无");
				tvCyhdState.setVisibility(View.VISIBLE);
			}else {
				boolean hasCyhd = Integer.parseInt(vo.getHasHuoDong()) == 0 ? false
						: true;
				if(hasCyhd){
					tvCyhdState.setText("有");
					tvCyhdState.setVisibility(View.VISIBLE);
				}else {
					tvCyhdState.setText("无");
					tvCyhdState.setVisibility(View.VISIBLE);
				}
			}
		}
		// 处理窜货情况
		if (vo.getHasChqk() != 0) {
			// Empty hasCuanHuo displays "无窜货" just like "0"; only a non-zero integer shows "有窜货".
			// The note line is hidden when the note is empty.
			llChch.setVisibility(View.VISIBLE);
			//有无窜货:空不确定 0 无窜货  1 有窜货
			if(!TextUtils.isEmpty(vo.getHasCuanHuo())){
				boolean hasCuanhuo = Integer.parseInt(vo.getHasCuanHuo()) == 0 ? false
						: true;
				if(hasCuanhuo){
					tvChqk.setText("有窜货");
				}else {
					tvChqk.setText("无窜货");
				}
			}else {
				tvChqk.setText("无窜货");
			}
			String cuanHuoBz = vo.getCuanHuoBz();
			if(TextUtils.isEmpty(cuanHuoBz)){
				etChbz.setVisibility(View.GONE);
			}else {
				etChbz.setVisibility(View.VISIBLE);
				etChbz.setText(cuanHuoBz+"");
			}
		}
		// 处理假货情况
		if (vo.getHasJhqk() != 0) {
			// Same rule as the diversion section: empty or "0" shows "无假货", non-zero shows "有假货",
			// and an empty note hides its line.
			llJhqk.setVisibility(View.VISIBLE);
			//有无假货:空为不确定   0 无假货  1 有假货  
			if(!TextUtils.isEmpty(vo.getHasJiaHuo())){
				boolean hasJiaHuo = Integer.parseInt(vo.getHasJiaHuo()) == 0 ? false
						: true;
				if(hasJiaHuo){
					tvJhqk.setText("有假货");
				}else {
					tvJhqk.setText("无假货");
				}
			}else {
				tvJhqk.setText("无假货");
			}
			String jiaHuoBz = vo.getJiaHuoBz();
			if(TextUtils.isEmpty(jiaHuoBz)){
				etJhbz.setVisibility(View.GONE);
			}else {
				etJhbz.setVisibility(View.VISIBLE);
				etJhbz.setText(jiaHuoBz);
			}
		}
		// 处理拜访照片(添加view)
		if (vo.getHasPhoto() != 0) {
			llPhoto.setVisibility(View.VISIBLE);
			List<ImageVo> imgList = vo.getImgData();
			// The grid gets an adapter only when images exist; with a null or empty list the photo
			// row shows with no images.
			if(imgList != null && !imgList.isEmpty()){
				ImageGridAdapter imageAdapter = new ImageGridAdapter(context,
						imgList);
				imgGridView.setAdapter(imageAdapter);
			}
		}
		if (vo.getHasBfzj() != 0) {
			llBfzj.setVisibility(View.VISIBLE);
			String bfzj = vo.getBfzj();
			etContent.setText(bfzj+"");
		}
	}

	@Override
	protected void loadData() {
		// Only the four navigation rows get this activity as click listener; onClick matches them
		// by view id.
		llXlsb.setOnClickListener(this);
		llJpsb.setOnClickListener(this);
		llOrder.setOnClickListener(this);
		llCyhd.setOnClickListener(this);
		etContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				 showCopyMenu(etContent.getText().toString().trim());//长按复制拜访总结
				// Returning false leaves the long press unconsumed, so the view's own long-click
				// handling still runs after the copy menu opens.
				return false;
			}
		});
	}
	
	/**
	 * 显示长按菜单
	 * 
	 */
	private void showCopyMenu(final String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Only the first entry of R.array.ItemArray (which == 0) acts, copying the text; choosing
		// any other entry just closes the dialog.
		builder.setItems(context.getResources().getStringArray(R.array.ItemArray), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){//复制按钮
					// HONEYCOMB is API 11, so API 12 and above use ClipData, while API 11 and
					// below use the legacy android.text clipboard. The plain-text clip uses the
					// copied text as its label too.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { // api11之后
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(text, text);
						clipboard.setPrimaryClip(clip);
						ToastUtils.show(getApplicationContext(), "复制成功！");
					} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(text);
						ToastUtils.show(getApplicationContext(), "复制成功！");
					}
				}
			}
		});
		builder.show();
	}
}
