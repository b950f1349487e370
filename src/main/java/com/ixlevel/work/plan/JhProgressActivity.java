/*
 * Shows one work plan's details in a list header, lists that plan's progress entries, and lets the
 * user write a new entry with text, one picked file and camera photos, then queues it for upload.
 * initLogic first replaces the passed plan with its database copy. It then uses stored progress
 * rows if there are any, and otherwise calls loadRemote, which merges server rows into
 * WorkProgressDao. updateDownloadProgress runs on a worker thread, reads download status from the
 * Downloads provider into plan and progressList, and posts remoteType and localType messages. The
 * handler applies those messages to the header and list on the main thread. The download observer,
 * the upload listener and pull-to-refresh all re-enter these same paths, sharing plan,
 * progressList, adapter and the loading/refreshing flags.
 */
package com.ixlevel.work.plan;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.util.EMLog;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.download.DownloadManager;
import com.ixlevel.download.Downloads;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.service.CoreService;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.service.upload.UploadObserver;
import com.ixlevel.utils.BitmapUtil;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.FileUtils;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.IntentUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.plan.adapter.PlanImageAdapter;
import com.ixlevel.work.plan.adapter.ProgressImageAdapter;
import com.ixlevel.work.plan.adapter.WorkProgressAdapter;
import com.ixlevel.work.plan.parser.WorkProgressParser;
import com.ixlevel.work.plan.db.WorkPlanDao;
import com.ixlevel.work.plan.db.WorkProgressDao;
import com.ixlevel.work.plan.domain.WorkPlanImgVo;
import com.ixlevel.work.plan.domain.WorkPlanProgressImgVo;
import com.ixlevel.work.plan.domain.WorkPlanVo;
import com.ixlevel.work.plan.domain.WorkProgress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 计划进度界面
 */
