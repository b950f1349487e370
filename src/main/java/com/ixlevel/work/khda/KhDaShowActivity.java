/*
 * Shows one customer record and routes taps from it to related screens. The record arrives as a
 * serialized FenJiuKhdaVo in the "data" extra, is replaced by the server's copy when loading
 * succeeds, and is then drawn by showDetailViews. The khdaData field is the state shared by all
 * methods: onClick forwards it or ids taken from it, and onActivityResult and saveShareState write
 * location and share changes back into it and into the local database. View fields are bound in
 * initListeners and must be set before showDetailViews or loadData touch them. currentVisitId is
 * read from KhbfConfigUtils in showDetailViews and checked later in onClick.
 */
package com.ixlevel.work.khda;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlevel.activity.BaiduMapActivity;
import com.ixlevel.activity.ImageDetailActivity;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.khbf.FenjiuKhbfMainActivity;
import com.ixlevel.work.khbf.KhbfStartActivity;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.khda.parser.FenJiuKhdaParser;
import com.ixlevel.work.khda.db.CityDBManager;
import com.ixlevel.work.khda.db.FenJiuKhdaDao;
import com.ixlevel.work.khda.db.KhDaDao;
import com.ixlevel.work.khda.domain.CityVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo.ProID;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo.ProJPID;
import com.ixlevel.work.khda.v2.KhDaListFragment;
import com.ixlevel.work.select_users.SelectUsersMainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**客户档案查看Activity
 * 
 */
public class KhDaShowActivity extends BaseActivity {
	/**客户档案数据 */
	private FenJiuKhdaVo khdaData;
	/**客户档案dao */
	private KhDaDao khdaDao;
	
	/**
	 * Avatar view; it gets an image and a click handler only when the record has a non-empty slt1.
	 */
	private ImageView icon_iv;
	private TextView distanceText;//距离
	private TextView nameText;//名称
	private TextView khlxText;//客户类型
	private TextView phoneText;//联系电话
	private TextView mobilePhoneText;//手机
	private TextView contactText;//联系人
	private TextView addressText;//地址
	private TextView remarkText;//备注
	private Button locationButton; //位置
	private LinearLayout khbfLayout;//客户拜访
	private LinearLayout khbjLayout;//客户标记
	
	private LinearLayout clcpLayout;//材料产品
	private TextView wpClcpCountText;//材料产品数量
	private LinearLayout zxcpLayout;//最新产品
	private TextView zxcpCountText;//最新产品数量
	private LinearLayout jpClcpLayout;//精品产品
	private LinearLayout jpZxcpLayout;//精品最新
	private TextView jpClcpCountText;//精品材料产品数量
	private TextView jpZxcpCountText;//精品最新产品数量
	/**
	 * Filled from getWphwly() in showDetailViews.
	 */
	private TextView wphwlyText; //货物来源
	private TextView khbfText; //客户拜访状态
	private LinearLayout jthwlyLayout; //货物来源布局
	/**
	 * Filled from getWpjtly() in showDetailViews.
	 */
	private TextView jthwlyText; //货物来源
	private TextView cooperativeStateText; //合作状态
	private Button shareButton; // 分享客户
	/**
	 * Tapping this toggles moreLayout between GONE and VISIBLE and swaps this label's text.
	 */
	private TextView moreText;
	private LinearLayout moreLayout;
	
	private LinearLayout daJianLayout;//大券
	private TextView daJianCountText;//大券数量
	private LinearLayout fanLiLayout;//返利
	private TextView fanLiCountText;//返利数量
	private LinearLayout nianXiaoLiangLayout;//年度销量
	private TextView nianXiaoLiangCountText;//年度销量数量
	private LinearLayout jpDaJianLayout;//精品大券
	private TextView jpDaJianCountText;//精品大券数量
	private LinearLayout jpFanLiLayout;//精品返利
	private TextView jpFanLiCountText;//精品返利数量
	private LinearLayout jpNianXiaoLiangLayout;//精品年度销量
	private TextView jpNianXiaoLiangCountText;//精品年度销量数量
	
