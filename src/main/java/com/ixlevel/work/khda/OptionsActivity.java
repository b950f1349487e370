/*
 * Lets the user pick a geographic point on a Baidu map and returns it to the caller as "lat" and
 * "lng" extras. A point passed in through the same extras is shown at once; otherwise the device
 * location is requested through LocationService after a short delay. The user can then tap the map
 * to place a draggable marker, drag it, or ask for the current location again. Every path keeps
 * latitude and longitude in step with the marker and the message text, and firstLocate decides
 * whether showLocation also centres and zooms the map.
 */
package com.ixlevel.work.khda;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;
import com.xjh.location.utils.LocationDebugLog;

/**
 * 地理位置选择
 */
public class OptionsActivity extends BaseActivity implements LocationCallback {

	private BaiduMap baiduMap;
	private MapView mapView;
	private TextView msgView;
	private Button sendButton;
	private Button locateButton;
	/**
	 * 是否是第一次定位
	 */
	private boolean firstLocate = true;
	/**
	 * Posts the delayed first display or location request to the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set once the activity has been destroyed.
	 */
	private boolean destroyed;
	/**
	 * 纬度
	 */
	private double latitude;
	/**
	 * 经度
	 */
	private double longitude;
	/**
	 * 定位信息
	 */
	private Location location;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_location_send: // 发送地理位置
			// A point of exactly (0, 0) counts as no point chosen; a point with just one
			// coordinate at zero is still sent.
			if (latitude == 0 && longitude == 0) {
				ToastUtils.showToast(getApplicationContext(), "标注点不能为空！");
				return;
			}
			Intent intent = new Intent().putExtra("lat", latitude).putExtra("lng", longitude);
			setResult(RESULT_OK, intent);
			exitActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void back(View view) {
		exitActivity();
	}

	@Override
	protected void initLogic() {
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
				// 拖动中
				msgView.setText(String.format(getString(R.string.option_msg, marker.getPosition().longitude, marker.getPosition().latitude)));
			}

			public void onMarkerDragEnd(Marker marker) {
				msgView.setText(String.format(getString(R.string.option_msg, marker.getPosition().longitude, marker.getPosition().latitude)));
				// Only the end of a drag updates the stored point; positions during the drag just
				// refresh the text.
				latitude = marker.getPosition().latitude;
				longitude = marker.getPosition().longitude;
			}

			public void onMarkerDragStart(Marker marker) {
				// 拖动开始
				msgView.setText(String.format(getString(R.string.option_msg, marker.getPosition().longitude, marker.getPosition().latitude)));
			}
		});
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(final LatLng point) {
				msgView.setText(String.format(getString(R.string.option_msg, point.longitude, point.latitude)));
				latitude = point.latitude;
				longitude = point.longitude;
				// Tapping replaces any earlier marker, including one from a location fix, with a
				// new draggable marker at the tapped point; the camera is not moved.
				baiduMap.clear();
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
				option.draggable(true);
				option.zIndex(1);
				baiduMap.addOverlay(option);
			}

			public void onMapPoiClick(MapPoi poi) {
			}
		});
		latitude = getIntent().getDoubleExtra("lat", 0);
		longitude = getIntent().getDoubleExtra("lng", 0);
		// Both coordinates must be non-zero to show the passed point; e.g. lat 0 with lng 113.5 is
		// taken as no point and the device location is requested instead.
		if (latitude != 0 && longitude != 0) {
			final LatLng target = new LatLng(latitude, longitude);
			handler.postDelayed(new Runnable() {
				public void run() {
					showLocation(target);
				}
			}, 100);
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					requestLocation();
					LocationDebugLog.log("请求位置...");
				}
			}, 500);
		}
	}

	/**
	 * 显示位置
	 * 
	 * @param target
	 */
	private void showLocation(LatLng target) {
		msgView.setText(String.format(getString(R.string.option_msg, target.longitude, target.latitude)));
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		MarkerOptions option = new MarkerOptions().position(target).icon(bitmap);
		option.draggable(true);
		option.zIndex(1);
		baiduMap.addOverlay(option);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(target);
		// Only the first display centres and zooms to level 17; later calls add a marker without
		// moving the camera until firstLocate is set true again.
		if (firstLocate) {
			firstLocate = false;
			builder.zoom(17.0f);
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(builder.build());
			baiduMap.animateMapStatus(update);
		}
	}

	@Override
	protected void loadData() {
		sendButton.setOnClickListener(this);
		locateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog("正在确定您的位置...");
				LocationService.getInstance(getApplicationContext()).requestLocation(new LocationCallback() {
					@Override
					public void onLocationResult(Location location) {
						if (destroyed) {
							return;
						}
						dismissProgressDialog();
						if (location != null) {
							// A failed fix leaves the previous marker and stored point in place
							// and shows no message.
							baiduMap.clear();
							final LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							// Resetting firstLocate makes showLocation centre and zoom on the new
							// fix as it did the first time.
							firstLocate = true;
							showLocation(target);
						}
					}
				});
			}
		});
	}

	@Override
	protected void initListeners() {
		sendButton = (Button) findViewById(R.id.btn_location_send);
		mapView = (MapView) findViewById(R.id.bmapView);
		msgView = (TextView) findViewById(R.id.option_msg_tv);
		locateButton = (Button) findViewById(R.id.btn_cuur_location);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.options_activity_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is forwarded the activity's resume, pause and destroy calls, as the Baidu
		// map SDK expects.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 定位
	 */
	private void requestLocation() {
		showProgressDialog("正在确定您的位置...");
		// The answer arrives in onLocationResult, because this activity is itself the callback.
		LocationService.getInstance(getApplicationContext()).requestLocation(this);
	}

	@Override
	public void onLocationResult(Location paramLocation) {
		if (destroyed) {
			return;
		}
		dismissProgressDialog();
		// Results are used only while firstLocate is still true, so a fix or a failure arriving
		// after showLocation has already run once is ignored.
		if (paramLocation != null && firstLocate) {
			location = paramLocation;
			baiduMap.clear();
			final LatLng target = new LatLng(paramLocation.getLatitude(), paramLocation.getLongitude());
			latitude = paramLocation.getLatitude();
			longitude = paramLocation.getLongitude();
			handler.postDelayed(new Runnable() {
				public void run() {
					showLocation(target);
				}
			}, 100);
		} else if (firstLocate) {
			ToastUtils.showToast(getApplicationContext(), "获取位置失败，请重试！");
		}
	}
}
