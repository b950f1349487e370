/*
 * Builds a fixed list of status lines once in initLogic and hands them to a plain ArrayAdapter, so
 * the results reflect the moment the screen opened and are not refreshed. Each line is a label
 * plus 正常 or 异常, chosen by state.
 */
package com.ixlevel.work.xxfk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统诊断：检查网络、定位、权限和通知是否正常，逐项显示结果。
 */
public class XxFkMainActivity extends BaseActivity {

	private ListView listView;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_xxfk_main);
	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.lv_diagnose);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		Context context = getApplicationContext();
		List<String> results = new ArrayList<String>();
		results.add("当前版本：V" + DeviceUtils2.getVersionName(context));
		results.add("网络连接：" + state(NetworkUtils.isNetworkAvailable(context)));
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Location counts as on when either the GPS provider or the network provider is enabled; a
		// missing LocationManager counts as off.
		boolean locationOn = locationManager != null
				&& (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		results.add("定位服务：" + state(locationOn));
		results.add("定位权限：" + state(granted(Manifest.permission.ACCESS_FINE_LOCATION)));
		results.add("手机串号权限：" + state(granted(Manifest.permission.READ_PHONE_STATE)));
		results.add("存储权限：" + state(granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		results.add("相机权限：" + state(granted(Manifest.permission.CAMERA)));
		// Reports the app-level notification switch, not any single channel.
		results.add("通知权限：" + state(NotificationManagerCompat.from(context).areNotificationsEnabled()));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results));
	}

	private boolean granted(String permission) {
		// Only checks this app's current grant; it never asks for the permission.
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static String state(boolean ok) {
		return ok ? "正常" : "异常";
	}

	@Override
	public void onClick(View v) {
	}
}
