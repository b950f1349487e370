/*
 * Settings screen fragment: it binds each settings row to one shared click handler, shows chat and
 * attendance-reminder preferences from the ImManager model as pairs of on/off icons, shows the
 * signed-in user's name, department and avatar, and runs logout. onCreateView registers the
 * fragment with LocationService and prepares avatar display options. onActivityCreated looks up
 * views, wires listeners and sets each icon pair from the model, and onClick flips a pair and
 * writes the new value back. A location fix, while a request is pending, becomes an address and a
 * queued logout record.
 */
package com.ixlevel.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.ixlevel.activity.AboutActivity;
import com.ixlevel.activity.CzscActivity;
import com.ixlevel.activity.DownOffBaiduMapActivity;
import com.ixlevel.activity.HelpActivity;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.activity.ShareMainActivity;
import com.ixlevel.alarmClock.Alarm;
import com.ixlevel.alarmClock.Alarms;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.ResetPasswordActivity;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.xxfk.XxFkMainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.utils.LocationParameterUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every row wired with setOnClickListener(this), telling them
 * apart by view id, and as the LocationCallback that LocationService notifies until onDestroy.
 */
public class SettingsFragment extends BaseFragment implements OnClickListener, LocationCallback {
	// 共享
	private LinearLayout shareLayout;
	// 隐私政策
	private LinearLayout privacyLayout;
	// 退出按钮
	private Button logoutButton;
	// 系统诊断
	private LinearLayout diagnoseLayout;
	// 清除缓存
	private LinearLayout clearCacheLayout;
	// 用户详情
	private TextView nameText;
	private TextView deptText;
	private ImageView headImage;
	// 退出登录进度对话框
	private ProgressDialog progressDialog2;
	/**
	 * Filled from BaseApplication the first time refreshUserInfo finds it null, then reused; a
	 * user changed in BaseApplication afterwards is not picked up while this field holds a value.
	 */
	private User currentUser;

	private LinearLayout userLayout;
	private RelativeLayout notificationSwitchLayout;
	private RelativeLayout soundSwitchLayout;
	private RelativeLayout vibrateSwitchLayout;
	private RelativeLayout speakerSwitchLayout;

	/**
	 * Each open/close pair is kept so that exactly one icon is VISIBLE; onClick treats a visible
	 * open icon as "enabled" instead of asking the model again.
	 */
	private ImageView openNotificationIcon;
	private ImageView closeNotificationIcon;
	private ImageView openSoundIcon;
	private ImageView closeSoundIcon;
	private ImageView openVibrateIcon;
	private ImageView closeVibrateIcon;
	private ImageView openSpeakerIcon;
	private ImageView closeSpeakerIcon;

	/**
	 * Shown and hidden together with the sound and vibrate rows, which disappear while
	 * notifications are off.
	 */
	private TextView soundLabel;
	private TextView vibrateLabel;
	// 黑名单列表
	private LinearLayout blackListLayout;
	// 修改密码
	private LinearLayout changePwdLayout;
	// 离线地图下载
	private LinearLayout mapDownLayout;
	// 检查更新
	private LinearLayout checkUpdateLayout;
	// 关于我们
	private LinearLayout aboutLayout;
	// 操作指南
	private LinearLayout helpLayout;
	// 考勤提醒开启图标
	private ImageView openKqtxIcon;
	// 考勤提醒关闭图标
	private ImageView closeKqtxIcon;
	// 打开或关闭记录考勤提醒
	private RelativeLayout kqtxLayout;

	// 当前位置信息
	private BDLocation currentLocation;
	/**
	 * Built in onCreateView and passed to every avatar load in refreshUserInfo.
	 */
	private DisplayImageOptions imageOptions;
	// 定位处理状态
	private boolean locationPending = false;
	// 忽略电池优化
	private LinearLayout batteryOptimizationLayout;

	@Override
	protected void setListener() {

	}

