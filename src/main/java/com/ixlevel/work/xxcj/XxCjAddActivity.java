/*
 * Provides a screen for composing an information-collection record: the user picks a type from a
 * spinner, enters text and attaches camera photos, then submits. Text, type and photo paths are
 * kept as a draft in a private preferences file, and are read back once the type list is loaded.
 * Submitting waits for the next location update from the shared location service. It then takes an
 * address from that update or from a reverse geocode, and inserts an upload row into the upload
 * content provider. An observer registered for that row's id then drives the progress dialog.
 */
package com.ixlevel.work.xxcj;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.service.CoreService;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.service.upload.UploadObserver;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.ImageCompressHandler;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.UpLoadDialog;
import com.ixlevel.work.xxcj.adapter.XxcjImageAdapter;
import com.ixlevel.work.xxcj.adapter.XxcjTypeAdapter;
import com.ixlevel.work.xxcj.domain.XxcjType;
import com.ixlevel.work.xxcj.parser.XxcjTypeParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.xjh.location.LocationService;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.callback.LocationCallback;
import com.xjh.location.utils.LocationParameterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 新增信息采集记录Activity
 */
public class XxCjAddActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, LocationCallback {
	private static final String TAG = "XxCjAddActivity";

	private EditText contentEdit;
	private TextView typeLabel;
	private Spinner typeSpinner;
	private ExpandGridView imageGrid;
	private Button submitButton;

	private XxcjTypeAdapter typeAdapter;
	/**
	 * Type currently chosen in the spinner; position 0 is a placeholder with an empty id, which
	 * saveRecord treats as no type.
	 */
	private XxcjType selectedType;

	/**
	 * Photos attached so far, in display order, each holding only a local file path; may stay null
	 * until the first photo or restored draft arrives, so every user checks for null.
	 */
	private List<ImageVo> imageList;
	private XxcjImageAdapter imageAdapter;
	/**
	 * Path returned by the camera activity, kept so it can be written to the saved instance state.
	 */
	private String imagePath;
	private DisplayImageOptions imageOptions;

	/**
	 * Guards the check-and-clear of locating so only one incoming location can claim a pending
	 * submission.
	 */
	Object lock = new Object();
	/**
	 * Set by requestLocation and cleared by the first onLocationReceived that follows; while
	 * false, new locations only update the location field.
	 */
	private boolean locating = false;
	/**
	 * Latest location from the service, used for the footer text on new photos; null until the
	 * first one arrives.
	 */
	private Location location;

	private UpLoadDialog uploadDialog;
	private ProgressReceiver progressReceiver;// 注册上传进度广播接收者
	private UploadTaskObserver uploadObserver;// 任务观察者
	private SharedPreferences functionConfigPrefs;

	/**
	 * Draft store, file sp_xxcj, with keys sp_type, sp_content and sp_photos; cleared only after a
	 * record row has been inserted.
	 */
	private SharedPreferences draftPrefs;

	@Override
	public void onClick(View v) {
		// At least one photo is required. Confirming the dialog only starts waiting for a
		// location; the record itself is saved from onLocationReceived.
		if (v.getId() == R.id.btn_submit) {
			if (imageList == null || imageList.isEmpty()) {
				ToastUtils.showToast(getApplicationContext(), "最少上传一张照片！");
				return;
			}
			createMessageDialog("提示", String.format("您将上传%d张照片，确定提交吗？", imageList.size()), new MyDialog.MyDialogListener() {

				@Override
				public void onClickListener() {
					requestLocation();
				}
			}).show();
		}
	}
	