	/**城市数据DB */
	private CityDBManager cityDbManager;
	/**当前正在拜访的客户id */
	private String currentVisitId;

	/**是否显示客户拜访入口 */
	private boolean khbfVisited = false;
	
	/**
	 * Built in initViews and passed to ImageLoader for the avatar; the same drawable is shown
	 * while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions imageOptions;
	
	/**
	 * One listener for every view registered in loadData, dispatched by view id; most branches
	 * start another screen and pass it khdaData or ids taken from it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_khbf://客户拜访
			Intent jtIntent = new Intent(context,FenjiuKhbfMainActivity.class);
			jtIntent.putExtra("data", khdaData);
			context.startActivity(jtIntent);
			break;
		case R.id.btn_khbj://客户拜见
			// A visit may start when no visit is stored (empty or null id) or when the stored id
			// is this customer's. Example: stored "A", record "B" gives the toast and no screen;
			// stored "A", record "A" opens the start screen. currentVisitId is null until
			// showDetailViews has run, which passes this check.
			if (!TextUtils.isEmpty(currentVisitId)&&!currentVisitId.equals(khdaData.getId())) {
				if (!currentVisitId.equals(khdaData.getId())) {
					ToastUtils.showToast(getApplicationContext(), "请先完成之前拜访客户！");
					return;
				}
			}

			Intent intent = new Intent(context,KhbfStartActivity.class);
			intent.putExtra("data", khdaData);
			startActivity(intent);
			break;
		case R.id.btn_location://查看位置
			// Coordinates count as unmarked only when both are exactly 0. Example: lat 0 and lng
			// 113.2 still open the map.
			if (khdaData.getLatitude() != 0 || khdaData.getLongitude() != 0) {//如果经纬度不为空,则跳转到百度地图,弹出标注固定位置
				startActivity(
						new Intent(context,BaiduMapActivity.class)
						.putExtra("latitude", khdaData.getLatitude())
						.putExtra("longitude", khdaData.getLongitude())
						.putExtra("locationType", "bd09ll")
						);
			}else {//如果经纬度为空,则弹出标注位置对话框
				showMarkLocationDialog();
			}
			break;
		// 分享客户
		case R.id.btn_share:
			// The chosen members come back in onActivityResult under request code 1.
			shareKhda(khdaData);
			break;
		// 精品材料产品
		case R.id.ll_jp_clcp:
			// The four product branches differ only in their extras: type 1 for the 精品 lists and 0
			// for the 无品 lists, otherType 2 for 材料 and 3 for 最新, showType 5 or 4. When the source
			// list is null, no showPids extra is added at all, rather than an empty list.
			Intent intentJpClcp = new Intent(context, KhdaSelectShanpinActivity.class);
			intentJpClcp.putExtra("type", 1);
			intentJpClcp.putExtra("otherType", 2);
			intentJpClcp.putExtra("isShow", true);
			intentJpClcp.putExtra("showType", 5);
			// 精品 entries give their id through getJpId; the 无品 branches below use getPid instead.
			List<ProJPID> data1 = khdaData.getJpclcpData();
			if (data1 != null) {
				ArrayList<String> showPids = new ArrayList<>();
				for (ProJPID pid : data1) {
					showPids.add(pid.getJpId());
				}
				intentJpClcp.putExtra("showPids", showPids);
			}
			startActivity(intentJpClcp);
			break;
			// 精品最新产品
		case R.id.jp_zxcp:
			Intent intentJpZxcp = new Intent(context, KhdaSelectShanpinActivity.class);
			intentJpZxcp.putExtra("type", 1);
			intentJpZxcp.putExtra("otherType", 3);
			intentJpZxcp.putExtra("isShow", true);
			intentJpZxcp.putExtra("showType", 5);
			List<ProJPID> data2 = khdaData.getJpzxcpData();
			if (data2!=null) {
				ArrayList<String> showPids = new ArrayList<>();
				for (ProJPID pid : data2) {
					showPids.add(pid.getJpId());
				}
				intentJpZxcp.putExtra("showPids", showPids);
			}
			startActivity(intentJpZxcp);
			break;
			// 无品材料产品
		case R.id.ll_clcp:
			Intent intentWpClcp = new Intent(context, KhdaSelectShanpinActivity.class);
			intentWpClcp.putExtra("type", 0);
			intentWpClcp.putExtra("otherType", 2);
			intentWpClcp.putExtra("isShow", true);
			intentWpClcp.putExtra("showType", 4);
			List<ProID> data3 = khdaData.getClcpData();
			if (data3 != null) {
				ArrayList<String> showPids = new ArrayList<>();
				for (ProID pid : data3) {
					showPids.add(pid.getPid());
				}
				intentWpClcp.putExtra("showPids", showPids);
			}
			startActivity(intentWpClcp);
			
			break;
			// 无品最新产品
		case R.id.ll_zxcp:
			Intent intentWpZxcp = new Intent(context, KhdaSelectShanpinActivity.class);
			intentWpZxcp.putExtra("type", 0);
			intentWpZxcp.putExtra("otherType", 3);
			intentWpZxcp.putExtra("isShow", true);
			intentWpZxcp.putExtra("showType", 4);
			List<ProID> data4 = khdaData.getZxcpData();
			if (data4 != null) {
				ArrayList<String> showPids = new ArrayList<>();
				for (ProID pid : data4) {
					showPids.add(pid.getPid());
				}
				intentWpZxcp.putExtra("showPids", showPids);
			}
			startActivity(intentWpZxcp);
			break;
			// 精品大券促销品
		case R.id.ll_jp_da_jian_cu_xiao_pin:
			openDaJianCuXiaoPin(true);
			break;
			// 精品返利
		case R.id.ll_jp_fan_li:
			openFanLi(true);
			break;
			// 精品年销量
		case R.id.ll_jp_nian_xiao_liang:
			openNianXiaoLiang(true);
			break;
			// 大券促销品
		case R.id.ll_da_jian_cu_xiao_pin:
			openDaJianCuXiaoPin(false);
			break;
			// 返利
		case R.id.ll_fan_li:
			openFanLi(false);
			break;
			// 年销量
		case R.id.ll_nian_xiao_liang:
			openNianXiaoLiang(false);
			break;
			//更多
		case R.id.tv_more:
			if (moreLayout.getVisibility()==View.GONE) {
				moreLayout.setVisibility(View.VISIBLE);
				moreText.setText("收起更多项");
			}else {
				moreLayout.setVisibility(View.GONE);
				moreText.setText("展开更多项");
			}
			break;

		default:
			break;
		}
		
	}

	/**
	 * 分享客户
	 * @param khdaData
	 */
	private void shareKhda(FenJiuKhdaVo khdaData) {
		// The current share logins go in as "data", alongside the two flags; request code 1 routes
		// the reply to uploadShareMembers.
		Intent intent = new Intent(this, SelectUsersMainActivity.class);
		intent.putExtra("isAll", true);
		intent.putExtra("canSelectMe", false);
		intent.putExtra("data", khdaData.getFxrLogins());
		startActivityForResult(intent, 1);
	}

