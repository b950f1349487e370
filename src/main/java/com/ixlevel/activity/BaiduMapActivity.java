/*
 * Marks one point on a Baidu map and centres the map on it. The coordinates come from the latitude
 * and longitude intent extras. initListeners finds the MapView, and initLogic adds a marker and
 * animates the camera to the point. The resume, pause and destroy lifecycle callbacks are each
 * forwarded to the MapView so it follows the activity's state.
 */
package com.ixlevel.activity;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

/**
 * 查看位置：在地图上标出 latitude、longitude 传来的点（百度坐标 bd09ll）并居中显示。
 */
public class BaiduMapActivity extends BaseActivity {

	private MapView mapView;
	private BaiduMap baiduMap;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_baidu_map);
	}

	@Override
	protected void initListeners() {
		mapView = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		// Missing extras default to 0, so a bare launch marks latitude 0, longitude 0 rather than
		// failing.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		LatLng target = new LatLng(latitude, longitude);
		// baiduMap is only assigned here, so it is null before initLogic has run.
		baiduMap = mapView.getMap();
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.im_map_marker);
		baiduMap.addOverlay(new MarkerOptions().position(target).icon(bitmap));
		// A zoom level of 17.0 gives a close street-level view around the marker; the camera moves
		// there with animation instead of jumping.
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(target);
		builder.zoom(17.0f);
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(builder.build());
		baiduMap.animateMapStatus(update);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView has to be told of each lifecycle change; without these calls it keeps
		// rendering or holding resources after the activity pauses or ends.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