	/**
	 * Writes the draft: type id (null when none), trimmed text, and photo paths joined by commas.
	 * When there are no photos, sp_photos is not touched, so an earlier photo list stays in the
	 * draft.
	 */
	private void saveDraft() {
		SharedPreferences.Editor editor = draftPrefs.edit();
		if(selectedType != null) {
			editor.putString("sp_type", selectedType.getId());
		}else {
			editor.putString("sp_type", null);
		}
		editor.putString("sp_content", contentEdit.getText().toString().trim());
		if(imageList != null && !imageList.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (ImageVo imageVo : imageList) {
				builder.append(imageVo.getLocalPath());
				builder.append(',');
			}
			// Removes the trailing comma, e.g. /a.jpg and /b.jpg give "/a.jpg,/b.jpg"; the list is
			// non-empty here, so there is always a comma to remove.
			builder.deleteCharAt(builder.length() -1);
			editor.putString("sp_photos", builder.toString());
		}
		editor.commit();
	}
	

	/**
	 * Restores the draft into the widgets and needs typeAdapter to exist, so it is called only
	 * after the type list is on the spinner. Paths whose files no longer exist are dropped, and
	 * imageList is replaced rather than appended to.
	 */
	private void restoreDraft() {
		//初始化类型
		String typeId = draftPrefs.getString("sp_type", null);
		selectedType = typeAdapter.findTypeById(typeId);
		int typePostion = typeAdapter.getTypePosition(selectedType);
		typeSpinner.setSelection(typePostion);
		//初始化信息内容
		String content = draftPrefs.getString("sp_content", null);
		contentEdit.setText(content);
		//初始化照片列表
		String photos = draftPrefs.getString("sp_photos", null);
		if(!TextUtils.isEmpty(photos)) {
			String[] paths = photos.split(",");
			if(imageList == null) {
				imageList = new ArrayList<ImageVo>();
			}
			imageList.clear();
			for (String path : paths) {
				File file = new File(path);
				if(file.exists()) {
					ImageVo imageVo = new ImageVo();
					imageVo.setLocalPath(path);
					imageList.add(imageVo);
				}
			}
			imageAdapter.setImageList(imageList);
		}
	}

	@Override
	public void onBackPressed() {
		// Saves the draft before leaving so the form can be refilled on the next visit.
		saveDraft();
		super.onBackPressed();
	}
	