	/**
	 * 打开年度销量activity
	 * @param isJp
	 */
	private void openNianXiaoLiang(boolean isJp){
		// This helper and the two below have the same shape: they send the whole record plus isJp,
		// which picks the 精品 or plain variant of the target screen.
		Intent intent = new Intent(context, NianXiaoLiangShowActivity.class);
		intent.putExtra("data", khdaData);
		intent.putExtra("isJp", isJp);
		startActivity(intent);
	}

	/**
	 * 打开返利activity
	 * @param isJp
	 */
	private void openFanLi(boolean isJp){
		Intent intent = new Intent(context, FanLiShowActivity.class);
		intent.putExtra("data", khdaData);
		intent.putExtra("isJp", isJp);
		startActivity(intent);
	}

	/**
	 * 打开大券促销品activity
	 * @param isJp
	 */
	private void openDaJianCuXiaoPin(boolean isJp){
		Intent intent = new Intent(context, DaJianCuXiaoPinShowActivity.class);
		intent.putExtra("isJp", isJp);
		intent.putExtra("data", khdaData);
		startActivity(intent);
	}
	
	/**弹出标注位置对话框 */
	private void showMarkLocationDialog() {
		// The dialog body is built in code; confirming opens the edit screen for this record with
		// type 3.
		TextView msgView = new TextView(context);
		msgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		msgView.setText("是否前去标注此客户？");
		msgView.setTextSize(20.0F);
		MyDialog dialog = new MyDialog(context, "提示", msgView, new MyDialog.MyDialogListener() {
			
			@Override
			public void onClickListener() {
				Intent intent = new Intent(context, KhdaAddOrUpdateActivity.class);
				intent.putExtra("dataVo", khdaData);
				intent.putExtra("type", 3);
				intent.putExtra("isAddOptions", true);
				// Request code 0 makes onActivityResult store the coordinates that the edit screen
				// returns.
				startActivityForResult(intent, 0);
			}

		});
		dialog.show();
	}
	@Override
	public void back(View v) {
		exitActivity();
	}

