package com.ixlevel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.security.detect.SecurityCallback;
import com.security.detect.SecurityChecker;
import com.security.detect.SecurityDetector;
import com.security.detect.SecurityResultCallback;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.huawei.android.hms.agent.HMUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.ixlevel.adapter.SimpleFragmentPageAdapter;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.SettingsFragment;
import com.ixlevel.chat.db.InviteMessageDao;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.guidancelibrary.activity.GuidanceActivity;
import com.ixlevel.im.ImManager;
import com.ixlevel.im.ui.ConversationListFragment;
import com.ixlevel.im.ui.GroupsActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.LoginTaskManager;
import com.ixlevel.login.TaskHandler;
import com.ixlevel.login.domain.TaskStateVo;
import com.ixlevel.service.TrackService;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.utils.AlarmUtils;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.LegacyAppChecker;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.StartupState;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.utils.WorkUnreadCinfigUtils;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.WorkMainFragment;
import com.ixlevel.work.parser.FeaturesParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.xdandroid.hellodaemon.IntentWrapper;
import com.xjh.location.utils.LocationDebugLog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen after login. It hosts the bottom tab bar and its pager, and it is the listener for
 * push alias results, IM login results and IM messages. tabButtons indexes are fixed: 0 data
 * analysis, 1 messages, 2 work, 3 settings.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		TagAliasCallback, EMCallBack, EMMessageListener {

	private DataAnalysisMainFragment dataAnalysisFragment;

	private ConversationListFragment conversationFragment;
	private WorkMainFragment workFragment;
	private SettingsFragment settingsFragment;
	private SimpleFragmentPageAdapter pagerAdapter;
	private ViewPager viewPager;
	public boolean forcedLogout = false;
	private boolean dataTabShown;
	private SharedPreferences functionConfigPrefs;
	private BroadcastReceiver contactChangeReceiver;
	private int dataAnalysisMode;
	private List<Fragment> fragments;
	/**
	 * 未读消息textview
	 */
	private TextView unreadMsgText;
	/**
	 * 未读通讯录textview
	 */
	private TextView unreadAddressText;

	private LoginTaskManager loginTaskManager;
	private boolean refreshPending = false;
	private boolean loggingOut;
	private RelativeLayout dataAnalysisLayout;
	private Button[] tabButtons;
	/**
	 * 底部栏选中的tab
	 */
	private int currentTab;
	private int selectedTab;
	private TextView unreadWorkText;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no instance
	 * is alive.
	 */
	private static MainActivity currentInstance;
	private String pendingAccount;
	private LocalBroadcastManager localBroadcastManager;

	public static MainActivity getInstance() {
		return currentInstance;
	}

	public MainActivity() {
		dataAnalysisMode = 0;

	}

	@Override
	public void onBackPressed() {
		// Back is handed to IntentWrapper instead of finishing the activity; the hardware back key
		// is also consumed in onKeyDown.
		IntentWrapper.onBackPressed(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//如果是第一次启动，需要跳转到欢迎界面
		boolean isFistLaunch = StartupState.getInstance().isFirstLaunch();
		if (isFistLaunch) {
			Intent intent = new Intent(this, GuidanceActivity.class);
			startActivity(intent);
		}

		// 记录当前activity
		currentInstance = this;
		context = this;

		// Each environment check below returns early from onCreate. When one trips, push,
		// permissions, the contact receiver and the location service are never set up. The only
		// way out is the non-cancelable dialog, whose button exits.
		boolean ireate = SecurityChecker.isEmulator(this, new SecurityCallback() {
			@Override
			public void onPhoneInfo(String phoneInfo) {
				LocationDebugLog.log("手机信息：" + phoneInfo);
			}
		});
		if (ireate) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText("禁止在模拟器中使用！");
			textView.setTextSize(20);
			MyDialog exitdialog = new MyDialog(this, "提示", textView, false, new MyDialog.MyDialogListener() {
				@Override
				public void onClickListener() {
					exitActivity();
				}
			});
			exitdialog.setCancelable(false);
			exitdialog.show();
			return;
		}

		boolean isEmulator = DeviceUtils.isEmulator();
		if (isEmulator) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText("禁止在模拟器中使用！");
			textView.setTextSize(20);
			MyDialog exitdialog = new MyDialog(this, "提示", textView, false, new MyDialog.MyDialogListener() {
				@Override
				public void onClickListener() {
					exitActivity();
				}
			});
			exitdialog.setCancelable(false);
			exitdialog.show();
			return;
		}

		if(SecurityChecker.isRooted()){
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText("禁止Root使用！");
			textView.setTextSize(20);
			MyDialog exitdialog = new MyDialog(this, "提示", textView, false, new MyDialog.MyDialogListener() {
				@Override
				public void onClickListener() {
					exitActivity();
				}
			});
			exitdialog.setCancelable(false);
			exitdialog.show();
			return;
		}

		//安全监测
		boolean isExceptionA = SecurityChecker.isEnvironmentAbnormal();
		// The callbacks are empty; only the returned flags decide whether the app is blocked.
		boolean isExceptionC = SecurityDetector.getInstance().checkAppEnvironment(getContext(), new SecurityResultCallback() {
			@Override
			public void onAbnormal() {

			}
		});

		boolean isExceptionD = SecurityDetector.getInstance().checkAppIntegrity(getContext(), new SecurityResultCallback() {
			@Override
			public void onAbnormal() {

			}
		});
		boolean isExceptionE = SecurityDetector.getInstance().checkHook(new SecurityResultCallback() {
			@Override
			public void onAbnormal() {

			}
		});

		boolean isExceptionF = SecurityDetector.getInstance().checkDebugger(new SecurityResultCallback() {
			@Override
			public void onAbnormal() {

			}
		});

		boolean isExceptionG = SecurityDetector.getInstance().checkPackage(getPackageName(), new SecurityResultCallback() {
			@Override
			public void onAbnormal() {

			}
		});

		if (isExceptionA || isExceptionC || isExceptionD || isExceptionE || isExceptionF || isExceptionG) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText("检测到异常，禁止使用！ cede: 200");
			textView.setTextSize(20);
			MyDialog exitdialog = new MyDialog(this, "提示", textView, false, new MyDialog.MyDialogListener() {
				@Override
				public void onClickListener() {
					exitActivity();
				}
			});
			exitdialog.setCancelable(false);
			exitdialog.show();
			return;
		}

		boolean isException = SecurityChecker.isAppAbnormal(getContext());

		if(isException){
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText("检测到异常，禁止使用！ code: 100");
			textView.setTextSize(20);
			MyDialog exitdialog = new MyDialog(this, "提示", textView, false, new MyDialog.MyDialogListener() {
				@Override
				public void onClickListener() {
					exitActivity();
				}
			});
			exitdialog.setCancelable(false);
			exitdialog.show();
			return;
		}

		// 极光推送
		initJPush();

		// 华为推送接入
		HMUtils.connect(this, (onResult, hmsError) ->
				onHuaweiConnected(onResult, hmsError));

		// The update check and the disabled-account check send the IMEI, so both wait for
		// READ_PHONE_STATE. On denial only a toast is shown.
		if (AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
			HMUtils.getToken();
			checkUpdate(false);
			checkDisabledAccount();
		} else {
			AndPermission.with(this).runtime().permission(Manifest.permission.READ_PHONE_STATE)
					.onGranted(permissions -> onPhonePermissionGranted(permissions))
					.onDenied(permissions -> onPhonePermissionDenied(permissions))
					.start();
		}

		// 联系人列表
		registerContactReceiver();
		// The battery-optimization prompt is requested only on first launch; see
		// syncLocationService.
		syncLocationService(isFistLaunch);

	}


	private static void onHuaweiConnected(Object result, boolean hmsError) {
	}

	private void onPhonePermissionGranted(List<String> permissions) {
		HMUtils.getToken();
		checkUpdate(false);
		checkDisabledAccount();
	}

	private void onPhonePermissionDenied(List<String> permissions) {
		ToastUtils.showToast(this.getApplicationContext(), "权限未授权，部分功能将无法使用！建议授权");
	}

	private void registerContactReceiver() {
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_contact_changed");
		intentFilter.addAction("action_group_changed");
		contactChangeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				refreshUnreadCounts();
				// Any contact or group change refreshes the badges. Only a group change also
				// re-runs GroupsActivity.onResume directly, and only when that activity is on top.
				if (intent.getAction().equals("action_group_changed")) {
					String currentTopActivity = EaseCommonUtils.getTopActivity(
							MainActivity.this);
					if (currentTopActivity.equals(GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}
				}
			}
		};
		localBroadcastManager.registerReceiver(contactChangeReceiver, intentFilter);
	}

	/**
	 * Posts to the UI thread so it can be called from broadcasts and IM callbacks on any thread.
	 */
	private void refreshUnreadCounts() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUnreadBadges();
				refreshAddressBadge();

				if (conversationFragment != null)
					conversationFragment.refresh();
			}
		});
	}

	/**
	 * The login name is the push alias, with one fixed tag. The result arrives in gotResult.
	 */
	private void initJPush() {
		// 回调为本类的gotResult
		String regId = BaseApplication.getInstance().getLoginName();
		Set<String> tagsSet = new LinkedHashSet<String>();
		String tag = "jiuzhouxing";
		tagsSet.add(tag);
		JPushInterface.resumePush(this.getApplicationContext());
		JPushInterface.setAliasAndTags(this.getApplicationContext(), regId, tagsSet,
				this);
	}

	/**
	 * The logout result is ignored. The session key is cleared and the login screen is started
	 * right away, without waiting for the IM logout to finish.
	 */
	private void forceLogout(final String title, final String message) {
		loggingOut = true;
		final BaseApplication manager = BaseApplication.getInstance();
		manager.logoutUser(new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});

		BaseApplication.getInstance().setSessionKey(null);
		ImManager.getInstance().logout(false, null);
		this.forcedLogout = true;

		Bundle bd = new Bundle();
		bd.putString("msg", message);
		bd.putBoolean("showErrorDialog", true);
		BaseApplication.getInstance().startLoginActivity(context, bd);
		exitActivity();

	}

	@Override
	protected void initLogic() {
		// The list is cleared before setupFragments, so the data fragment is inserted at index 0
		// of an empty list. The three fixed fragments are then appended after it. That gives pager
		// order data, messages, work, settings, or the last three alone when the data tab is
		// hidden.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
		}
		fragments.clear();
		setupFragments();
		fragments.add(conversationFragment);
		fragments.add(workFragment);
		fragments.add(settingsFragment);
		pagerAdapter = new SimpleFragmentPageAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Recomputes the mode from the two flags with the same mapping setupFragments uses: 0 both, 1
	 * user only, 2 department only, 3 neither. True means the pager must be rebuilt.
	 */
	private boolean hasDataModeChanged() {
		int dataMode;
		boolean shouldShowUserStats = functionConfigPrefs.getBoolean("function_wo_shu_ju_tong_ji ", false);
		boolean shouldShowDeptStats = functionConfigPrefs.getBoolean("function_bm_shu_ju_tong_ji", false);
		if (shouldShowUserStats && shouldShowDeptStats) {
			dataMode = 0;
		} else if (shouldShowUserStats & !shouldShowDeptStats) {
			dataMode = 1;
		} else if (!shouldShowUserStats & shouldShowDeptStats) {
			dataMode = 2;
		} else {
			dataMode = 3;
		}
		return dataAnalysisMode != dataMode;
	}

	/**
	 * Needs tabButtons from initListeners and functionConfigPrefs from initViews. It deselects the
	 * current tab first, because currentTab is reset to 0 or 1 below.
	 */
	private void setupFragments() {
		boolean shouldShowUserStats;
		boolean shouldShowDeptStats;

		tabButtons[currentTab].setSelected(false);
		tabButtons[currentTab].setTextColor(this.getResources().getColor(R.color.hui));

		shouldShowUserStats = functionConfigPrefs.getBoolean("function_wo_shu_ju_tong_ji ", false);
		shouldShowDeptStats = functionConfigPrefs.getBoolean("function_bm_shu_ju_tong_ji", false);

		if (shouldShowDeptStats && !shouldShowUserStats) {
			dataAnalysisFragment = DataAnalysisMainFragment.newInstance(2);
			dataAnalysisMode = 2;
		} else if (shouldShowUserStats && !shouldShowDeptStats) {
			dataAnalysisFragment = DataAnalysisMainFragment.newInstance(1);
			dataAnalysisMode = 1;
		} else if (shouldShowDeptStats && shouldShowUserStats) {
			dataAnalysisFragment = DataAnalysisMainFragment.newInstance(0);
			dataAnalysisMode = 0;
		}
		if (!shouldShowDeptStats && !shouldShowUserStats) {
			dataAnalysisFragment = DataAnalysisMainFragment.newInstance(3);
			dataAnalysisMode = 3;
		}
		if (conversationFragment == null) {
			conversationFragment = new ConversationListFragment();
		}
		if (workFragment == null) {
			workFragment = new WorkMainFragment();

		}
		if (settingsFragment == null) {
			settingsFragment = new SettingsFragment();
		}

		// With no statistics flag, the data tab is hidden and messages (button 1) becomes the
		// current tab. The pager then has three pages.
		if (!shouldShowDeptStats && !shouldShowUserStats) {
			dataAnalysisLayout.setVisibility(View.GONE);
			tabButtons[1].setSelected(true);
			tabButtons[1].setTextColor(this.getResources().getColor(com.hyphenate.easeui.R.color.common_bottom_bar_selected_bg));

			dataTabShown = false;
			currentTab = 1;
			if (4 == this.fragments.size()) {
				fragments.remove(0);
			}
		} else {
			dataTabShown = true;
			currentTab = 0;
			tabButtons[0].setSelected(true);
			tabButtons[0].setTextColor(this.getResources().getColor(com.hyphenate.easeui.R.color.common_bottom_bar_selected_bg));

		}

		// A 4-page list already holds a data fragment at index 0, so it is replaced rather than
		// inserted twice.
		if (dataTabShown) {
			if (4 == this.fragments.size()) {
				fragments.set(0, dataAnalysisFragment);
			} else {
				fragments.add(0, dataAnalysisFragment);
			}
			dataAnalysisLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void loadData() {
		// 注册一个监听连接状态的listener
		EMClient.getInstance().addConnectionListener(new ConnectionListener());

		registerMessageListener();

	}

	/**
	 * 注册消息事件监听
	 */
	private void registerMessageListener() {
		EMClient.getInstance().chatManager().addMessageListener(this);
	}

	@Override
	protected void initListeners() {
		unreadMsgText = (TextView) findViewById(R.id.unread_msg_number);
		unreadAddressText = (TextView) findViewById(R.id.unread_address_number);
		unreadWorkText = (TextView) findViewById(R.id.unread_work_number);

		// Slot 0 holds the button whose id is btn_address_list; it is the data-analysis tab that
		// onTabClicked maps to index 0.
		tabButtons = new Button[4];
		tabButtons[1] = (Button) findViewById(R.id.btn_msg);
		tabButtons[0] = (Button) findViewById(R.id.btn_address_list);
		tabButtons[2] = (Button) findViewById(R.id.btn_work_list);
		tabButtons[3] = (Button) findViewById(R.id.btn_setting);
		tabButtons[0].setSelected(true);
		tabButtons[0].setTextColor(this.getResources().getColor(com.hyphenate.easeui.R.color.common_bottom_bar_selected_bg));

		dataAnalysisLayout = (RelativeLayout) findViewById(R.id.rl_shu_ju_tong_ji);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_main);
		// Feature flags are stored per login name, so each account reads its own configuration.
		functionConfigPrefs = getSharedPreferences(BaseApplication
				.getInstance().getLoginName() + "_functionConfig", Context.MODE_PRIVATE);
		StartupState.getInstance().setState(3);
		initBaseViews();
	}


	/**
	 * The layout's own views need no set-up here: the tab buttons and badges are found in
	 * initListeners, the pager is filled in initLogic.
	 */
	private void initBaseViews() {
	}

	/**
	 * 弹出忽略电池优化的请求窗
	 *
	 * @param activity
	 */
	public void requestIgnoreBatteryOptimization(Activity activity) {
		//使用PowerManager检查当前app是否已忽略电池优化
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		//必须是6.0的版本且当前app没有被系统关了电池管理权限就弹窗，否则不弹窗
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
			try {
				Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + activity.getPackageName()));
				// Without resolveActivity, a device lacking this settings screen would throw
				// ActivityNotFoundException. Any other failure is swallowed, and the prompt is
				// simply not shown.
				if (intent.resolveActivity(getPackageManager()) != null) {
					activity.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 屏蔽返回键，将程序移到后台
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Moves the task to the background instead of finishing, so the main screen and its
			// listeners stay alive.
			moveTaskToBack(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * button点击事件
	 *
	 * @param view
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
			case R.id.btn_msg:
				selectedTab = 1;
				break;
			case R.id.btn_address_list:
				selectedTab = 0;
				break;
			case R.id.btn_work_list:
				selectedTab = 2;
				break;
			case R.id.btn_setting:
				selectedTab = 3;
				break;
		}

		// Button index and pager position differ by one when the data tab is hidden. For example,
		// work is button 2 but pager item 1.
		if (currentTab != selectedTab) {
			if (dataTabShown) {
				viewPager.setCurrentItem(selectedTab);
			} else {
				viewPager.setCurrentItem(selectedTab - 1);

			}
		}

		// Runs even when the tab is unchanged, which keeps the button state in sync when called
		// from onPageSelected.
		tabButtons[currentTab].setSelected(false);
		tabButtons[currentTab].setTextColor(this.getResources().getColor(R.color.hui));
		tabButtons[selectedTab].setSelected(true);
		tabButtons[selectedTab].setTextColor(this.getResources().getColor(com.hyphenate.easeui.R.color.common_bottom_bar_selected_bg));

		currentTab = selectedTab;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkDisabledAccount();
	}

	@Override
	protected void onDestroy() {
		// The activity itself was added as a message listener in loadData, so it is removed here.
		// messageListener, by contrast, is paired with onResume and onStop.
		currentInstance = null;
		unregisterContactReceiver();
		EMClient.getInstance().chatManager().removeMessageListener(this);
		super.onDestroy();
	}

	public void refreshUnreadBadges() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 未读消息和聊天列表数据
				int peddingMsg = getUnreadMsgCount() + getUnreadRequestCount();
				if (peddingMsg > 0) {
					// 显示未读消息
					unreadMsgText.setText(peddingMsg + "");
					unreadMsgText.setVisibility(View.VISIBLE);
				} else {
					unreadMsgText.setVisibility(View.INVISIBLE);
				}

				// 未处理事件
				int unReadCount = WorkUnreadCinfigUtils.getInstance(getApplicationContext()).getTotalUnreadCount();
				if (unReadCount > 0) {
					// 显示未读消息
					unreadWorkText.setVisibility(View.VISIBLE);
					unreadWorkText.setText(unReadCount + "");
				} else {
					// The work badge is collapsed with GONE, while the message badge keeps its
					// space with INVISIBLE.
					unreadWorkText.setVisibility(View.GONE);
				}
			}
		});
	}

	public int getUnreadMsgCount() {
		int unReadMsgCnt = EMClient.getInstance().chatManager()
				.getUnreadMsgsCount();
		return unReadMsgCnt;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!forcedLogout || !refreshPending) {
			refreshUnreadBadges();
		}
		ImManager.getInstance().pushActivity(this);
		// Added on every resume and removed in onStop, so while visible this listener and the
		// activity itself both receive new messages.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		// The check reports three flags. No dialog is shown when the legacy app is absent.
		LegacyAppChecker.checkLegacyAppState(getContext(), (legacyAppExists, hasLocalData, isUploading) -> showMigrationDialog(legacyAppExists, hasLocalData, isUploading));
	}

	private void showMigrationDialog(boolean legacyAppExists, boolean hasLocalData, boolean isUploading) {
		if (!legacyAppExists) return;
		if (hasLocalData) {
			if(isUploading){
				XPopup.Builder builder = new XPopup.Builder(getContext());
				BasePopupView basePopupView = builder.asConfirm("提示", "检测到旧版app有离线数据未上传，请确认离线数据都上传完成后删除旧版app，是否前去上传？", new OnConfirmListener() {
					@Override
					public void onConfirm() {
						openOldAppAndLaunch();
					}
				});
				basePopupView.show();
			}else{
				XPopup.Builder builder = new XPopup.Builder(getContext());
				BasePopupView basePopupView = builder.asConfirm("提示", "检测到旧版app，是否卸载旧版本？卸载之前请确认离线数据已上传！", new OnConfirmListener() {
					@Override
					public void onConfirm() {
						uninstallOldApp();

					}
				});
				basePopupView.show();
			}
		} else {
			XPopup.Builder builder = new XPopup.Builder(getContext());
			BasePopupView basePopupView = builder.asConfirm("提示", "检测到旧版app，请确认离线数据都上传完成后删除旧版app，是否跳转到旧版app？", new OnConfirmListener() {
				@Override
				public void onConfirm() {
					launchOldApp();

				}
			});
			basePopupView.show();
		}
	}

	private static void openOldAppAndLaunch() {
		AppUtils.launchApp("com.ixlevel.jiuheproject");
	}

	private static void uninstallOldApp() {
		AppUtils.uninstallApp("com.ixlevel.jiuheproject");
	}

	private static void launchOldApp() {
		AppUtils.launchApp("com.ixlevel.jiuheproject");
	}


	@Override
	protected void onStop() {
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		ImManager.getInstance().popActivity(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		// Runs before super.onStart so the location service is checked on every return to the
		// foreground.
		checkLocationService();
		super.onStart();
	}

	private void unregisterContactReceiver() {
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(contactChangeReceiver);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		checkDisabledAccount();
		if (AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
			checkUpdate(false);
		} else {
			AndPermission.with(this).runtime().permission(Manifest.permission.READ_PHONE_STATE)
					.onGranted(permissions -> onRestartPermissionGranted(permissions))
					.onDenied(permissions -> onRestartPermissionDenied(permissions))
					.start();
		}

		// Offline, the method returns before any progress dialog is shown, so nothing is left to
		// dismiss.
		TaskUploadHanlder.unregisterAll();
		if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
			return;
		}
		showProgressDialog("正在验证数据...");
		new Thread() {
			@Override
			public void run() {
				// Network validation runs on a plain thread. All UI changes go back through
				// runOnUiThread.
				loadFeatures();
				// 在后台线程中验证sessionkey
				final TaskStateVo taskState = loginTaskManager
						.execute(null, null);
				if (taskState.state == TaskHandler.TaskState.SUCCESS) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On SUCCESS the task result carries a Boolean telling whether the
							// session key is still valid.
							final boolean sessionValid = (Boolean) taskState.obj;
							if (sessionValid) {
								if (workFragment != null) {
									syncLocationService(false);
									//功能配置有可能发生变化，对应的数据分析模式也有可能变化，故在刷新fragment时，需要检测变化再重建
									if (hasDataModeChanged()) {
										initLogic();
									}
									workFragment.refresh();
								}
							}
							dismissProgressDialog();

						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
				}
			}
		}.start();

	}

	private void onRestartPermissionGranted(List<String> permissions) {
		checkUpdate(false);
	}

	private void onRestartPermissionDenied(List<String> permissions) {
		ToastUtils.showToast(this.getApplicationContext(), "权限未授权，部分功能将无法使用！建议授权");
	}

	/**
	 * The argument is the first-launch flag from onCreate, so the battery prompt is shown once.
	 * The service start or stop follows the cached location setting every time.
	 */
	private void syncLocationService(boolean permissionRequested) {
		if (CacheUtils.isLocationEnabled(this.getApplicationContext())) {
			if (permissionRequested) {
				requestIgnoreBatteryOptimization(this);

			}
			CacheUtils.startLocationService(this.getApplicationContext());
		} else {
			CacheUtils.stopLocationService(this.getApplicationContext());
		}
	}

	private void loadFeatures() {
		// Built once and reused. Later restarts send the same request with the same login name.
		if (this.loginTaskManager != null)
			return;
		SharedPreferences.Editor editor = functionConfigPrefs.edit();
		this.loginTaskManager = new LoginTaskManager();
		loginTaskManager.setEditor(editor);
		loginTaskManager.setContext(this.getApplicationContext());
		final RequestParams params = new RequestParams();
		params.put("msid", BaseApplication.getInstance().getLoginName());
		final RequestVo vo = new RequestVo(context
				.getString(R.string.get_features), params,
				new FeaturesParser());
		loginTaskManager.setRequestVo(vo);
	}

	/**
	 * 检测是否锁定
	 */
	private void checkDisabledAccount() {
		// The IMEI is part of the request. Without the permission, this requests it and returns; a
		// grant calls back into this method.
		if (!AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
			AndPermission.with(this).runtime().permission(new String[]{Manifest.permission.READ_PHONE_STATE},
					Permission.Group.LOCATION, Permission.Group.CAMERA, Permission.Group.MICROPHONE, Permission.Group.STORAGE)
					.onGranted(permissions -> onPermissionGranted(permissions))
					.onDenied(permissions -> onPermissionDenied(permissions))
					.start();
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("action", "disabled");
		requestParams.put("login", BaseApplication.getInstance().getLoginName());
		requestParams.put("imei", DeviceUtils2.getImei(this.getApplicationContext()));
		requestParams.put("version", DeviceUtils2.getVersionName(BaseApplication.getInstance()));
		requestParams.put("device", "android");
		NetworkUtils.getHttpClient().get("https://www.server.example/oa" + context.getString(R.string.check_disabled),
				requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							try {
								JSONObject object = new JSONObject(response);
								// getString throws when "result" or "msg" is missing. That is
								// caught below and only logged, leaving the user logged in.
								String result = object.getString("result");
								String msg = object.getString("msg");
								// Only result "ok" together with msg "disabled" locks the account.
								// Any other "ok" response is ignored.
								if (result.equals("ok") && msg.equals("disabled")) {
									forceLogout("提示", "当前账户已经锁定！如有疑问请联系系统管理员！");
								} else if ("bad_imei".equals(result)) {
									LocationDebugLog.log("串号不一样，需要退出登录 checkDisabled");
									boolean isHost = false;
									ImManager.getInstance().logout(isHost, null);
									Bundle bd = new Bundle();
									bd.putString("msg", msg);
									bd.putBoolean("showErrorDialog", true);
									BaseApplication.getInstance().logoutUser(null);
									exitActivity();
									BaseApplication.getInstance().startLoginActivity(
											context, bd);
								}

							} catch (JSONException e) {
								e.printStackTrace();

							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

					// Network failures are ignored; the check runs again on the next restart or
					// new intent.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}
				});
	}

	private void onPermissionGranted(List<String> permissions) {
		if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
			checkDisabledAccount();
		}
	}

	private void onPermissionDenied(List<String> permissions) {
		ToastUtils.showToast(this.getApplicationContext(), "您有权限未授权，部分功能无法使用，建议授权使用！");
	}

	/**
	 * 刷新未读通讯录
	 */
	public void refreshAddressBadge() {
		runOnUiThread(new Runnable() {
			public void run() {
				int count = getUnreadRequestCount();
				if (count > 0) {
					unreadAddressText.setText(String.valueOf(count));
					unreadAddressText.setVisibility(View.VISIBLE);
				} else {
					unreadAddressText.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 获取未读
	 *
	 * @return
	 */
	public int getUnreadRequestCount() {
		// Pending contact invitations, counted into both the message badge and the address badge.
		return InviteMessageDao.getInstance(this.getApplicationContext()).getUnreadCount();
	}

	EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// 振动和铃声
			for (EMMessage message : messages) {
				ImManager.getInstance().getNotifier().vibrateAndPlayTone(message);
			}

			refreshUnreadCounts();
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {

		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> message) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	/* easemob */
	private class ConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}

			});
		}
	}

	/**
	 * 处理新消息
	 *
	 * @param message
	 */
	private void handleNewMessage(EMMessage message) {

		showChatNotification(message);

		refreshUnreadBadges();
		if (conversationFragment != null) {
			conversationFragment.refresh();
		}

	}

	@Override
	public void onSuccess() {
		// Called when the IM login succeeds. The pending account becomes the session key before
		// local groups and conversations are loaded.
		BaseApplication.getInstance().setSessionKey(pendingAccount);
		String currentUsername = BaseApplication.getInstance().getLoginName();


		// 设置登录用户id
		ImManager.getInstance().setCurrentUserName(currentUsername);

		// 加载所有本地群和会话
		EMClient.getInstance().groupManager().loadAllGroups();
		EMClient.getInstance().chatManager().loadAllConversations();
		try {
			// Fetching joined groups from the server may throw HyphenateException, which is only
			// logged.
			EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int i, String s) {
		BaseApplication.getInstance().setSessionKey(null);
	}


	@Override
	public void gotResult(int responseCode, String s, Set<String> set) {
		System.out.println("gotResult");
		switch (responseCode) {
			case 0:
				LogUtils.log("MainActivity", "设置成功");
				System.out.println("设置别名成功！" + s);
				break;
			// If the network is available, alias setup is retried after 60 seconds (1000 * 60 =
			// 60,000 ms). Without a network it is not retried.
			case 6002:
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							initJPush();
						}
					}, 1000 * 60);
				} else {
					LogUtils.log("MainActivity", "没有网络");
				}
				break;
			default:
				LogUtils.log("MainActivity", "其他异常" + responseCode);
				break;
		}
	}


	/**
	 * 标记消息已确认
	 */
	private void ackMessage(EMMessage message) {
		if (message != null) {
			message.setAcked(true);
		}
	}

	/**
	 * 定位服务需要判断是否运行
	 */
	private void checkLocationService() {
		Context context = this.context;

		SharedPreferences sharedPreferences = context.getSharedPreferences
				(BaseApplication.getInstance().getLoginName() + "_functionConfig", Context.MODE_PRIVATE);
		// Defaults to true, so the service is not started until the exit flag has been saved as
		// false.
		boolean ConfigLocationService = sharedPreferences.getBoolean("location_service_exit", true);//判断是否退出
		boolean ConfigLbs = sharedPreferences.getBoolean("function_lbs", false);//是否有定位功能
		boolean isValue = DeviceUtils2.isServiceRunning(context, TrackService.class.getName());    //判断定位服务是否运行

		// The location alarm is always cancelled, whether or not the service is started below.
		AlarmUtils.cancelLocationAlarm(getApplicationContext());
		LogUtils.log("MainActivity", "是否退出：" + ConfigLocationService);
		LogUtils.log("MainActivity", "是否包含定位功能：" + ConfigLbs);
		LogUtils.log("MainActivity", "定位服务是否运行：" + isValue);
		// Starts only when the service is not running, has not been exited, and the account has
		// the location feature.
		if (!isValue && !ConfigLocationService && ConfigLbs) {

			CacheUtils.startLocationService(getApplicationContext());
			LogUtils.log("MainActivity", "开启定位服务");
		} else {
			LogUtils.log("MainActivity", "定位服务在开启状态、或者已经退出、或者不包含定位功能");
		}

	}

	/**
	 * 页面切换
	 *
	 * @param position
	 */
	@Override
	public void onPageSelected(int position) {
		int tabIndex;
		// Reverse of the mapping in onTabClicked. With the data tab hidden, pager item 0 is button
		// 1.
		if (dataTabShown) {
			tabIndex = position;
		} else {
			tabIndex = position + 1;
		}
		onTabClicked(tabButtons[tabIndex]);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
	                           int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 接收消息
	 *
	 * @param list
	 */
	@Override
	public void onMessageReceived(List<EMMessage> list) {
		// The listener may be handed a null list, so it is treated as no messages.
		if (list == null) {
			return;
		}
		for (EMMessage msg : list) {
			handleNewMessage(msg);
		}

	}

	/**
	 * 接收透传消息
	 *
	 * @param list
	 */
	@Override
	public void onCmdMessageReceived(List<EMMessage> list) {
		if (list == null) {
			return;
		}
		for (EMMessage msg : list) {
			// Command messages carry an EMCmdMessageBody; the cast relies on this callback only
			// receiving them.
			EMCmdMessageBody body = (EMCmdMessageBody) msg.getBody();
			String action = body.action();//获取自定义action
			EMLog.d("MainActivity", String.format("透传消息：action:%s,message:%s", action, msg.toString()));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "收到透传：action：" + action, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@Override
	public void onMessageChanged(EMMessage emMessage, Object o) {

	}

	/**
	 * 消息已经读取回执
	 *
	 * @param list
	 */
	@Override
	public void onMessageReadAckReceived(List<EMMessage> list) {
		// Read receipts and delivery receipts are handled the same way: each message is marked
		// acknowledged.
		if (list == null) {
			return;
		}
		for (EMMessage msg : list) {
			ackMessage(msg);
		}
	}

	/**
	 * 消息已经送达回执
	 *
	 * @param list
	 */
	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> list) {
		if (list == null) {
			return;
		}
		for (EMMessage msg : list) {
			ackMessage(msg);
		}
	}

	@Override
	public void onProgress(int i, String s) {

	}

}