	/**
	 * Builds the record as a JSON map and queues it in the upload content provider instead of
	 * sending it here. The dialog is created inside runOnUiThread, so this may be called off the
	 * main thread, e.g. from the geocoder callback.
	 */
	private void saveRecord(double longitude, double latitude, String address, String locTime) {
		HashMap<String, String> values = new HashMap<String, String>();

		UUID uuid = UUID.randomUUID();
		// dataId is the login name, an underscore and a random UUID, giving each record its own
		// key.
		values.put("dataId", BaseApplication.getInstance().getLoginName() + "_" + uuid.toString());
		String content = contentEdit.getText().toString().trim();
		// Empty text is replaced by a fixed placeholder, so the content field is never blank.
		values.put("content", TextUtils.isEmpty(content) ? "无文字内容" : content);
		values.put("msid", BaseApplication.getInstance().getLoginName());
		// Coordinates are sent as strings; when no location was available both are 0.
		values.put("longitude", "" + longitude);
		values.put("latitude", "" + latitude);
		values.put("address", address);
		values.put("locType", "jz");
		values.put("action", "add");
		values.put("locTime", locTime);
		// The placeholder type has an empty id, so choosing it leaves typeId out of the map
		// entirely.
		if(selectedType !=null && !TextUtils.isEmpty(selectedType.getId())) {
			values.put("typeId", selectedType.getId());
		}
		Gson gson = new Gson();
		String json = gson.toJson(values);
		// Photo paths go in their own column as a comma-joined list, not inside the JSON; the list
		// is empty when there are no photos.
		StringBuilder imgPaths = new StringBuilder();
		if (imageList != null && !imageList.isEmpty()) {
			for (int i = 0; i < imageList.size(); i++) {
				imgPaths.append(imageList.get(i).getLocalPath());
				imgPaths.append(',');
			}
			imgPaths.deleteCharAt(imgPaths.length() - 1);
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("_url", getString(R.string.xxcj_upload_v2));
		contentValues.put("_data", json);
		contentValues.put("file_path", "");
		contentValues.put("imagePath", imgPaths.toString());
		contentValues.put("_type", 6);
		contentValues.put("_type", 17);
		contentValues.put("_state", -1);
		contentValues.put("info_id", 0);
		// A null Uri means the insert failed; the draft is then kept, so the user's input is not
		// lost.
		Uri uri = getContentResolver().insert(UploadVo.Upload.CONTENT_URI, contentValues);

		dismissProgressDialog();
		if (uri != null) {
			SharedPreferences.Editor editor = draftPrefs.edit();
			editor.clear();
			editor.commit();
			
			// The row id from the returned Uri is the task id that UploadTaskObserver filters on.
			long id = ContentUris.parseId(uri);
			LogUtils.logError(TAG, "上传的唯一编号是：---- " + id);
			startUploadTask(id);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The dialog button closes the dialog and leaves the screen, whether or not
					// the upload has finished.
					uploadDialog = new UpLoadDialog(context, "正在上传", new UpLoadDialog.MyDialogListener() {

						@Override
						public void onClickListener() {
							uploadDialog.dismiss();
							exitActivity();
						}
					});
					uploadDialog.show();
				}
			});
		} else {
			ToastUtils.showToast(getApplicationContext(), "提交失败！");
		}
	}

	// 启动一次上传任务
	private void startUploadTask(long id) {
		// Kept in a field so onDestroy can unregister it; a later submission replaces the
		// reference.
		if (uploadObserver != null) {
			TaskUploadHanlder.unregisterObserver(uploadObserver);
			unregisterReceiver(progressReceiver);
		}
		uploadObserver = new UploadTaskObserver(id);
		TaskUploadHanlder.registerObserver(uploadObserver);
		progressReceiver = new ProgressReceiver();
		progressReceiver.taskId = id;
		progressReceiver.hostActivity = this;
		registerReceiver(progressReceiver, new IntentFilter("com.ixlevel.jiuzhouxing.uploadReceiver"));
	}

	/**
	 * Shows a progress dialog that saveRecord later dismisses, and arms locating, so the next
	 * location delivered to onLocationReceived completes the submission.
	 */
	private void requestLocation() {
		CacheUtils.pauseLocationService(getApplicationContext());// 暂停定位服务
		showProgressDialog("正在确定您的位置...");
		locating = true;
	}

	@Override
	protected void initLogic() {
		// Location updates start here, so location can be filled for photo footers before any
		// submission.
		LocationService.getInstance(getApplicationContext()).startLocation();// 开始定位
		
		XxcjTypeParser parser = new XxcjTypeParser();
		// 联网加载客户类型
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// Offline, the type list is parsed from cached JSON in the per-user functionConfig
			// preferences. On success it returns without calling restoreDraft, so the draft is
			// not restored on this path. If parsing throws, it falls through to the network
			// request.
			functionConfigPrefs = getSharedPreferences(BaseApplication.getInstance().getLoginName() + "_functionConfig", Context.MODE_PRIVATE);
			if (functionConfigPrefs.contains("xxcjJson")) {
				String xxcjJson = functionConfigPrefs.getString("xxcjJson", "");
				if (!TextUtils.isEmpty(xxcjJson)) {
					try {
						fillTypeSpinner(parser.parse(xxcjJson));
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Network path: both success and error codes reach handleTypeResult, which always builds
		// the spinner, possibly with only the placeholder, and then restores the draft.
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.get_xxjc_type), params, parser);
		requestData(requestVo, new DataCallback<List<XxcjType>>() {

			@Override
			public void processData(List<XxcjType> result, int what) {
				handleTypeResult(result, what);
			}

			public void handleTypeResult(List<XxcjType> result, int what) {
				// Codes -4 and -2 only add a toast; every code still goes on to set up the
				// spinner.
				switch (what) {
				case -4:
					ToastUtils.showToast(getApplicationContext(), "您的手机未注册，请注册后使用！");
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取类型失败！");
					break;

				default:
					break;
				}
				fillTypeSpinner(result);
				restoreDraft();
			}
		}, true, "正在加载数据...");

	}

	/**
	 * Builds the type spinner. A null list becomes empty, and a placeholder with an empty id is
	 * inserted at position 0 of the passed list, so N types give N+1 entries. It also dismisses
	 * the loading dialog.
	 */
	private void fillTypeSpinner(List<XxcjType> datas) {
		if (datas == null) {
			datas = new ArrayList<XxcjType>();
		}
		XxcjType typeNull = new XxcjType();
		typeNull.setId("");
		typeNull.setName("请选择");
		datas.add(0, typeNull);
		typeAdapter = new XxcjTypeAdapter(context,
				android.R.layout.simple_spinner_item, datas);
		typeSpinner.setAdapter(typeAdapter);
		typeAdapter.setDropDownLayout(android.R.layout.simple_spinner_dropdown_item);
		dismissProgressDialog();
	}

	@Override
	protected void loadData() {
		// Needs the views found in initListeners. imageList may still be null here; the adapter
		// receives the list later through setImageList.
		submitButton.setOnClickListener(this);
		imageAdapter = new XxcjImageAdapter(this, imageList, false);
		imageGrid.setAdapter(imageAdapter);
		typeSpinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void initListeners() {
		// Only looks up the form views; listeners are attached in loadData.
		typeSpinner = (Spinner) findViewById(R.id.spinner);
		typeLabel = (TextView) findViewById(R.id.tv_type);
		typeLabel.setVisibility(View.VISIBLE);
		typeSpinner.setVisibility(View.VISIBLE);
		contentEdit = (EditText) findViewById(R.id.content_et);
		imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initViews() {
		// draftPrefs is opened first so that later steps can read the draft.
		draftPrefs = getSharedPreferences("sp_xxcj", Context.MODE_PRIVATE);
		setContentView(R.layout.xxcj_add_layout);

		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.url_image_loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.url_image_loading)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.url_image_failed) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(50))// 设置成圆角图片
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Registers for location updates; removed again in onDestroy.
		LocationService.getInstance(getApplicationContext()).addCallback(this);
	}

	public void takePhoto() {
		// Request code 0 is the one onActivityResult handles.
		CameraLauncher.startCamera(this, 0);// 启动照相机拍照
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the camera's path extra is processed. Any other result for request 0 clears
		// imagePath, so onSaveInstanceState does not store a stale path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					imagePath = data.getStringExtra("path");
				}
				if(!TextUtils.isEmpty(imagePath)) {
					processAndAddImage(imagePath);
				} 
				break;
			}
		} else {
			if(requestCode == 0) {
				imagePath = "";
			}
		}
	}
	
	/**
	 * 处理一张图片
	 * @param imagePath
	 */
	public void processAndAddImage(String imagePath) {
		//调用水印压缩类
		showProgressDialog("正在处理图片...");
		// Footer text is derived from the last location held in the location field. The source
		// path is used as header text.
		String position = CacheUtils.getAreaName(location);
		new ImageCompressAddTimeWaterHandler.Builder(this).setTimestampEnabled(true)
		.setFooterText(position).setSourcePath(imagePath).setHeaderText(imagePath).setCallback(new ImageCompressHandler.CompressCallback(){

			@Override
			public void onCompressed(String newImagePath) {
				// The compression callback can arrive after the user has left; in that case the
				// photo is not added.
				if (isFinishing()) {
					return;
				}
				ImageVo image = new ImageVo();
				image.setLocalPath(newImagePath);
				if(imageList == null) {
					imageList = new ArrayList<ImageVo>();
				}
				imageList.add(image);
				imageAdapter.setImageList(imageList);
				
				// The draft is saved after every photo, so the list persists even without pressing
				// back.
				saveDraft();//保存草稿数据
				dismissProgressDialog();
			}
		}).build();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores either the photo list or, only when that list is empty, the pending camera path;
		// never both.
		if(imageList != null && !imageList.isEmpty()) {
			String[] imageArrays = new String[imageList.size()];
			for (int index = 0; index < imageList.size(); index++) {
				imageArrays[index] = imageList.get(index).getLocalPath();
			}
			outState.putStringArray("imgs", imageArrays);
		}else if(!TextUtils.isEmpty(imagePath)) {
			outState.putString("imgPath", imagePath);
		}
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.isEmpty()) {
			return;
		}
		boolean containsImages = savedInstanceState.containsKey("imgs");
		if(savedInstanceState.containsKey("imgPath")) {
		   imagePath = savedInstanceState.getString("imgPath");
		}
		// Restored paths are appended to whatever imageList already holds.
		if(containsImages) {
			String[]imageArrays = savedInstanceState.getStringArray("imgs");
			if(imageList == null) {
				imageList = new ArrayList<ImageVo>();
			}
			for (int i = 0; i < imageArrays.length;i++) {
				ImageVo imageVo = new ImageVo();
				imageVo.setLocalPath(imageArrays[i]);
				imageList.add(imageVo);
			}
			// Creates the adapter if loadData has not run yet; otherwise it just hands over the
			// list.
			if(imageAdapter == null) {
				imageAdapter = new XxcjImageAdapter(context, imageList, false);
				imageGrid.setAdapter(imageAdapter);
			}else {
				imageAdapter.setImageList(imageList);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.logError(TAG, "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logError(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.logError(TAG, "onDestroy");
		// Removing the callback and observer stops the shared services from updating this
		// destroyed activity.
		LocationService.getInstance(getApplicationContext()).removeCallback(this);// 移除定位服务回调
		// 注销上传进度广播接收者
		if (progressReceiver != null) {
			unregisterReceiver(progressReceiver);
		}
		// 注销任务结果观察者
		if (uploadObserver != null) {
			TaskUploadHanlder.unregisterObserver(uploadObserver);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.logError(TAG, "屏幕旋转了");
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 yields the placeholder type, not null.
		selectedType = (XxcjType) parent.getItemAtPosition(position);
		LogUtils.logError(TAG, "客户类型：" + selectedType.getName());
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Matches broadcasts to taskId. Progress updates require type 6, while success is accepted for
	 * any type. The progress value is read from an extra keyed by the state string itself, i.e.
	 * "progress".
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		private long taskId;
		XxCjAddActivity hostActivity;

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			if (TextUtils.isEmpty(state)) {
				return;
			}
			int type = intent.getIntExtra("type", 0);
			if (state.equals("progress") && type == 6) {
				int progress = intent.getIntExtra(state, 0);
				long id = intent.getLongExtra("_id", 0);
				if(taskId == id) {
					hostActivity.uploadDialog.setProgress(progress);
				}
			} else if (state.equals("success")) {
				long id = intent.getLongExtra("_id", 0);
				if (taskId == id) {
					hostActivity.uploadDialog.setProgress(100);// 设置进度为100%
					hostActivity.uploadDialog.setBtnMsg("确定");// 显示确定按钮
					hostActivity.setResult(RESULT_OK);
				}
			}
		}

	}

	/**
	 * Receives callbacks for every upload task and ignores those whose recordId is not the row
	 * inserted by saveRecord.
	 */
	private class UploadTaskObserver implements UploadObserver {
		private long taskId;

		public UploadTaskObserver(long taskId) {
			this.taskId = taskId;
		}

		@Override
		public void onStateChanged(final CoreService.DataInfo dataInfo) {
			if (dataInfo.recordId != taskId) {
				return;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					final String progressTitle;
					// Each state maps to a dialog title. Only RETRY and SUCCESS also change the
					// progress, and SUCCESS sets RESULT_OK for the calling activity.
					switch (dataInfo.state) {
					case CANCELLED:
						progressTitle = "上传已取消";
						break;
					case FAILURE:
						progressTitle = "上传失败";
						break;
					case LOADING:
						progressTitle = "上传中";
						break;
					case RETRY:
						progressTitle = "重试中";
						uploadDialog.setProgress(dataInfo.progressPercent);
						break;
					case STARTED:
						progressTitle = "开始上传";
						break;
					case SUCCESS:
						progressTitle = "上传成功";
						uploadDialog.setProgress(100);// 设置进度为100%
						uploadDialog.setBtnMsg("确定");// 显示确定按钮
						setResult(RESULT_OK);
						break;
					case WAITING:
						progressTitle = "等待";
						break;
					default:
						progressTitle = "上传失败";
						break;

					}
				
					uploadDialog.setProgresstitle(progressTitle);
				}
			});
		}

		@Override
		public void onProgressChanged(final CoreService.DataInfo dataInfo) {
			// Posted to the UI thread because the dialog may only be touched there; the id check
			// happens inside the posted task.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dataInfo.recordId == taskId) {
						uploadDialog.setProgress(dataInfo.progressPercent);// 设置进度
						uploadDialog.setProgresstitle("正在上传");
					}
				}
			});
		}
	}
	
	@Override
	public void onLocationReceived(Location location) {
		// The location field is updated for every location received, even with no pending
		// submission, so photo footers use the newest position.
		this.location = location;
		// The check and clear of locating happen under the lock, so at most one location triggers
		// saveRecord per requestLocation.
		synchronized (lock) {
			if(!locating) {
				return;
			}
			locating = false;
			if (location != null) {
				this.location = location;
				LogUtils.logError(TAG, "onReceive");
				LocationParameter locPm = LocationParameterUtils.parseLocation(location);
				// If the parsed location already carries an address, it is used with its own
				// locTime. Otherwise a reverse geocode is tried when the network is available.
				if(locPm != null &&!TextUtils.isEmpty(locPm.getAddress())) {
					StringBuilder sb = new StringBuilder(locPm.getAddress());
					saveRecord(location.getLongitude(), location.getLatitude(), sb.toString(), locPm.getLocTime());
				}
				else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					LogUtils.logError(TAG, "准备运行反地址解析...");
					CacheUtils.reverseGeocodeLocation(location, new OnGetGeoCoderResultListener() {

						@Override
						public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
							dismissProgressDialog();
							// 解析结果可能为空，此时不带定位时间
							String locTime = locPm != null ? locPm.getLocTime() : "";
							// On success the address is followed by at most three POI names:
							// address A with POIs p1 to p5 gives "A,p1,p2,p3". A failed geocode
							// still saves the record, with an empty address.
							if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
								StringBuilder sb = new StringBuilder(result.getAddress());
								List<PoiInfo> poiList = result.getPoiList();
								if (poiList != null && !poiList.isEmpty()) {
									int count = 0;
									for (PoiInfo poiInfo : poiList) {
										sb.append(',');
										sb.append(poiInfo.name);
										if (++count == 3) {
											break;
										}
									}
								}
								saveRecord(location.getLongitude(), location.getLatitude(), sb.toString(), locTime);
							} else {
								saveRecord(location.getLongitude(), location.getLatitude(), "", locTime);
							}
						}

						@Override
						public void onGetGeoCodeResult(GeoCodeResult arg0) {

						}
					});

				} else {
					// Offline with no parsed address, the record is saved with an empty address,
					// keeping locTime when it was parsed.
					saveRecord(location.getLongitude(), location.getLatitude(), "", locPm != null ? locPm.getLocTime() : "");
				}
			}else {
				// A null location still saves the record, with coordinates 0,0 and an empty
				// address and time.
				saveRecord(0, 0, "", "");
			}
		}
	}

}