public class JhProgressActivity extends BaseActivity implements View.OnFocusChangeListener, XListView.IXListViewListener
        ,Runnable{
    /**
     * The plan being shown. initLogic swaps it for the database copy, updateDownloadProgress writes its
     * download state and progress from a worker thread, and the handler reads them back.
     */
    private WorkPlanVo plan;
    private WorkProgressDao progressDao;
    private XListView listView;
    private WorkProgressAdapter adapter;
    private LinearLayout addLayout;
    /**
     * Progress rows for this plan. Several code paths reassign it, some on worker threads, and
     * each new list is handed to the adapter through setData or a new adapter.
     */
    private List<WorkProgress> progressList;
    private LinearLayout bottomContainer;
    private Button addButton, sendButton,finishButton;
    private EditText contentEdit;
    private ImageView cameraButton;
    private ImageView fileButton;
    /**
     * Path returned by the camera screen. onActivityResult sets it to an empty string when the
     * capture is cancelled.
     */
    private String picPath;
    /**
     * Attachment chosen for the next entry. When it is non-empty, sendProgress sends hasFj as 1,
     * and onBackPressed treats the draft as unsaved.
     */
    private String filePath;
    private TextView picText;
    private TextView fileNameText;
    private TextView fjText;
    private ExpandGridView imageGrid;
    /**
     * Compressed photos waiting to be sent. compressImage hands this same list instance to
     * imgAdapter when it creates the adapter.
     */
    private List<WorkPlanProgressImgVo> imgList;
    private ProgressImageAdapter imgAdapter;

    private UploadListener uploadListener;
    
    private ProgressBar progressBar;
    
    private Button downloadButton;
    private DownloadManager downloadManager;
    private DownloadObserver downloadObserver;
    private WorkPlanDao planDao;
    /**
     * Set by onRefresh. It makes initLogic skip the stored-rows shortcut, and finishLoading
     * clears it.
     */
    private boolean refreshing = false;

    // 本地id与列表位置的缓存
    private HashMap<Long, Integer> idIndexMap = new HashMap<Long, Integer>();
    
    /**
     * Message code telling the handler to redraw the header's download button, bar and percentage
     * from plan.
     */
    private final int remoteType = 1;
    /**
     * True from the moment loadRemote starts until finishLoading runs. While it is true,
     * initLogic returns at once.
     */
    private boolean loading = false;
	/**
	 * Created on the activity's thread, so handleMessage always runs there, even when
	 * updateDownloadProgress sends from a worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the list adapter on the first message only. Later messages just notify the
			// adapter, then close the dialog and refresh animation.
			case localType:
				if (adapter == null) {
					adapter = new WorkProgressAdapter(JhProgressActivity.this, plan, progressList);
					listView.setAdapter(adapter);
					EMLog.e("JhProgressActivity", "本地数据");
				}
				adapter.notifyDataSetChanged();
				finishLoading();
				break;
			case remoteType:
				// Example: with progress 40 and downState 192, the bar shows 40, the text shows
				// "40%", and the button reads 暂停.
				progressBar.setProgress(plan.getProgress());
				progressText.setText(plan.getProgress() + "%");
				progressBar.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.VISIBLE);
				// Each label covers both a small code and a larger code for the same status, as
				// the inline comments say. The default also catches state 0, which updateDownloadProgress
				// sets when there is no task, so the bar is hidden.
				switch (plan.getDownState()) {
				case 1:
				case 2:
				case 190:
				case 192:// 等待、下载中
					downloadButton.setText("暂停");
					break;
				case 4:
				case 193:// 暂停
					downloadButton.setText("下载");
					break;
				case 8:
				case 200:// 成功
					downloadButton.setText("打开");
					progressBar.setVisibility(View.GONE);
					progressText.setVisibility(View.GONE);
					break;
				case 16:
				case 412:// 失败
					downloadButton.setText("下载");
					break;
				default:
					downloadButton.setText("下载");
					progressBar.setVisibility(View.GONE);
					progressText.setVisibility(View.GONE);
					break;
				}
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * Message code for a list refresh. It is a final int with a constant value, so the handler
     * above can use it as a case label even though it is declared later.
     */
    private final int localType = 0;
	private TextView progressText;
	
	@Override
    public void onBackPressed() {
        // The activity closes at once only when there is no text, no attachment and no photo.
        // Otherwise a confirmation dialog is shown.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
                && TextUtils.isEmpty(filePath) && (imgList==null || imgList.size()<=0)) {
            exitActivity();
            return;
        }
        createMessageDialog("提示", "您填写的信息还未提交，确定退出吗？", new MyDialog.MyDialogListener() {

            @Override
            public void onClickListener() {
                // On confirm, the compressed photo files are deleted on a background thread so
                // they do not stay on disk. The activity exits without waiting for that thread.
                if (imgList != null && imgList.size() > 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            for (ImageVo vo : imgList) {
                                String localPath = vo.getLocalPath();
                                if (!TextUtils.isEmpty(localPath)) {
                                    File file = new File(localPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            LogUtils.logDebug("JhProgressActivity", "删除图片完成！");
                        }
                    }.start();
                }
                exitActivity();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both DAOs were opened in initViews. The two unregister calls below match the
        // registrations made in initViews and loadData.
        planDao.close();
        progressDao.close();
        // 注销下载完成，进度更新监听
        getContentResolver().unregisterContentObserver(downloadObserver);
        // 注销上传监听
        TaskUploadHanlder.unregisterObserver(uploadListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_add:
            // The add button shows or hides the composer panel.
            if (bottomContainer.getVisibility() == View.GONE) {
                bottomContainer.setVisibility(View.VISIBLE);
            } else {
                bottomContainer.setVisibility(View.GONE);
            }
            break;
        case R.id.btn_take_file:// 文件
            pickFile();
            break;
        case R.id.btn_send:// 发送
            sendProgress();
            break;
        case R.id.btn_take_picture:// 拍照
            takePhoto();
            break;
        case R.id.wancheng:
        	showFinishDialog();
        	break;
        case R.id.file_down_btn:
			// The remote URL is the server base plus plan.getFujian(). The local path, the
			// download directory plus the attachment name, is only used to open or delete the
			// local copy.
			String uri = "http://www.oa-server.example/oa" + plan.getFujian();
			startDownload(DeviceUtils2.getDownloadDir() + plan.getFjmc(),//文件路径
					uri,
					plan.getFjmc(),//文件名称
					(Button) v);
			break;
        default:
            break;
        }
    }

	/**
	 * Asks for confirmation, then reports the plan as finished to the server. Local data changes
	 * only if the server answers with success.
	 */
	private void showFinishDialog() {
		TextView content = new TextView(context);
		content.setText("确定完成吗？");
		content.setTextSize(20);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(params);
		new MyDialog(context, "提示", content, new MyDialog.MyDialogListener() {
			
			@Override
			public void onClickListener() {
				// Sends a GET request with the login name as Msid and the plan id as Id. The
				// progress dialog covers the time between onStart and onFinish.
				AsyncHttpClient client = NetworkUtils.getHttpClient();
				RequestParams params = new RequestParams();
				params.put("Msid", BaseApplication.getInstance().getLoginName());
				params.put("Id", plan.getId());
				client.get("http://www.oa-server.example/oa" + getString(R.string.finishGzjh), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								showProgressDialog("正在提交...");
							}
							
							@Override
							public void onFinish() {
								super.onFinish();
								dismissProgressDialog();
							}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								try {
									String responseString = new String(responseBody, "UTF-8");
									// Success means the response body contains the text "success".
									// The plan row is then marked isFinished = 1, and RESULT_OK is
									// set before the activity closes.
									if (responseString.contains("success")) {
										//数据库更新isFinished
										ContentValues values = new ContentValues();
										values.put("isFinished", 1);
										planDao.update(plan.getId(), values);
										ToastUtils.showToast(getApplicationContext(),
												"提交成功");
										setResult(RESULT_OK);
										exitActivity();
									} else {
										ToastUtils.showToast(getApplicationContext(),
												"提交失败");
										
									}
								} catch (UnsupportedEncodingException e) {
									// UTF-8 is a charset every Java runtime must support, so this
									// branch is not expected to run.
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
									ToastUtils.showToast(getApplicationContext(),
											"提交失败");
							}
						});
				
			}
		}).show();
	}

	/**
	 * Acts on plan.getDownState(). Depending on the state it retries, pauses, resumes, opens the
	 * file or adds a new task. The button label is set straight away; the next updateDownloadProgress pass
	 * replaces it with the real status. Example: state 4 calls resumeDownload and shows 暂停.
	 */
	public void startDownload(String filePath, String uri, String saveName,
			Button btn) {
		long id = plan.getDown_id();
		int state = plan.getDownState();
		switch (state) {
		case 16:
		case 412:// 失败
			downloadManager.restartDownload(id);
			EMLog.d("JhProgressActivity", "重新下载");
			btn.setText("暂停");
			break;
		case 1:
		case 2:
		case 190:
		case 192:// 等待、下载中
			downloadManager.pauseDownload(id);
			EMLog.d("JhProgressActivity", "暂停下载");
			btn.setText("下载");
			break;
		case 4:
		case 193:// 暂停
			downloadManager.resumeDownload(id);
			EMLog.d("JhProgressActivity", "继续下载");
			btn.setText("暂停");

			break;
		case 8:
		case 200:// 成功
			// 判断本地文件是否存在
			Intent intent = IntentUtils.getOpenFileIntent(filePath);
			if (null != intent)
				startActivity(intent);
			else {
				downloadManager.restartDownload(id);
				Toast.makeText(getApplicationContext(), "本地文件不存在，正在重新下载",
						Toast.LENGTH_LONG).show();
				EMLog.d("JhProgressActivity", "本地文件不存在，重新下载");
				btn.setText("暂停");
			}
			EMLog.d("JhProgressActivity", "打开文件");

			break;
		// A new task is added only when state is 0 and id is 0. A state of 0 with a non-zero id
		// does nothing here.
		case 0:
			// 添加下载请求

			// 如果id==0,即没有该下载任务，则添加下载任务到下载队列
			if (id == 0) {// 删除本地文件
				// Any old file at the target path is removed before the new request is queued.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}

				Uri resource = Uri.parse(uri);
				DownloadManager.Request request = new DownloadManager.Request(
						resource);
				// 设置存储的位置
				request.setDestinationInExternalFilesDir(
				        BaseApplication.getInstance(), "dir", saveName);
				// 将下载请求加入下载队列
				id = downloadManager.enqueue(request);

				// The new task id is stored on plan and in the database, with downState 1, so
				// later updateDownloadProgress passes can find this task in the Downloads provider.
				plan.setDown_id(id);

				// This null check covers planDao being missing here; initViews normally creates
				// it.
				if (planDao == null) {
					planDao = new WorkPlanDao(context);
				}
				ContentValues values = new ContentValues();
				values.put("down_id", id);
				values.put("down_size", 0);
				values.put("downState", 1);
				planDao.update(plan.getId(), values);

				btn.setText("暂停");
			}
			break;
		default:
			ToastUtils.showToast(getApplicationContext(),"未知错误" + state);
			break;
		}
	}
	
	/**
	 * 更新文件上传进度
	 * 
	 * @param info
	 * @param index
	 */
	protected void updateUploadItem(CoreService.DataInfo info, int index) {
		// index is a position in the list view, so it counts the header rows. Callers add 2 to the
		// progressList index.
		System.out.println("更新的索引是" + index);
		switch (info.state) {
		case FAILURE:
		// On a terminal state the whole list is reloaded from the database, which picks up values
		// such as remote image addresses, rather than patching one row.
		case SUCCESS:// 上传成功后，更新所有文件信息，其中包括，更新图片的远程地址
			progressList = progressDao.queryByPlanId(plan.getId());
			if (adapter != null) {
				adapter.setData(progressList);
			}
			return;
		default:
			break;
		}

		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();

		// Only rows on screen are patched, and the child index is relative to the first visible
		// row. Example: first = 3 and index = 5 gives child 2.
		if (index < first || index > last) {// 判断传过来的列表下标是否在当前可视区域内
			return;
		}
		int painPosiont = index - first; // 想要更新的视图索引。

		View indexItem = listView.getChildAt(painPosiont);
		// The row is patched only if its tag is the adapter's ViewHolder.
		if (indexItem.getTag() instanceof WorkProgressAdapter.ViewHolder) {
			WorkProgressAdapter.ViewHolder holder = (WorkProgressAdapter.ViewHolder) indexItem.getTag();
			// The default text shows the percentage. WAITING, FAILURE, RETRY and unknown states
			// then replace it with their own text.
			holder.uploadText.setText("上传进度：" + info.progressPercent + "%");
			holder.uploadText.setVisibility(View.VISIBLE);
			switch (info.state) {
			case WAITING:
				String text = "等待";
				holder.uploadText.setText("" + text);
				break;
			case LOADING:
				text = "上传中";
				text += info.progressPercent + "%";
				break;
			case FAILURE:
				holder.uploadText.setText("" + "上传失败");
				break;
			case RETRY:
				holder.uploadText.setText("0%");
				break;
			case STARTED:
				break;
			case SUCCESS:
				break;
			case CANCELLED:
				break;
			default:
				holder.uploadText.setText("" + "上传失败");
				break;
			}
		}

	}
    
    /**
     * 保存计划进度，并加入上传队列
     */
    private void sendProgress() {
        // Trimmed text is required; the file and photos are optional.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), "内容不能为空");
            return;
        }
        // 如果以上都不为空，则保存并上传下。
        WorkProgress progress = new WorkProgress(plan);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Msid", BaseApplication.getInstance().getLoginName());
        progress.setMsid(BaseApplication.getInstance().getLoginName());
        params.put("PlanId", plan.getId() + "");
        params.put("Content", content);
        progress.setContent(content);
        ContentValues values = new ContentValues();
        // Both flags start at "0" and are only raised when a file or photos are present.
        params.put("hasFj", "0");
        params.put("imgCount", "0");
        if (!TextUtils.isEmpty(filePath)) {// 上传的文件
            values.put("file_path", filePath);
            params.put("hasFj", "1");

            progress.setFile_loacl_path(filePath);
            // The attachment is already on the device, so it is stored as fully downloaded (size
            // 100, state 8). Its name is the last path segment, for example "/sdcard/a/b.pdf"
            // gives "b.pdf".
            progress.setDown_size(100);
            progress.setDownState(8);
            String[] s = filePath.split("/");
            progress.setFjmc(s[s.length - 1]);
        }
        // 获取已添加图片路径
        if (imgList != null && imgList.size() > 0) {
            // Photo paths are joined with commas and the last comma is removed. Two photos give
            // "p1,p2".
            StringBuffer buffer = new StringBuffer();
            for (WorkPlanProgressImgVo vo : imgList) {
                buffer.append(vo.getLocalPath()).append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            values.put("imagePath", buffer.toString());
            progress.setImgData(imgList);
            progress.setImgCount(imgList.size());
            params.put("imgCount", imgList.size() + "");
        }

        String data = new Gson().toJson(params);
        // 以下代码是将发送计划进度消息加入到等待上传队列
        values.put("_url", getString(R.string.uploadWorkPlanProgress));
        values.put("_data", data);
        values.put("_type", 2);
        progress.setLy(1);
        progress.setProgress(0);
        // The entry's state is set to -1 when a network is available and -2 when it is not.
        if (NetworkUtils.isNetworkAvailable(context)) {// 有网络状态
            progress.setState(-1);
        } else {
            progress.setState(-2);
        }
        // The insert runs first so its local id can be used as the queue row's info_id. Upload
        // callbacks then find the row through that id in findPosition.
        Long id = progressDao.insert(progress);
        progress.setLocal_id(id);
        adapter.addItem(progress);
        values.put("info_id", id);
        getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
        if (progressList != null) {
            progressList.clear();
        }
        // The list is reloaded from the database so it matches the stored order after the insert.
        progressList = progressDao.queryByPlanId(plan.getId());
        adapter.setData(progressList);
        resetInput();
        listView.smoothScrollToPosition(listView.getBottom() - 1);// 界面列表跳转到最底部
    }

    /**
     * 根据本地id来寻找所在列表的位置
     *
     * @param local_id
     * @return
     */
    private int findPosition(long local_id) {
        if (idIndexMap.containsKey(local_id)) {
            int cached = idIndexMap.get(local_id);
            if (cached < progressList.size() && progressList.get(cached).getLocal_id() == local_id) {
                return cached;
            }
        }
        for (int i = 0; i < progressList.size(); i++) {
            if (progressList.get(i).getLocal_id() == local_id) {
                idIndexMap.put(local_id, i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears the composer after a send. The file button's listener is restored here because
     * onActivityResult removes it after a file is picked.
     */
    private void resetInput() {
        contentEdit.setText("");
        cameraButton.setImageResource(R.drawable.chat_tool_camera);
        cameraButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        fileNameText.setText("文件");
        filePath = null;

        picText.setText("拍照");
        picPath = null;
        if (imgList != null) {
            imgList.clear();
        }
        if (imgAdapter != null) {
            imgAdapter.clear();
        }
    }

    /**
     * start activity when user click add picture button
     */
    public void takePhoto() {
        // Request code 1 routes the camera result to the photo branch of onActivityResult.
        CameraLauncher.startCamera(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the user cancels, the pending path for that request is cleared: code 0 is the file
        // picker, code 1 is the camera.
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
            // 文件
            case 0:
                filePath = "";
                break;
            // 图片
            case 1:
                picPath = "";
                break;

            default:
                break;
            }
            return;
        }
        switch (requestCode) {
        // 文件资源
        case 0:
            // The content Uri is turned into a file path. An empty result shows a toast and stops.
            filePath = FileUtils.getPath(JhProgressActivity.this,
                    data.getData());
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showToast(getApplicationContext(), "文件不存在！");
                return;
            }
            File file = new File(filePath);

            EMLog.i("JhProgressActivity", "文件路径" + filePath + "," + file.length() + ",最大20971520");

            // The limit is 20971520 bytes, which is 20 × 1024 × 1024; the toast calls it 20M. Only
            // within the limit is the name shown and the file button's listener removed.
            if (file.length() > 20971520) {
                ToastUtils.showToast(getApplicationContext(), "上传单个文件最大20M！");
                filePath = null;
            } else {
                String[] s = filePath.split("/");
                fileNameText.setText(s[s.length - 1]);
                fileButton.setOnClickListener(null);
            }

            break;
        // 图片
        case 1:
            // The camera screen returns the path in the "path" extra.
            if (data != null) {
                picPath = data.getStringExtra("path");
            }
            if (!TextUtils.isEmpty(picPath)) {
                compressImage(picPath);
            }
            break;

        default:
            break;
        }
    }

    /**
     * 压缩图片，添加属性
     *
     * @param sourcePath
     */
    public void compressImage(String sourcePath) {
        // Compresses the photo in place, since source and save path are the same, and adds a time
        // watermark. The result is added to the photo grid only if the activity is not closing.
        showProgressDialog("正在处理图片...");
        ImageCompressAddTimeWaterHandler.Builder builder = new ImageCompressAddTimeWaterHandler.Builder(this)
                .setAddTimeWater(true)
                .setSourcePath(sourcePath)
                .setSavePath(sourcePath)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {

                    @Override
                    public void onComplete(String path) {
                        if (isFinishing()) {
                            return;
                        }
                        WorkPlanProgressImgVo vo = new WorkPlanProgressImgVo();
                        vo.setLocalPath(path);
                        // The first photo creates the list and an adapter that shares it. Later
                        // photos are added through imgAdapter.addItem.
                        if (imgAdapter == null) {// 适配器为空
                            if (imgList == null) {
                                imgList = new ArrayList<WorkPlanProgressImgVo>();
                            }
                            imgList.add(vo);
                            imgAdapter = new ProgressImageAdapter(
                                    JhProgressActivity.this, imgList, false);
                            imageGrid.setAdapter(imgAdapter);
                        } else {
                            imgAdapter.addItem(vo);
                        }
                        dismissProgressDialog();
                    }

                });
        builder.applyFooter();
    }

    /**
     * 选择文件
     */
    private void pickFile() {
        // Accepts any MIME type, limited to openable content. Request code 0 routes the result to
        // the file branch.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 设置类型，我这里是任意类型，任意后缀的可以这样写。
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"), 0);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showToast(getApplicationContext(), "请安装一个文件管理器");
        }
    }

    @Override
    protected void initLogic() {
        // Uses listView, planDao and progressDao, so initViews and initListeners must already have
        // run. It returns at once while a remote load is running.
        if (loading) {
            return;
        }
        // The plan passed in the "workPlan" extra only supplies the id. The database copy is what
        // gets shown.
        plan = (WorkPlanVo) getIntent().getSerializableExtra("workPlan");
        if (plan == null) {
            ToastUtils.showToast(getApplicationContext(), "没有找到对象");
            this.exitActivity();
            return;
        }
        WorkPlanVo temp = planDao.findById(plan.getId());
        if (temp == null) {
            ToastUtils.showToast(getApplicationContext(), "没有找到对象");
            this.exitActivity();
            return;
        }
        plan = temp;
        showProgressDialog("正在加载数据...");
        // 添加头部
        initHeader();
        // Unfinished plans get the long-press delete menu. Finished plans lose pull refresh, the
        // finish button and the composer.
        if (plan.getIsFinished() == 0) {
            registerForContextMenu(listView);// 给view注册相对应的菜单
        }
        if (plan.getIsFinished() == 1) {// 已完成
        	listView.setPullRefreshEnable(false);
            finishButton.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
        }
        // If stored rows exist and this is not a refresh, only the download state is refreshed on
        // a worker thread, and no network request is made.
        if (!refreshing) {
            progressList = progressDao.queryByPlanId(plan.getId());
            if (progressList != null && progressList.size() > 0) {
            	new Thread(this).start();
                return;
            }
		}
        // With no network and no stored rows, the list gets an adapter with null data.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            //获取不到网络,没有网络，无数据
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            adapter = new WorkProgressAdapter(JhProgressActivity.this, plan, null);
            listView.setAdapter(adapter);
            // 结束动画，设置UI...
            finishLoading();
            return;
        }
        // 获取远程数据
        loadRemote(true);

    }

    /**
     * 获取远程进度数据
     *
     * @param needDiag
     */
    private void loadRemote(boolean needDiag) {
        // Requests the plan's progress rows by planid. loading stays true until finishLoading
        // runs.
        RequestParams params = new RequestParams();
        params.put("planid", plan.getId() + "");
        loading = true;
        requestData(new RequestVo(getString(R.string.getWorkProgress), params, new WorkProgressParser()),
                new DataCallback() {
                    @Override
                    public void processData(Object object, int model) {
                        processList((List<WorkProgress>) object, model);
                    }

                    public void processList(final List<WorkProgress> items, int model) {
                        // Model 1 merges the server list into the database. Model -3 removes every
                        // stored row with state 0. Both then reload, run updateDownloadProgress and update
                        // the adapter on the main thread.
                        switch (model) {
                            case 1:
                                // 数据源替换
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // 通知数据库更新
                                        for (int i = 0; i < items.size(); i++) {
                                            items.get(i).setWorkPlanid(plan.getId());
                                        }
                                        progressDao.insertAll(items);
                                        // If the server sent fewer rows than are stored with state
                                        // 0, removeAll leaves the stored rows that the server did
                                        // not send, and those are deleted. This depends on how
                                        // WorkProgress matches in removeAll.
                                        progressList = progressDao.queryByState(plan.getId(), 0);

                                        if (items.size() < progressList.size()) {
                                            /**
                                             * 说明有更新
                                             */
                                            boolean removeAll = progressList.removeAll(items);
                                            if (removeAll) {
                                                for (int i = 0; i < progressList.size(); i++) {
                                                    progressDao.deleteById(progressList.get(i).getId());
                                                }
                                            }
                                        }
                                        progressList = progressDao.queryByPlanId(plan.getId());
                                        // updateDownloadProgress runs on this worker thread and posts its
                                        // own handler messages.
                                        updateDownloadProgress();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter == null) {
                                                    adapter = new WorkProgressAdapter(JhProgressActivity.this, plan, progressList);
                                                    listView.setAdapter(adapter);
                                                } else {
                                                    adapter.setData(progressList);
                                                }
                                            }
                                        });
                                    }
                                }.start();
                                break;
                            case -3:
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // All stored rows with state 0 for this plan are deleted
                                        // before the reload.
                                        progressList = progressDao.queryByState(plan.getId(), 0);
                                        if (progressList != null && progressList.size() > 0) {
                                            for (int i = 0; i < progressList.size(); i++) {
                                                progressDao.deleteById(progressList.get(i).getId());
                                            }
                                        }
                                        progressList = progressDao.queryByPlanId(plan.getId());
                                        updateDownloadProgress();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter == null) {
                                                    adapter = new WorkProgressAdapter(JhProgressActivity.this, plan, progressList);
                                                    listView.setAdapter(adapter);
                                                } else {
                                                    adapter.setData(progressList);
                                                }
                                            }
                                        });
                                    }
                                }.start();
                                break;
                        }
                        // 结束动画，设置UI...
                        finishLoading();
                    }
                }, needDiag, "正在加载数据...");
    }


    /**
     * 文件详情
     */
    private void initHeader() {
        // 只添加一次头部
        if (listView.getHeaderViewsCount() == 1) {
            // 添加头部
            View header = LayoutInflater.from(context).inflate(
                    R.layout.work_plan_header_item, null);
            LinearLayout fjll = (LinearLayout) header
                    .findViewById(R.id.file_down_LL);
            downloadButton = ((Button) header
                    .findViewById(R.id.file_down_btn));
            // The button's tag holds the full attachment URL.
            downloadButton.setTag("http://www.oa-server.example/oa"+plan.getFujian());
            progressBar = (ProgressBar) header
                    .findViewById(R.id.file_down_progress);
            progressText = (TextView) header.findViewById(R.id.tv_progress);
            TextView isfinish = (TextView) header.findViewById(R.id.tv_isfinish);
            TextView jhwctime = (TextView) header.findViewById(R.id.tv_jhwc_item_time);
            TextView jhcontent = (TextView) header.findViewById(R.id.tv_jh_item_content);
            TextView jhlyfrom = (TextView) header.findViewById(R.id.tv_jhly_item_from);
            TextView urgentDegree = (TextView) header.findViewById(R.id.tv_jjcd);
            TextView isTask = (TextView) header.findViewById(R.id.tv_isldzp);
            fjText = (TextView) header.findViewById(R.id.tv_fj);
            fjText.setText(plan.getFjmc());
            ExpandGridView gv = (ExpandGridView) header.findViewById(R.id.img_list_GV);
            String finishText = "未完成";
            String urgentDegreetxt = "不重要";
            String iszptext = " 自己填写";
            // Each label comes from a 0/non-zero flag: finished, urgent, and assigned versus
            // self-written.
            if (plan.getIsFinished() == 0) {// 未完成
                finishText = "未完成";
            } else {
                finishText = "已完成";
            }
            if (plan.getUrgentDegree() == 0) {
                urgentDegreetxt = "不重要";
            } else {
                urgentDegreetxt = "重要";
            }
            if (plan.getIsTask() == 0) {
                iszptext = " 自己填写";
            } else {
                iszptext = "领导指派";
            }
            isfinish.setText(finishText + "");
            jhwctime.setText(plan.getRemindTime() + "");
            jhcontent.setText(Html.fromHtml(plan.getContent()) + "");
            jhlyfrom.setText((plan.getLy() == 1 ? "手机" : "电脑"));
            urgentDegree.setText(urgentDegreetxt + "");
            isTask.setText(iszptext + "");
            ArrayList<WorkPlanImgVo> imgData = plan.getImgData();
            if (imgData != null && imgData.size() > 0) {
                gv.setAdapter(new PlanImageAdapter(context, imgData, true));
            } else {
                gv.setVisibility(View.GONE);
            }
            // The attachment row is hidden when the plan has no fujian. If a local path is stored,
            // the button opens that file, and falls back to onClick, which goes through
            // startDownload, when no intent is found.
            if (TextUtils.isEmpty(plan.getFujian())) {
                fjll.setVisibility(View.GONE);
            } else {
                fjll.setVisibility(View.VISIBLE);
                final String localPath = plan.getFile_local_path();
                if(!TextUtils.isEmpty(localPath)){
                	downloadButton.setText("打开");
                	downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = IntentUtils.getOpenFileIntent(localPath);
							if (null != intent)
								startActivity(intent);
							else {
								JhProgressActivity.this.onClick(v);
							}
						}
					});
                	
                }else{
                	downloadButton.setOnClickListener(this);
                }
            }

            // Passing false makes the header not selectable as a list item.
            listView.addHeaderView(header, null, false);
        }

    }

    @Override
    protected void loadData() {
    	// Load-more is turned off, which is why onLoadMore is empty. The upload observer
    	// registered here is unregistered in onDestroy.
    	listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        addButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        contentEdit.setOnFocusChangeListener(this);
        if (uploadListener == null) {
            uploadListener = new UploadListener();
        }
        TaskUploadHanlder.registerObserver(uploadListener);

    }

    @Override
    protected void initListeners() {

        // Finds the composer views and starts with the composer panel hidden.
        listView = (XListView) findViewById(R.id.listview);
        bottomContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        bottomContainer.setVisibility(View.GONE);// 隐藏

        addButton = (Button) findViewById(R.id.btn_add);
        sendButton = (Button) findViewById(R.id.btn_send);
        contentEdit = (EditText) findViewById(R.id.et_sendcontext);
        cameraButton = (ImageView) findViewById(R.id.btn_take_picture);
        fileButton = (ImageView) findViewById(R.id.btn_take_file);
        fileNameText = (TextView) findViewById(R.id.file_tv);
        picText = (TextView) findViewById(R.id.pic_tv);
        finishButton = (Button) findViewById(R.id.wancheng);
        addLayout = (LinearLayout) findViewById(R.id.addJhProgressLL);
        imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
    }

    @Override
    protected void initViews() {

        // Opens both DAOs, creates the download manager with access to all downloads, and watches
        // Downloads.CONTENT_URI including descendant URIs. Any download change therefore reaches
        // DownloadObserver.
        setContentView(R.layout.jh_progress_activity);
        if(planDao == null){
        	planDao = new WorkPlanDao(context);
        }
        if(progressDao == null){
        	progressDao = new WorkProgressDao(context);
        }
        downloadManager = new DownloadManager(
        		context.getContentResolver(),
        		context.getPackageName());
        downloadManager.setAccessAllDownloads(true);
        // 下载进度监听
        downloadObserver = new DownloadObserver(new Handler());
        getContentResolver().registerContentObserver(
        		Downloads.CONTENT_URI, true, downloadObserver);
    }

	@Override
	public void onRefresh() {
		// Sets refreshing so initLogic would skip stored rows. The request runs without a dialog
		// because the pull header already shows the refresh.
		refreshing = true;
		loadRemote(false);// 没有动画
	}
	
	@Override
	public void onLoadMore() {
		
	}

	/**
	 * Each change in the downloads provider starts a new thread that runs updateDownloadProgress. Bursts
	 * of changes therefore start several threads.
	 */
	public class DownloadObserver extends ContentObserver {

		public DownloadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new Thread(JhProgressActivity.this).start();
		}

	}
	
	/**
	 * Ends the loading state: closes the dialog, stops the pull animations, stamps the refresh
	 * time as MM-dd HH:mm, and clears both flags.
	 */
	public void finishLoading() {
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils
				.getCurrentTime("MM-dd HH:mm"));
		loading = false;
		refreshing = false;
	}
	
	 /**
     * 当前正在下载的，需要更新进度条
     */
    public void updateDownloadProgress() {
        // Runs off the main thread. It looks up the plan's download task by _id and copies its
        // status and percentage onto plan.
        long down_id = plan.getDown_id();
        Cursor cursor = this.getContentResolver()
        		.query(Downloads.CONTENT_URI,
                        null,
                        "_id = ?",
                        new String[]{String.valueOf(down_id)},
                        null);
        try {
            if (cursor.moveToFirst()) {
                long allLength = cursor
                        .getLong(cursor.getColumnIndexOrThrow("total_bytes"));
                long curLength = cursor
                        .getLong(cursor.getColumnIndexOrThrow("current_bytes"));
                int status = cursor.getInt(cursor
                        .getColumnIndexOrThrow("status"));
                LogUtils.logDebug("JhProgressActivity",
                        "下载状态:" + status);
                int percent = computePercent(allLength,
                        curLength);
                plan.setDownState(status);
                plan.setProgress(percent);

            } else {// 数据库中没有下载任务
                // When the provider has no such task, down_id is reset in the database and in
                // memory. If the stored local file exists, state is set to 8 so the button reads
                // 打开.
                ContentValues values = new ContentValues();
                values.put("down_id", 0);
                planDao.update(plan.getId(), values);

                // 更新内存数据
                plan.setDownState(0);//重置
                plan.setProgress(0);
                plan.setDown_id(0);
                // 判断本地文件是否存在
                String localPath = plan.getFile_local_path();
                if (!TextUtils.isEmpty(localPath)) {// 文件路径不为空
                    File loacal = new File(localPath);
                    if (loacal.exists()) {// 存在
                        plan.setDownState(8);
                    }
                }

            }
            // remoteType is sent only after plan holds the new values, so the handler draws
            // up-to-date numbers.
            handler.sendEmptyMessage(remoteType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Each progress row gets the same lookup. Rows with no matching task are reset to size 0,
        // state 0 and id 0.
        List<WorkProgress> rows = progressList;
        if (rows != null) {// 重置所有的下载状态、进度
            for (WorkProgress data : rows.toArray(new WorkProgress[0])) {
                if (data == null) {
                    continue;
                }
                long down_id1 = data.getDown_id();
                Cursor cursor1 = this
                        .getContentResolver()
                        .query(Downloads.CONTENT_URI,
                                null,
                                "_id = ?",
                                new String[]{String.valueOf(down_id1)},
                                null);
                try {
                    if (cursor1.moveToFirst()) {
                        long allLength = cursor1
                                .getLong(cursor1.getColumnIndexOrThrow("total_bytes"));
                        long curLength = cursor1
                                .getLong(cursor1.getColumnIndexOrThrow("current_bytes"));
                        int status = cursor1.getInt(cursor1
                                .getColumnIndexOrThrow("status"));
                        LogUtils.logDebug("JhProgressActivity",
                                "下载状态:" + status);
                        int percent = computePercent(allLength,
                                curLength);

                        data.setDown_size(percent);
                        data.setDownState(status);
                    } else {
                        /**
                         * 说明没有此下载任务。
                         */
                        data.setDown_size(0);
                        data.setDownState(0);
                        data.setDown_id(0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor1.close();
                }

            }
        }
        // localType is sent last, so the list redraws after every row has been updated.
        handler.sendEmptyMessage(localType);
    }

    /**
     * 计算下载数据比例
     *
     * @param total
     * @param current
     * @return
     */
    public int computePercent(long total, long current) {
        // A total of -1 is treated as unknown and gives 0. Otherwise the result is truncated
        // integer percent, computed in long. Example: total 2000, current 500 gives 50.
        if (total == -1) {
            return 0;
        } else {
            return (int) (current * 100 / total);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu has a single entry, id 0, for delete.
        super.onCreateContextMenu(menu, v, menuInfo);
        // 为特定视图创建上下文菜单
        menu.add(0, 0, 0, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 获取长按事件
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // getItem is called on the list's own adapter, so the position includes the header rows. A
        // null item ends handling.
        int position = info.position;
        Object object = listView.getAdapter().getItem(position);
        if (object == null) {
            return true;
        }
        WorkProgress selectProgress = (WorkProgress) object;
        if (item.getItemId() == 0) {
            // Removes the entry's downloaded attachment from the download directory.
            String fileName = selectProgress.getFjmc();
            if(!TextUtils.isEmpty(fileName)){
            	String localPath = DeviceUtils2.getDownloadDir() + fileName;
            	File file = new File(localPath);
            	if(file.exists()){
            		file.delete();
            	}
            }
            if (selectProgress.getImgCount() > 0) {
                for (WorkPlanProgressImgVo vo : selectProgress.getImgData()) {
                    deleteImageFiles(vo);
                }
            }
            // 判断是否有上传任务或者下载任务正在进行
            if (TextUtils.isEmpty(selectProgress.getId())) {
                // 此任务可能正在上传当中
                getCoreService().removePendingUpload(Long.valueOf(selectProgress.getLocal_id()));
                getContentResolver().delete(UploadVo.Upload.CONTENT_URI,
                        "info_id = ? ",
                        new String[]{String.valueOf(selectProgress.getLocal_id())});

                // 更新内存与UI
                progressDao.deleteByLocalId(selectProgress.getLocal_id());
                adapter.removeItem(selectProgress);
            } else {// 说明需要删除远程
                // 发送删除远程计划进度消息
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("msid", BaseApplication.getInstance().getLoginName());
                params.put("keyValues", selectProgress.getId());
                String data = new Gson().toJson(params);
                ContentValues values = new ContentValues();
                values.put("_url", getString(R.string.delGzjh_progress));
                values.put("_state", -1);// 加入上传队列状态为：等待
                values.put("_data", data);
                values.put("_type", 9);
                values.put("info_id", selectProgress.getLocal_id());
                getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);// 加入到上传队列.
                values.clear();
                values.put("_state", 2);

                progressDao
                        .updateByLocalId(selectProgress.getLocal_id(),
                                values);
                adapter.removeItem(selectProgress);
            }
        }
        return true;
    }

    /**
     * 删除缓存的缩略图、大图及本地压缩图片
     *
     * @param vo
     */
    private void deleteImageFiles(ImageVo vo) {
        // Files are removed only when a thumbnail address exists. That covers the cached
        // thumbnail, the cached full image, both named by BitmapUtil.getFileName under CACHE_DIR,
        // and the compressed local copy.
        if (!TextUtils.isEmpty(vo.getSlt())) {// 删除已下载的缩略图
            String thubName = BitmapUtil.getFileName(vo.getSlt());// 缩略图
            String thumbPath = BitmapUtil.CACHE_DIR
                    + thubName;
            // 删除图片文件
            File thumbFile = new File(thumbPath);// 缩略图
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
            // 获取大图
            String imgName = BitmapUtil.getFileName(vo.getImgPath());
            String imgPath = BitmapUtil.CACHE_DIR
                    + imgName;
            // 删除图片文件
            File imgFile = new File(imgPath);// 大图
            if (imgFile.exists()) {
                imgFile.delete();
            }
            // 删除本地图片--压缩后的文件
            String localPath = vo.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
        }
    }

    public void removeImage(WorkPlanProgressImgVo vo) {
        // Removes the item from the pending photos so sendProgress no longer includes it.
        imgList.remove(vo);
    }

    @Override
    public void run() {
        updateDownloadProgress();
    }

    /**
     * Receives upload events. Only type 2, the progress uploads queued by sendProgress, are
     * handled. The progress is stored on the row, then the visible item is updated on the main
     * thread, with 2 added to skip the header rows.
     */
    private class UploadListener implements UploadObserver {

        @Override
        public void onProgressChanged(final CoreService.DataInfo info) {

            if (info.type != 2) {
                return;
            }
            final int position = findPosition(info.infoId);
            if (position < 0) {
                return;
            }
            progressList.get(position).setProgress(
                    info.progressPercent);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUploadItem(info, position + 2);
                }
            });

        }

        @Override
        public void onStateChanged(final CoreService.DataInfo info) {
            if (info.type != 2) {
                return;
            }
            final int position = findPosition(info.infoId);
            if (position < 0) {
                return;
            }
            progressList.get(position).setProgress(
                    info.progressPercent);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUploadItem(info, position + 2);
                }
            });

        }


    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus, waits 300 ms and then scrolls the list toward its end.
		if(hasFocus){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.smoothScrollToPosition(listView.getBottom()-1);
				}
			}, 300);
		}
		
	}

}