	@Override
	protected void findViewByid(View contentView) {

	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * The listener is registered here but removed in onDestroy, not onDestroyView, so the callback
	 * outlives the view when only the view is torn down. The avatar options show a loading
	 * drawable for pending or empty addresses and a failure drawable on error. They cache in
	 * memory and on disk, honour EXIF orientation, scale to the exact view size and decode as
	 * RGB_565, which uses two bytes per pixel instead of four.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 注册定位回调
		LocationService.getInstance(getActivity()).registerListener(this);
		// 用户头像显示
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.url_image_loading)
				.showImageForEmptyUri(R.drawable.url_image_loading) // resource or
																	// drawable
				.showImageOnFail(R.drawable.url_image_failed) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// attachToRoot is false; the fragment manager adds the returned view to the container
		// itself, and the container only supplies layout parameters.
		return inflater.inflate(R.layout.fragment_conversation_settings, container, false);
	}

	/**
	 * 注销定位回调
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Counterpart of the registration in onCreateView; without it LocationService would keep
		// calling a destroyed fragment.
		LocationService.getInstance(getActivity()).unregisterListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onSaveInstanceState stores isConflict when MainActivity was forcibly logged out; on such
		// a restore every view lookup and listener below is skipped, so none of the rows respond
		// to taps.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		shareLayout = (LinearLayout) getView().findViewById(R.id.ll_share);
		shareLayout.setOnClickListener(this);
		clearCacheLayout = (LinearLayout) getView().findViewById(R.id.ll_clearCache);
		clearCacheLayout.setOnClickListener(this);
		notificationSwitchLayout = (RelativeLayout) getView().findViewById(R.id.rl_switch_notification);
		soundSwitchLayout = (RelativeLayout) getView().findViewById(R.id.rl_switch_sound);
		vibrateSwitchLayout = (RelativeLayout) getView().findViewById(R.id.rl_switch_vibrate);
		speakerSwitchLayout = (RelativeLayout) getView().findViewById(R.id.rl_switch_speaker);
		openNotificationIcon = (ImageView) getView().findViewById(R.id.iv_switch_open_notification);
		closeNotificationIcon = (ImageView) getView().findViewById(R.id.iv_switch_close_notification);
		openSoundIcon = (ImageView) getView().findViewById(R.id.iv_switch_open_sound);
		closeSoundIcon = (ImageView) getView().findViewById(R.id.iv_switch_close_sound);
		openVibrateIcon = (ImageView) getView().findViewById(R.id.iv_switch_open_vibrate);
		closeVibrateIcon = (ImageView) getView().findViewById(R.id.iv_switch_close_vibrate);
		openSpeakerIcon = (ImageView) getView().findViewById(R.id.iv_switch_open_speaker);
		closeSpeakerIcon = (ImageView) getView().findViewById(R.id.iv_switch_close_speaker);
		// 忽略电池优化
		batteryOptimizationLayout = (LinearLayout) getView().findViewById(R.id.ll_dcyh);

		logoutButton = (Button) getView().findViewById(R.id.btn_logout);
		privacyLayout = (LinearLayout) getView().findViewById(R.id.ll_privacy);
		checkUpdateLayout = (LinearLayout) getView().findViewById(R.id.check_update);
		kqtxLayout = (RelativeLayout) getView().findViewById(R.id.rl_kqtx);
		openKqtxIcon = (ImageView) getView().findViewById(R.id.iv_kqtx_open_sound);
		closeKqtxIcon = (ImageView) getView().findViewById(R.id.iv_kqtx_close);
		// 显示当前版本号
		TextView updateText = (TextView) checkUpdateLayout.findViewById(R.id.tv_update);
		// The %s slot receives the version name from DeviceUtils2, placed inside the fixed "check
		// for update" label.
		updateText.setText(String.format("检查更新（当前版本 V%s）", DeviceUtils2.getVersionName(getActivity())));
		aboutLayout = (LinearLayout) getView().findViewById(R.id.ll_about);
		checkUpdateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		// With no stored user id the button keeps the text from the layout.
		if (!TextUtils.isEmpty(BaseApplication.getInstance().getLoginName())) {
			logoutButton.setText(getString(com.hyphenate.easeui.R.string.button_logout));
		}
		soundLabel = (TextView) getView().findViewById(R.id.textview1);
		vibrateLabel = (TextView) getView().findViewById(R.id.textview2);

		blackListLayout = (LinearLayout) getView().findViewById(R.id.ll_black_list);
		diagnoseLayout = (LinearLayout) getView().findViewById(R.id.ll_diagnose);
		helpLayout = (LinearLayout) getView().findViewById(R.id.ll_czsc);
		helpLayout.setOnClickListener(this);

		blackListLayout.setOnClickListener(this);
		notificationSwitchLayout.setOnClickListener(this);
		soundSwitchLayout.setOnClickListener(this);
		vibrateSwitchLayout.setOnClickListener(this);
		speakerSwitchLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		diagnoseLayout.setOnClickListener(this);
		kqtxLayout.setOnClickListener(this);

		// 忽略电池优化
		batteryOptimizationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 忽略电池优化
				requestIgnoreBatteryOptimization(getActivity());
			}
		});

		// When notifications are off, the sound and vibrate rows and their labels are removed from
		// layout (GONE), the same state onClick produces when notifications are switched off.
		// Their icon pairs are still set below so they are correct when the rows reappear.
		if (ImManager.getInstance().getModel().isNotificationEnabled()) {
			openNotificationIcon.setVisibility(View.VISIBLE);
			closeNotificationIcon.setVisibility(View.INVISIBLE);
		} else {
			openNotificationIcon.setVisibility(View.INVISIBLE);
			closeNotificationIcon.setVisibility(View.VISIBLE);
			soundSwitchLayout.setVisibility(View.GONE);
			vibrateSwitchLayout.setVisibility(View.GONE);
			soundLabel.setVisibility(View.GONE);
			vibrateLabel.setVisibility(View.GONE);
		}
		if (ImManager.getInstance().getModel().isSoundEnabled()) {
			openSoundIcon.setVisibility(View.VISIBLE);
			closeSoundIcon.setVisibility(View.INVISIBLE);
		} else {
			openSoundIcon.setVisibility(View.INVISIBLE);
			closeSoundIcon.setVisibility(View.VISIBLE);
		}
		if (ImManager.getInstance().getModel().isVibrateEnabled()) {
			openVibrateIcon.setVisibility(View.VISIBLE);
			closeVibrateIcon.setVisibility(View.INVISIBLE);
		} else {
			openVibrateIcon.setVisibility(View.INVISIBLE);
			closeVibrateIcon.setVisibility(View.VISIBLE);
		}

		if (ImManager.getInstance().getModel().isSpeakerEnabled()) {
			openSpeakerIcon.setVisibility(View.VISIBLE);
			closeSpeakerIcon.setVisibility(View.INVISIBLE);
		} else {
			openSpeakerIcon.setVisibility(View.INVISIBLE);
			closeSpeakerIcon.setVisibility(View.VISIBLE);
		}
		userLayout = (LinearLayout) getView().findViewById(R.id.ll_user);
		userLayout.setOnClickListener(this);
		changePwdLayout = (LinearLayout) getView().findViewById(R.id.ll_change_pwd);
		mapDownLayout = (LinearLayout) getView().findViewById(R.id.ll_map_down);
		changePwdLayout.setOnClickListener(this);
		mapDownLayout.setOnClickListener(this);
		// Only the icons follow the stored flag here; the alarms themselves are changed only when
		// the row is tapped.
		if (ImManager.getInstance().getModel().isAttendanceReminderEnabled()) {
			openKqtxIcon.setVisibility(View.VISIBLE);
			closeKqtxIcon.setVisibility(View.INVISIBLE);
		} else {
			openKqtxIcon.setVisibility(View.INVISIBLE);
			closeKqtxIcon.setVisibility(View.VISIBLE);
		}

		// Looked up only while the field is still null, so an existing reference is kept.
		if (headImage == null) {
			headImage = (ImageView) getView().findViewById(R.id.head_iv);
		}
		if (nameText == null) {
			nameText = (TextView) getView().findViewById(R.id.name_tv);
		}
		if (deptText == null) {
			deptText = (TextView) getView().findViewById(R.id.tv_dept);
		}
		// Must follow the three lookups above, since it writes into those views.
		refreshUserInfo();
		privacyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens CzscActivity with a fixed page address under "url" and its heading under
				// "title".
				Intent privacy = new Intent(getContext(), CzscActivity.class);
				privacy.putExtra("url", "http://www.oa-portal.example/OA/Platform/App/privacy_policy.html");
				privacy.putExtra("title", "隐私政策");
				startActivity(privacy);
			}
		});

	}

	/**
	 * 忽略电池优化
	 */
	@TargetApi(23)
	public void requestIgnoreBatteryOptimization(Activity activity) {
		// The system service is taken from the fragment's context, while the package name comes
		// from the passed activity.
		PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		// isIgnoringBatteryOptimizations and the request action exist only from API 23, so on
		// older systems this method does nothing.
		if (Build.VERSION.SDK_INT >= 23) {
			if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
				ToastUtils.show(getContext(), "已忽略电池优化");
			} else {// 未忽略电池优化
				try {
					Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					// The request screen needs the target as a "package:" URI naming this app.
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					// Without an activity that can handle the intent, startActivity would throw
					// ActivityNotFoundException, so the check skips the call instead; any other
					// exception is swallowed by the empty catch.
					if (intent.resolveActivity(getContext().getPackageManager()) != null) {// 查看是否有能处理该意图的Activity
						activity.startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Called from onActivityCreated and from every onResume. Name and department fall back to an
	 * empty string when null; the + "" only turns the value into a String. The avatar is loaded
	 * only for a non-empty head path, which is appended to a fixed server prefix; for an empty
	 * path the image view is left as it was.
	 */
	private void refreshUserInfo() {
		if (nameText == null || deptText == null || headImage == null) {
			return;
		}
		if (currentUser == null) {
			currentUser = BaseApplication.getInstance().getCurrentUser();
		}
		if (currentUser != null) {
			deptText.setText(currentUser.getF_dept() != null ? currentUser.getF_dept() + "" : "");
			nameText.setText(currentUser.getName() != null ? currentUser.getName() + "" : "");

			// 显示头像图片
			if (!TextUtils.isEmpty(currentUser.getF_Head())) {
				String url = "http://www.oa-portal.example/oa" + currentUser.getF_Head();
				// The full address is stored as the view's tag alongside the loader request.
				headImage.setTag(url);
				ImageLoader.getInstance().displayImage(url, headImage, imageOptions);
			}
		} else {
			// With no user the texts are cleared but the avatar is left unchanged.
			deptText.setText(null);
			nameText.setText(null);
			currentUser = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the refresh on each return to this screen; because currentUser is cached,
		// BaseApplication is asked again only while no user has been found.
		refreshUserInfo();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Switching on R.id values works because they are compile-time constants in an application
		// module.
		switch (id) {
		case R.id.ll_user:
			Intent userShow = new Intent(getActivity(), UserShowActivity.class);
			userShow.putExtra("user_id", BaseApplication.getInstance().getLoginName());
			startActivity(userShow);
			break;
		case R.id.rl_switch_notification:// 开启/关闭消息通知
			// Switching notifications off also removes the sound and vibrate rows and labels;
			// their own flags in the model are left untouched and reappear unchanged when
			// notifications come back on.
			if (openNotificationIcon.getVisibility() == View.VISIBLE) {
				openNotificationIcon.setVisibility(View.INVISIBLE);
				closeNotificationIcon.setVisibility(View.VISIBLE);
				soundSwitchLayout.setVisibility(View.GONE);
				vibrateSwitchLayout.setVisibility(View.GONE);
				soundLabel.setVisibility(View.GONE);
				vibrateLabel.setVisibility(View.GONE);
				ImManager.getInstance().getModel().setNotificationEnabled(false);
			} else {
				openNotificationIcon.setVisibility(View.VISIBLE);
				closeNotificationIcon.setVisibility(View.INVISIBLE);
				soundSwitchLayout.setVisibility(View.VISIBLE);
				vibrateSwitchLayout.setVisibility(View.VISIBLE);
				soundLabel.setVisibility(View.VISIBLE);
				vibrateLabel.setVisibility(View.VISIBLE);
				ImManager.getInstance().getModel().setNotificationEnabled(true);

			}
			break;
		case R.id.rl_switch_sound:// 开启/关闭声音
			if (openSoundIcon.getVisibility() == View.VISIBLE) {
				openSoundIcon.setVisibility(View.INVISIBLE);
				closeSoundIcon.setVisibility(View.VISIBLE);
				ImManager.getInstance().getModel().setSoundEnabled(false);
			} else {
				openSoundIcon.setVisibility(View.VISIBLE);
				closeSoundIcon.setVisibility(View.INVISIBLE);
				ImManager.getInstance().getModel().setSoundEnabled(true);
			}
			break;
		case R.id.rl_switch_vibrate:// 开启/关闭震动
			if (openVibrateIcon.getVisibility() == View.VISIBLE) {
				openVibrateIcon.setVisibility(View.INVISIBLE);
				closeVibrateIcon.setVisibility(View.VISIBLE);
				ImManager.getInstance().getModel().setVibrateEnabled(false);
			} else {
				openVibrateIcon.setVisibility(View.VISIBLE);
				closeVibrateIcon.setVisibility(View.INVISIBLE);
				ImManager.getInstance().getModel().setVibrateEnabled(true);
			}
			break;
		case R.id.rl_switch_speaker:// 开启/关闭扬声器
			if (openSpeakerIcon.getVisibility() == View.VISIBLE) {
				openSpeakerIcon.setVisibility(View.INVISIBLE);
				closeSpeakerIcon.setVisibility(View.VISIBLE);
				ImManager.getInstance().getModel().setSpeakerEnabled(false);
			} else {
				openSpeakerIcon.setVisibility(View.VISIBLE);
				closeSpeakerIcon.setVisibility(View.INVISIBLE);
				ImManager.getInstance().getModel().setSpeakerEnabled(true);
			}
			break;
		// enableAlarms runs on a new thread, so the model flag written right after it is updated
		// before the alarms have actually been changed.
		case R.id.rl_kqtx:// 开启/关闭考勤提醒
			if (openKqtxIcon.getVisibility() == View.VISIBLE) {
				openKqtxIcon.setVisibility(View.INVISIBLE);
				closeKqtxIcon.setVisibility(View.VISIBLE);
				// 关闭闹钟
				enableAlarms(false);
				ImManager.getInstance().getModel().setAttendanceReminderEnabled(false);
			} else {
				openKqtxIcon.setVisibility(View.VISIBLE);
				closeKqtxIcon.setVisibility(View.INVISIBLE);
				// 开启闹钟
				enableAlarms(true);
				ImManager.getInstance().getModel().setAttendanceReminderEnabled(true);
			}
			break;
		case R.id.ll_clearCache:// 清除缓存
			// The toast is shown right after clearCache returns, using the application context.
			KhbfConfigUtils.clearCache(getActivity());
			ToastUtils.show(BaseApplication.getInstance(), "清空成功！");
			break;
		case R.id.ll_share:// 共享
			startActivity(new Intent(getActivity(), ShareMainActivity.class));
			break;
		case R.id.ll_czsc:// 操作指南
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
		case R.id.ll_diagnose:// 系统诊断
			startActivity(new Intent(getActivity(), XxFkMainActivity.class));
			break;
		case R.id.ll_black_list:
			startActivity(new Intent(getActivity(), BlacklistActivity.class));
			break;
		case R.id.btn_logout:
			logout();
			break;
		// The update check is gated on READ_PHONE_STATE: if it is already granted the check runs
		// at once, otherwise a runtime request is made and onPermissionGranted or
		// onPermissionDenied continues from there.
		case R.id.check_update:// 检查更新
			// 检查读写手机状态和更新权限
			if (AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
				getBaseActivity().checkUpdate(true);
			} else {
				AndPermission.with(this).runtime().permission(Manifest.permission.READ_PHONE_STATE).onGranted(this::onPermissionGranted).onDenied(this::onPermissionDenied).start();
			}
			break;
		case R.id.ll_about:// 关于我们
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.ll_change_pwd:
			startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
			break;
		case R.id.ll_map_down:
			// The map download screen is told isbind is false.
			Intent intent = new Intent(getActivity(), DownOffBaiduMapActivity.class);
			intent.putExtra("isbind", false);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Receives the granted permissions but ignores the list; it runs the same check as the
	 * already-granted path in onClick.
	 */
	private void onPermissionGranted(List<String> permissions) {
		getBaseActivity().checkUpdate(true);
	}

	private void onPermissionDenied(List<String> permissions) {
		ToastUtils.show(getContext(), "权限未授权，部分功能将无法使用！建议授权");
	}

	/**
	 * Local login and user data are cleared, and BaseApplication's logout is started without a
	 * callback, before the IM logout begins, so that data is gone whatever the IM server answers.
	 * Both onSuccess and onError end the same way: close the dialog, finish MainActivity and open
	 * the login screen.
	 */
	void logout() {
		final Activity activity = getActivity();
		progressDialog2 = new ProgressDialog(getActivity());
		progressDialog2.setMessage("正在退出登陆..");
		// Only a touch outside is blocked; setCancelable is not changed, so the back key can still
		// dismiss the dialog.
		progressDialog2.setCanceledOnTouchOutside(false);
		progressDialog2.show();
		BaseApplication.getInstance().clearLoginInfo();
		BaseApplication.getInstance().clearUserInfo();
		BaseApplication.getInstance().logout((EMCallBack) null);
		ImManager.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The IM callback is not guaranteed to arrive on the main thread, so dialog and
				// activity work is posted to it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog may already be gone, for example dismissed with the back key.
						if (progressDialog2 != null && progressDialog2.isShowing()) {
							progressDialog2.cancel();
						}
						activity.finish();
						// The activity captured when logout started is the finishing one here,
						// which goToLogin uses as the starting context.
						BaseApplication.getInstance().goToLogin(activity, null);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog2 != null && progressDialog2.isShowing()) {
							progressDialog2.cancel();
						}
						activity.finish();
						BaseApplication.getInstance().goToLogin(activity, null);
					}
				});
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so the flag is part of the state the fragment is restored with;
		// onActivityCreated reads it back.
		if (((MainActivity) getActivity()).forcedLogout) {
			outState.putBoolean("isConflict", true);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 上传登录登出记录
	 *
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param address 位置描述
	 * @deprecated
	 */
	@Deprecated
	private void uploadLoginLog(double longitude, double latitude, String address) {
		// Builds the log body as a string map, turns it into JSON with Gson and inserts it as a
		// row in the UploadVo content provider instead of sending it. leType is always the logout
		// value, and coordinates are stored through string concatenation, so 0 becomes "0.0".
		Map<String, String> map = new HashMap<String, String>();
		map.put("sjhm", BaseApplication.getInstance().getLoginName());
		map.put("leType", "退出");
		// With no stored location the type defaults to gps; only a non-GPS fix gives jz.
		if (currentLocation == null) {
			map.put("dwlx", "gps"); // 定位类型
		} else if (currentLocation.getLocType() == BDLocation.TypeGpsLocation) {
			map.put("dwlx", "gps");
		} else {
			map.put("dwlx", "jz");
		}
		// 添加IMEI号
		map.put("imei", DeviceUtils2.getImei(BaseApplication.getInstance()));
		map.put("longitude", longitude + "");
		map.put("latitude", latitude + "");
		map.put("wz", address);
		// The time is added only when offline; online records carry no logoutTime.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) { // 没有网络
			map.put("logoutTime", DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		}
		Gson gson = new Gson();
		String json = gson.toJson(map);
		// 添加请求数据到数据库
		ContentValues values = new ContentValues();
		// The row carries the request address from a string resource, the JSON body, empty file
		// and image paths, and the fixed values 10, -1 and 0 for _type, _state and info_id.
		values.put("_url", getString(R.string.send_login_log)); // 设置请求地址
		values.put("_data", json);
		values.put("file_path", "");
		values.put("imagePath", "");
		values.put("_type", 10);
		values.put("_state", -1);
		values.put("info_id", 0);
		getActivity().getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
	}

	/**
	 * 打开或关闭考勤闹钟
	 *
	 * @param enabled 是否启用
	 */
	private void enableAlarms(final boolean enabled) {
		// Each call starts a new thread. It looks up the alarms stored under 202, 203, 204 and 205
		// and sets each one found to the given state by its id; codes with no alarm are skipped,
		// so nothing is created here.
		final Context context = getActivity().getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				// 依次启用或停用已存在的考勤闹钟
				Alarm goToAlarm = Alarms.hashAlarm(context.getContentResolver(), 202);
				if (goToAlarm != null) {
					Alarms.enableAlarm(context, goToAlarm.id, enabled);
				}
				Alarm leaveAlarm = Alarms.hashAlarm(context.getContentResolver(), 203);
				if (leaveAlarm != null) {
					Alarms.enableAlarm(context, leaveAlarm.id, enabled);
				}
				Alarm goToCheckAlarm = Alarms.hashAlarm(context.getContentResolver(), 204);
				if (goToCheckAlarm != null) {
					Alarms.enableAlarm(context, goToCheckAlarm.id, enabled);
				}
				Alarm leaveCheckAlarm = Alarms.hashAlarm(context.getContentResolver(), 205);
				if (leaveCheckAlarm != null) {
					Alarms.enableAlarm(context, leaveCheckAlarm.id, enabled);
				}
			}

		}.start();

	}

	/**
	 * 定位回调
	 */
	@Override
	public void onLocationChanged(Location location) {
		// 登录或者登出位置信息
		if (location != null && locationPending) {
			// Cleared before any work so that only the first fix after a request produces a
			// record.
			locationPending = false;
			LocationParameter parame = LocationParameterUtils.fromLocation(location);
			// Equivalent to parame != null with a non-empty address; any other case falls to
			// reverse geocoding.
			if (parame != null ? !TextUtils.isEmpty(parame.getAddress()) : false) {
				String address = parame.getAddress();
				// 上传登录登出日志
				uploadLoginLog(location.getLongitude(), location.getLatitude(), address);
			} else {
				// Reverse geocoding needs the network; offline the failure is only logged and no
				// record is uploaded.
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					CacheUtils.reverseGeocodeLocation(location, new OnGetGeoCoderResultListener() {

						@Override
						public void onGetGeoCodeResult(GeoCodeResult result) {
						}

						@Override
						public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
							// The address is the geocoder's address followed by up to three POI
							// names, each after a comma; for an address A with POIs P1 to P5 the
							// text is "A,P1,P2,P3".
							if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
								StringBuilder address = new StringBuilder(result.getAddress());
								List<PoiInfo> poiInfos = result.getPoiList();
								if (poiInfos != null && !poiInfos.isEmpty()) {
									// 最多拼接前三个兴趣点名称
									int i = 0;
									for (PoiInfo info : poiInfos) {
										address.append(',');
										address.append(info.name);
										// Pre-increment makes the check fire right after the third
										// name is appended.
										if (++i == 3) {
											break;
										}
									}
								}
								// 上传登录登出日志
								uploadLoginLog(location.getLongitude(), location.getLatitude(), address.toString());
							} else {
								// 上传登录登出日志
								uploadLoginLog(location.getLongitude(), location.getLatitude(), "无位置信息");
							}
						}
					});
				} else {
					LogUtils.logError("SettingsFragment", "解析详细地址失败");
				}
			}
		} else {
			// Also reached when a fix arrives with nothing pending, in which case nothing happens.
			// A null fix while pending uploads a record with zero coordinates and leaves
			// locationPending set.
			if (locationPending) {
				// 上传登录登出日志
				uploadLoginLog(0, 0, "未知地区");
			}
		}

	}
}