	@Override
	protected void initLogic() {
		Intent intent = getIntent();
		khdaData = (FenJiuKhdaVo) intent.getSerializableExtra("data");
		// The "hasKhbf" extra is read, but the next line sets the flag to true whatever it held,
		// so showDetailViews always shows the visit entry.
		khbfVisited = intent.getBooleanExtra("hasKhbf", false);

		khbfVisited = true;
		// With no record, no request is sent and the views keep their layout defaults.
		if (khdaData == null) {
			ToastUtils.showToast(getApplicationContext(),"对象未找到！");
			return;
		}
		loadKhdaDetail(khdaData);
	}
	
	/**
	 * 从服务端获取客户档案数据
	 * @param vo
	 */
	private void loadKhdaDetail(FenJiuKhdaVo vo) {
		// The request carries the login and the record id, and the parser turns the reply into a
		// FenJiuKhdaVo. Result code 1 replaces khdaData, keeping the distance the list computed.
		// Code -2 and any other code only show a toast and keep the record passed in.
		RequestParams params = new RequestParams();
		String login = BaseApplication.getInstance().getLoginName();
		params.put("login", login);
		params.put("khdaid", vo.getId());
		RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendOneKhda.aspx", params, FenJiuKhdaParser.getInstance());
		// The callback below is the only caller of showDetailViews in this class.
		this.requestData(requestVo,  new DataCallback() {
			
			@Override
			public void processData(Object paramObject, int resultCode) {
				handleResult((FenJiuKhdaVo) paramObject, resultCode);
			}

			private void handleResult(FenJiuKhdaVo paramObject, int resultCode) {
				switch (resultCode) {
				case -2:
					ToastUtils.showToast(getApplicationContext(),"获取数据失败！FAIL");
					break;
					
				case 1:
					paramObject.setDistance(khdaData.getDistance());
					khdaData = paramObject;
					showDetailViews();
					break;
					
				default:
					ToastUtils.showToast(getApplicationContext(),"获取数据失败！");
					break;
				}
				// Runs after every result code, success or failure.
				dismissProgressDialog();
			}
			
		}, true, "正在加载数据...");
	}

	/**显示数据 */
	private void showDetailViews() {
		// 分享状态隐藏分享按钮
		if (khdaData.getFxzt() == 2) {
			shareButton.setVisibility(View.GONE);
		} else {
			shareButton.setVisibility(View.VISIBLE);
		}
		if (khbfVisited) {
			khbfLayout.setVisibility(View.VISIBLE);
		}else {
			khbfLayout.setVisibility(View.GONE);
		}
		// Null text fields show as empty; khlxmc is passed through unchanged.
		nameText.setText(khdaData.getName()!=null?khdaData.getName():"");
		khlxText.setText(khdaData.getKhlxmc());
		phoneText.setText(khdaData.getPhone()!=null?khdaData.getPhone():"");
		mobilePhoneText.setText(khdaData.getMoble_phone()!=null?khdaData.getMoble_phone():"");
		contactText.setText(khdaData.getContact()!=null?khdaData.getContact():"");
		// Province, city and district names are looked up in the local city database by their
		// codes. Any failed lookup contributes "". The names are joined with no separator in
		// province, city, district order, then the street address follows. Example: "P", "C", "D"
		// and "No.1" give "PCDNo.1".
		cityDbManager = new CityDBManager(this.getApplicationContext());
		CityVo province = cityDbManager.getProvince(khdaData.getProvinceCode());
		CityVo county = cityDbManager.getDistrict(khdaData.getSlaveDistrict());
		CityVo city = cityDbManager.getCity(khdaData.getCityCode());
		StringBuffer sb = new StringBuffer();
		sb.append(province != null ? province.getName() : "")
				.append(city != null ? city.getName() : "")
				.append(county != null ? county.getName() : "")
				.append(khdaData.getAddress());
		addressText.setText(sb);
		remarkText.setText(khdaData.getRemark()!=null?khdaData.getRemark():"");
		// Only the unmarked case changes the label here; otherwise the layout text stays until
		// onActivityResult sets "查看位置".
		if (khdaData.getLatitude() ==0 && khdaData.getLongitude() == 0) {
			locationButton.setText("未标注");
		}
		// Double.MAX_VALUE means the distance is unknown. Otherwise the number is formatted to two
		// decimals inside a colored font tag that Html.fromHtml renders. Example: 1234.567 shows
		// as 距离1234.57米 with the number colored.
		double distance = khdaData.getDistance() ;//距离
		StringBuilder distanceBuilder = new StringBuilder();
		if (distance != Double.MAX_VALUE) {
			distanceBuilder.append("距离");
			distanceBuilder.append("<font color=\"#347fc6\">"+String.format("%.2f", distance)+"</font>");
			distanceBuilder.append("米");
		} else {
			distanceBuilder.append("距离");
			distanceBuilder.append("<font color=\"#347fc6\">"+"未知距离"+"</font>");
			distanceBuilder.append("米");
		}
		distanceText.setText(Html.fromHtml(distanceBuilder.toString()));
		
		// Each count shows the list size, or "0" when the list is null, and is then made visible.
		List<ProID> data3 = khdaData.getClcpData();
		if (data3 != null) {
			wpClcpCountText.setText(data3.size()+"");
		}else {
			wpClcpCountText.setText("0");
		}
		wpClcpCountText.setVisibility(View.VISIBLE);
		List<ProID> data4 = khdaData.getZxcpData();
		if (data4 != null) {
			zxcpCountText.setText(data4.size()+"");
		}else {
			zxcpCountText.setText("0");
		}
		zxcpCountText.setVisibility(View.VISIBLE);
		List<ProJPID> data1 = khdaData.getJpclcpData();
		if (data1 != null) {
			jpClcpCountText.setText(data1.size()+"");
		}else {
			jpClcpCountText.setText("0");
		}
		jpClcpCountText.setVisibility(View.VISIBLE);
		List<ProJPID> data2 = khdaData.getJpzxcpData();
		if (data2!=null) {
			jpZxcpCountText.setText(data2.size()+"");
		}else {
			jpZxcpCountText.setText("0");
		}
		jpZxcpCountText.setVisibility(View.VISIBLE);
		// String concatenation turns a null value into the text "null" here.
		wphwlyText.setText(khdaData.getWphwly() + "");
		jthwlyText.setText(khdaData.getWpjtly()+ "");
		// The visit id is refreshed every time details are drawn; onClick's visit check relies on
		// this value. A matching id relabels the visit entry as 继续拜访.
		currentVisitId = KhbfConfigUtils.getVisitingKhdaId(getApplicationContext());
		if (!TextUtils.isEmpty(khdaData.getId()) && currentVisitId.equals(khdaData.getId())) {
			khbfText.setText("继续拜访");
		}
		String slt1 = khdaData.getSlt1();
		if (!TextUtils.isEmpty(slt1)) {
			// The relative thumbnail path slt1 is appended to the server base URL. A tap opens
			// ImageDetailActivity with the single remote path p1 at index 0.
			ImageLoader.getInstance().displayImage("http://www.oa-server.example/oa"+slt1, icon_iv, imageOptions);
			icon_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> paths = new ArrayList<>();
					paths.add(khdaData.getP1());
					startActivity(new Intent(context, ImageDetailActivity.class)
							.putStringArrayListExtra("imgs", paths)
							.putExtra("isLocal", false)
							.putExtra("extra_image", 0));
				}
			});
		}
		// The default is written into the record itself, so screens that receive khdaData later
		// also see 已合作.
		if (TextUtils.isEmpty(khdaData.getCooperativeState())) {
			khdaData.setCooperativeState("已合作");
		}
		cooperativeStateText.setText(khdaData.getCooperativeState());

		// One raw List variable is reused for all six counts below, each treated as "0" when null.
		List datas = khdaData.getJsonCxptr();
		if (datas == null) {
			daJianCountText.setText("0");
		}else {
			daJianCountText.setText(datas.size() + "");
		}
		daJianCountText.setVisibility(View.VISIBLE);
		datas = khdaData.getJsonProductFanLi();
		if (datas == null) {
			fanLiCountText.setText("0");
		}else {
			fanLiCountText.setText(datas.size() + "");
		}
		fanLiCountText.setVisibility(View.VISIBLE);
		datas = khdaData.getJsonYearSalesVolume();
		if (datas == null) {
			nianXiaoLiangCountText.setText("0");
		}else {
			nianXiaoLiangCountText.setText(datas.size() + "");
		}
		nianXiaoLiangCountText.setVisibility(View.VISIBLE);

		datas = khdaData.getJsonJzfCxptr();
		if (datas == null) {
			jpDaJianCountText.setText("0");
		}else {
			jpDaJianCountText.setText(datas.size() + "");
		}
		jpDaJianCountText.setVisibility(View.VISIBLE);
		datas = khdaData.getJsonJingPinFanLi();
		if (datas == null) {
			jpFanLiCountText.setText("0");
		}else {
			jpFanLiCountText.setText(datas.size() + "");
		}
		jpFanLiCountText.setVisibility(View.VISIBLE);
		datas = khdaData.getJsonJingPinYearSalesVolume();
		if (datas == null) {
			jpNianXiaoLiangCountText.setText("0");
		}else {
			jpNianXiaoLiangCountText.setText(datas.size() + "");
		}
		jpNianXiaoLiangCountText.setVisibility(View.VISIBLE);

	}

	@Override
	protected void loadData() {
		// Every clickable view is registered here, so the fields bound in initListeners must
		// already be set. The avatar gets its own handler in showDetailViews.
		locationButton.setOnClickListener(this);
		khbfLayout.setOnClickListener(this);
		khbjLayout.setOnClickListener(this);
		jpClcpLayout.setOnClickListener(this);
		jpZxcpLayout.setOnClickListener(this);
		clcpLayout.setOnClickListener(this);
		zxcpLayout.setOnClickListener(this);

		daJianLayout.setOnClickListener(this);
		fanLiLayout.setOnClickListener(this);
		nianXiaoLiangLayout.setOnClickListener(this);
		jpDaJianLayout.setOnClickListener(this);
		jpFanLiLayout.setOnClickListener(this);
		jpNianXiaoLiangLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		moreText.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		// Only looks up views by id and stores them in fields; the listeners themselves are
		// attached in loadData.
		icon_iv = (ImageView) findViewById(R.id.iv_avatar);
		khbjLayout = (LinearLayout) findViewById(R.id.btn_khbj);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		nameText = (TextView) findViewById(R.id.khmc_et);
		khlxText = (TextView) findViewById(R.id.khlx_tv_msg);
		phoneText = (TextView) findViewById(R.id.lxdh_et);
		mobilePhoneText = (TextView) findViewById(R.id.sj_et);
		contactText = (TextView) findViewById(R.id.lxr_et);
		addressText = (TextView) findViewById(R.id.addr_et);
		remarkText = (TextView) findViewById(R.id.bz_et);
		locationButton = (Button) findViewById(R.id.btn_location);
		khbfLayout = (LinearLayout) findViewById(R.id.btn_khbf);
		clcpLayout = (LinearLayout) findViewById(R.id.ll_clcp);
		wpClcpCountText = (TextView) findViewById(R.id.tv_wpcl_msg_number);
		zxcpLayout = (LinearLayout) findViewById(R.id.ll_zxcp);
		zxcpCountText = (TextView) findViewById(R.id.tv_wpzx_msg_number);
		jpClcpLayout = (LinearLayout) findViewById(R.id.ll_jp_clcp);
		jpZxcpLayout = (LinearLayout) findViewById(R.id.jp_zxcp);
		jpClcpCountText = (TextView) findViewById(R.id.tv_jpcl_msg_number);
		jpZxcpCountText = (TextView) findViewById(R.id.tv_jpzx_msg_number);
		wphwlyText = (TextView) findViewById(R.id.tv_hwly); 
		khbfText = (TextView) findViewById(R.id.tv_khbf); 
		jthwlyLayout = (LinearLayout) findViewById(R.id.ll_jthwly); 
		jthwlyText = (TextView) findViewById(R.id.tv_jthwly); 
		cooperativeStateText = (TextView) findViewById(R.id.hzzt_et); 
		daJianLayout = (LinearLayout) findViewById(R.id.ll_da_jian_cu_xiao_pin); //大券
		daJianCountText = (TextView) findViewById(R.id.tv_da_jian_cu_xiao_pin_msg_number);
		fanLiLayout = (LinearLayout) findViewById(R.id.ll_fan_li);//返利
		fanLiCountText = (TextView) findViewById(R.id.tv_fan_li_msg_number);
		nianXiaoLiangLayout = (LinearLayout) findViewById(R.id.ll_nian_xiao_liang);//年销量
		nianXiaoLiangCountText = (TextView) findViewById(R.id.tv_nian_xiao_liang_msg_number);
		jpDaJianLayout = (LinearLayout) findViewById(R.id.ll_jp_da_jian_cu_xiao_pin);//精品大券
		jpDaJianCountText = (TextView) findViewById(R.id.tv_jp_da_jian_cu_xiao_pin_msg_number);
		jpFanLiLayout = (LinearLayout) findViewById(R.id.ll_jp_fan_li);//精品返利
		jpFanLiCountText = (TextView) findViewById(R.id.tv_jp_fan_li_msg_number);
		jpNianXiaoLiangLayout = (LinearLayout) findViewById(R.id.ll_jp_nian_xiao_liang);//精品年销量
		jpNianXiaoLiangCountText = (TextView) findViewById(R.id.tv_jp_nian_xiao_liang_msg_number);
		shareButton = (Button) findViewById(R.id.btn_share);
		moreText = (TextView) findViewById(R.id.tv_more); 
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
	}

	@Override
	protected void initViews() {
		// The layout has to be set before initListeners can find its views.
		setContentView(R.layout.khda_show_activity_layout);
		// Images are cached in memory and on disk, drawn with corners of radius 10, scaled EXACTLY
		// and decoded as RGB_565 at 2 bytes per pixel.
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.kc_title_icon)
			.showImageForEmptyUri(R.drawable.kc_title_icon)
			.showImageOnFail(R.drawable.kc_title_icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			if (data != null) {
				double lat = data.getDoubleExtra("lat", 0);
				double lng = data.getDoubleExtra("lng", 0);

				// Stored only when both coordinates are nonzero, which is stricter than the view
				// check in onClick, where either one being nonzero counts. Missing extras default
				// to 0 and are dropped by this check.
				if (lat!=0&&lng!=0) {
					if (khdaDao == null) {
						khdaDao = new KhDaDao(getApplicationContext());
					}
					ContentValues values = new ContentValues();
					values.put("longitude", lng);// 经度
					values.put("latitude", lat);// 纬度
					// The local row is updated by id first, then the in-memory record and the
					// label, so the next location tap opens the map.
					khdaDao.updateById(khdaData.getId(), values);
					khdaData.setLatitude(lat);
					khdaData.setLongitude(lng);
					locationButton.setText("查看位置");
					khdaDao.queryAll();
				}
			}
			break;
		case 1:
			if (data == null) {
				return;
			}
			// The "newmembers" list may be null; uploadShareMembers handles that as an empty
			// share.
			ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("newmembers");
			uploadShareMembers(stringArrayListExtra);
			break;

		default:
			break;
		}
	}

	/**
	 * 上传分享档案结果
	 */
	private void uploadShareMembers(final ArrayList<String> members) {
		showProgressDialog("正在上传数据....");
		RequestParams params = new RequestParams();
		String login = BaseApplication.getInstance().getLoginName();
		params.put("login", login);
		params.put("khdaid", khdaData.getId());
		StringBuilder sb = new StringBuilder();
		// Logins are joined with commas and the trailing one is removed. Example: ["a","b"] gives
		// "a,b"; a null or empty list sends "".
		if (members != null && !members.isEmpty()) {
			for(String s : members) {
				sb.append(s);
				sb.append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		params.put("fxrLogins", sb.toString());
		// The URL is the server base followed by the share_kh string resource.
		String url = "http://www.oa-server.example/oa" + getString(R.string.share_kh);
		NetworkUtils.getClient().post(url, params , new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is read as UTF-8, and only the exact text "success" counts as
					// success; any other text is appended to the failure toast.
					String info = new String(responseBody, "UTF-8");
					if ("success".equals(info)) {
						ToastUtils.showToast(getApplicationContext(), "提交成功！");
						// Static flag that KhDaListFragment reads; it is set again inside
						// saveShareState.
						KhDaListFragment.needRefresh = true;
						saveShareState(members);
					} else {
						ToastUtils.showToast(getApplicationContext(), "分享客户失败！" + info);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The HTTP status code is shown to the user.
				ToastUtils.showToast(getApplicationContext(), "分享客户档案失败！错误代码：" + statusCode);
			}
			
		});
	}
	
	/**
	 * 保存分享状态
	 */
	private void saveShareState(ArrayList<String> members) {
		// A non-empty list stores its logins as a JSON array with fxzt 1. Example: ["a","b"] gives
		// share_user_ids ["a","b"] with share_state 1. A null or empty list stores "" and 0, so
		// sharing with nobody clears the share state.
		khdaData.setFxrLogins(members);
		String users = "";
		int fxzt = 0;
		if (members != null && !members.isEmpty()) {
			users = new Gson().toJson(members);
			fxzt = 1;
		}
		khdaData.setFxzt(fxzt);
		FenJiuKhdaDao dao = FenJiuKhdaDao.getInstance(context);
		ContentValues values = new ContentValues();
		values.put("share_state", fxzt);
		values.put("share_user_ids", users);
		// Written through FenJiuKhdaDao by record id; the location update in onActivityResult uses
		// KhDaDao instead.
		dao.updateById(khdaData.getId(), values);
		KhDaListFragment.needRefresh = true;
	}
	

}
