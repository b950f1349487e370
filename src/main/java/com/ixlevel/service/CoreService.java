/*
 * Keeps a background upload queue running: rows inserted into the upload table are posted to the
 * server, and the local plan and progress records are then updated or removed according to the
 * reply. onCreate registers a content observer and a connectivity receiver. Both feed URIs into
 * priorityUris, which an UploadThread started with resultHandler consumes. The run loop takes a
 * queued URI or else the newest row that has failed fewer than two times, builds a DataInfo, fills
 * in a missing address, and posts it with the blocking client. Success deletes the row and
 * broadcasts a result; failure raises retry_count and calls handleUploadFailure. The older handler
 * path shares the currentData/currentUrl pair and the uploading flag.
 */
package com.ixlevel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.util.EMLog;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.MyGeoCodeResult;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.service.upload.UploadObserver;
import com.ixlevel.service.upload.UploadThread;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.FileHashUtil;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.plan.parser.WorkPlanParser;
import com.ixlevel.work.plan.parser.WorkProgressParser;
import com.ixlevel.work.plan.db.WorkPlanDao;
import com.ixlevel.work.plan.db.WorkProgressDao;
import com.ixlevel.work.plan.domain.WorkPlanVo;
import com.ixlevel.work.plan.domain.WorkProgress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来处理网络请求和数据解析分析的后台服务类。
 * <p>
 * 监听上传表中的新数据，完成数据上传，写入本地数据库工作。
 */
public class CoreService extends Service implements Runnable {

    /**
     * Used as the log tag, as the wake lock tag, and as both the id and the name of the
     * notification channel created in onStartCommand.
     */
    private final String logTag = "CoreService";
    protected static final Object nullLock = null;
    /**
     * Set in onDestroy from CacheUtils.isAppExited and in the finish paths from the
     * "location_service_exit" preference. When it is true the service stops itself, and onDestroy
     * does not restart it.
     */
    private boolean locationServiceExit = false;//是否退出定位服务程序

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears changes while the
     * service is alive.
     */
    private ChangeObserver changeObserver;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    /**
     * Only submitPendingData uses this shared field, which holds its full-table query and is
     * closed in that method's finally block.
     */
    private Cursor cursor;

    /**
     * At most one lock is held at a time: acquireWakeLock only creates a lock when this is null,
     * and releaseWakeLock sets it back to null, so the next acquire builds a fresh one.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * 待发送的数据队列
     */
    private HashMap<Long, DataInfo> pendingUploads = new HashMap<Long, DataInfo>();
    /**
     * 标识是否正在上传数据
     */
    private boolean uploading = false;
    /**
     * 当前正在上传的数据。
     */
    private DataInfo currentData;
    /**
     * 当前正在上传的地址
     */
    private String currentUrl = "";
    /**
     * 服务连接后返回给Activity的接口类。
     */
    private final IBinder binder = new LocalBinder();

    /**
     * 用来上传数据的客户端
     */
    private AsyncHttpClient httpClient;
    /**
     * Blocking client: its get and post return only after the response handler callbacks have run
     * on the calling thread. That lets run() finish the file check before it posts, and finish one
     * row before it picks the next.
     */
    private SyncHttpClient syncHttpClient;
    /**
     * json工具类
     */
    private Gson gson;

    /**
     * 客户端提交数据线程。
     */
    @Deprecated
    private SubmitThread submitThread;

    /**
     * Older worker that runs one pass of submitPendingData. A finished instance cannot be
     * restarted, so startSubmitThread builds a new one.
     */
    @Deprecated
    private class SubmitThread extends Thread {
        @Override
        public void run() {
            // A single pass: it uploads at most one row, and the success callback in postUpload
            // starts the next pass.
            submitPendingData();
        }
    }

    /**
     * When true, submitPendingData skips the pending map and uploads the newest row straight from
     * the table.
     */
    private boolean autoUpload = true;

    /**
     * While true, sendLoginLog returns at once and no network event records are queued.
     */
    private boolean loginLogDisabled = true;

    /**
     * Created lazily by initPreferences and read only for the "location_service_exit" flag.
     */
    private SharedPreferences functionPrefs;

    /**
     * Drops a cached entry by upload row id. Removing an id that is not in the map does nothing.
     */
    public void removePendingUpload(Long id) {
        pendingUploads.remove(id);
    }

    /**
     * Bound components in the same process call getService and use the service object directly,
     * with no IPC marshalling.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running instance, so callers share its fields, such as pendingUploads.
         */
        public CoreService getService() {
            return CoreService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance.
        return binder;
    }

    public CoreService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is created on the thread running onCreate, so onChange callbacks are
        // delivered on that thread's looper.
        changeObserver = new ChangeObserver(new Handler());
        // With notifyForDescendants set to true, changes to single-row URIs under the content URI
        // also reach the observer, not only changes to the base URI.
        getContentResolver().registerContentObserver(UploadVo.Upload.CONTENT_URI, true, changeObserver);
        syncHttpClient = new SyncHttpClient();
        // Zero retries and a 35000 ms timeout. A slow or failed post therefore goes straight to
        // onFailure, and the row's retry_count handles any retry.
        syncHttpClient.setMaxRetriesAndTimeout(0, 35000);
        gson = new Gson();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for connectivity changes only. The receiver re-reads the active network
        // itself and does not rely on intent extras.
        registerReceiver(networkReceiver, intentFilter);
        //初始化上传线程
        startUploadThread();
    }

    /**
     * Returns a new array with base first and second after it, for example ["a"] and ["b","c"]
     * give ["a","b","c"]. A null argument throws, so the caller swaps null for an empty array
     * first.
     */
    private String[] concatArrays(final String[] base, final String[] second) {
        final String[] allPaths = new String[base.length + second.length];
        System.arraycopy(base, 0, allPaths, 0, base.length);
        System.arraycopy(second, 0, allPaths, base.length, second.length);
        return allPaths;
    }

    /**
     * Writes a network event as an ordinary upload row (type 15, state -1, info_id 0) instead of
     * posting it. It then travels through the same queue and retry rules as any other upload.
     */
    private void sendLoginLog(String s) {
        if (loginLogDisabled) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        String loginName = BaseApplication.getInstance().getLoginName();
        // Without a logged-in user nothing is queued, because the login name is the record's key
        // field "sjhm".
        if (TextUtils.isEmpty(loginName)) {
            return;
        }
        map.put("sjhm", loginName);
        map.put("leType", s);
        map.put("imei", DeviceUtils2.getImei(getApplicationContext()));
        // The time part uses hyphens as well, for example 2000-01-02 03-04-05.
        map.put("date", DateUtils.getCurrentTime("yyyy-MM-dd HH-mm-ss"));

        String data = new Gson().toJson(map);
        ContentValues values = new ContentValues();
        values.put("_url", getString(R.string.send_login_log));
        values.put("_data", data);
        values.put("file_path", "");
        values.put("imagePath", "");
        values.put("_type", 15);
        values.put("_state", -1);
        values.put("info_id", 0);

        // A null URI means the provider rejected the insert. The result is only logged, and the
        // event is dropped.
        Uri uri = getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
        if (uri != null) {
            LogUtils.debug(logTag, "添加数据监听成功 ，网络状态为：" + s);
        } else {
            LogUtils.debug(logTag, "添加数据监听失败， 网络状态为：" + s);
        }
    }

    UploadThread uploadThread;

    private void startUploadThread() {
        // The thread gets resultHandler and the shared queue. Whatever it sends to the handler
        // runs on the main looper.
        uploadThread = new UploadThread(getApplicationContext(), resultHandler);
        uploadThread.setUriQueue(priorityUris);
        uploadThread.start();
    }

    /**
     * 触发上传数据位完成，添加一条特殊数据。将这条数据添加到uri队列中使之激活UploadThread线程工作。
     */
    private void enqueueUploadTrigger() {
        // Builds the content URI with -1 appended as its id. It marks a wake-up signal rather than
        // a real record.
        Uri mUri = ContentUris.appendId(UploadVo.Upload.CONTENT_URI.buildUpon(), -1L).build();
        // offer never blocks on this unbounded queue. PriorityBlockingQueue orders by Uri's
        // natural string order, not by arrival, so the order in which URIs are taken need not
        // match the order of inserts.
        priorityUris.offer(mUri);
    }

    private synchronized void triggerUpload() {
    }

    @Deprecated
    private synchronized void startSubmitThread() {
        if (submitThread == null) {
            submitThread = new SubmitThread();
            submitThread.start();
        } else if (submitThread != null && !submitThread.isAlive()) {
            submitThread = new SubmitThread();
            submitThread.start();
        } else {
            LogUtils.debug(logTag, "dataSubmitThread 线程处于活动状态！");
        }
    }

    @Deprecated
    public void submitPendingData() {
        if (autoUpload) {
            if (!uploading)
                uploadLatestPending();
        } else {
            synchronized (pendingUploads) {
                //查询所有数据
                cursor = getContentResolver().query(UploadVo.Upload.CONTENT_URI, null, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        // Entries are keyed by row id, so reloading an id already in the map
                        // replaces its DataInfo. An exception stops the loop, but rows cached
                        // before it are kept.
                        cacheDataInfo(cursor);
                    }
                } catch (Exception e) {
                    EMLog.e("CoreService", "查询上传出现错误" + e.getMessage());
                } finally {
                    cursor.close();
                }

                if (!uploading) {
                    // HashMap iteration order is unspecified, so the chosen row is arbitrary. It
                    // is removed before startUpload so a later pass does not pick it again.
                    final Iterator<Long> it = pendingUploads.keySet().iterator();
                    if (it.hasNext()) {
                        DataInfo info = pendingUploads.get(it.next());
                        pendingUploads.remove(info.recordId);
                        startUpload(info);
                    }
                }
            }
        }
    }

    /**
     * 对一条cursor中的数据进行缓存。
     *
     * @param cursor 需要处理的cursor
     */
    private void cacheDataInfo(Cursor cursor) throws FileNotFoundException {
        // Builds a DataInfo from the current cursor row without moving the cursor. The column
        // reads match uploadCursorData and readDataInfo.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String url = cursor.getString(cursor.getColumnIndex("_url"));
        String data = cursor.getString(cursor.getColumnIndex("_data"));
        String imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
        String extra = cursor.getString(cursor.getColumnIndex("file_path"));
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        long infoId = cursor.getLong(cursor.getColumnIndex("info_id"));

        // The _data JSON object becomes a string map. The same map backs the request params and
        // DataInfo.data, so both start with identical fields.
        HashMap<String, String> table = gson.fromJson(data, new TypeToken<HashMap<String, String>>() {
        }.getType());

        // retry_count is read even though this path never writes it back. A null column reads as
        // 0.
        int retry = cursor.getInt(cursor.getColumnIndex("retry_count"));
        /*
         * 上传参数以及文件
		 */
        RequestParams params = new RequestParams(table);
        // 带文件上传
        if (!TextUtils.isEmpty(extra)) {
            // Parts are named "Fujian" plus the index of the path in the list. A missing file
            // leaves a gap: "a,b" with a missing gives only Fujian1.
            final String[] paths = extra.split(",");
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                if (file.exists()) {
                    params.put("Fujian" + i, file, "file");
                }
            }
        }
        // 带图片上传
        List<File> files = new ArrayList<File>();
        if (!TextUtils.isEmpty(imagePath)) {
            // Empty segments such as the one between ",," are skipped, but the index still counts
            // them. Each existing image is also kept in files so it can be deleted after a
            // successful upload.
            final String[] paths = imagePath.split(",");//逗号分隔
            for (int i = 0; i < paths.length; i++) {
                if (!TextUtils.isEmpty(paths[i])) {
                    File file = new File(paths[i]);
                    if (file.exists()) {
                        params.put("ImgPath" + i, file, "image/jpeg");
                        files.add(file);
                    }
                }
            }
        }
        DataInfo info = new DataInfo();
        info.recordId = id;
        info.url = url;
        info.infoId = infoId;
        info.params = params;
        info.type = type;
        info.data = table;
        info.files = files;
        info.retryCount = retry;
        // Keyed by row id, so a duplicate id overwrites the earlier entry.
        pendingUploads.put(id, info);
    }

    @Deprecated
    public synchronized void startUpload(final DataInfo info) {
        // Resets the progress throttle so the first progress broadcast of this upload is not held
        // back by the previous upload's timestamp.
        lastProgressTime = 0;
        lastProgress = 0;
        resetLocalState(info);
        //请求的地址
        final String url = "http://www.oa-server.example/oa" + info.url;
        currentData = info;
        currentUrl = url;
        //校验当前数据是否是否已经获取位置信息。
        if (info.type == 6 || info.type == 4) {
            //信息采集 客户拜访，如果位置为空并且经纬度不为空的话，就重新获取位置信息
            HashMap<String, String> data = info.data;
            String address = data.get("address");
            String latitude = data.get("latitude");
            String longitude = data.get("longitude");
            // Asks for reverse geocoding only when the address is empty, both coordinates are
            // present and they are not both "0". For example, latitude "0" with longitude "121.5"
            // still qualifies.
            if (TextUtils.isEmpty(address) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !("0".equals(latitude) && "0".equals(longitude))) {
                /**
                 * 需要重新获取地址，进入handler处理。
                 */
                Message message = resultHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("lat", latitude);
                bundle.putString("lng", longitude);
                // arg1 becomes the mode in resolveLocation, and 6 selects the branch that writes a
                // single "address" field.
                message.arg1 = 6;
                message.setData(bundle);
                message.what = 101;
                resultHandler.sendMessage(message);
                return;
            }
        }
        // The coordinates need no lookup, so the handler posts the stored currentData at once.
        resultHandler.sendEmptyMessage(100);
    }

    /**
     * Looks up an address asynchronously and writes the result, or a placeholder, into data.params
     * according to mode. It then restores currentData and currentUrl and sends message 100, so the
     * post happens only after the lookup answers.
     */
    private void resolveLocation(final DataInfo data, String latitude, String longitude, final int mode) {
        Location location = new Location("");
        // Double.valueOf throws NumberFormatException for text that is not numeric, and the
        // exception propagates to the handler that called this method.
        location.setLatitude(Double.valueOf(latitude));
        location.setLongitude(Double.valueOf(longitude));

        // Only the reverse callback does any work; the forward geocode callback is left empty.
        CacheUtils.reverseGeoCode(location, new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                //什么也不用干
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                LogUtils.debug(logTag, "核心服务中解析" + result);
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> poiList = null;
                    // The address starts with the full address. Up to three POI names follow, each
                    // after a comma, for example "Main Rd 1,Mall,Park,Station".
                    StringBuffer address = new StringBuffer(result.getAddress());
                    poiList = result.getPoiList();
                    if (poiList != null && !poiList.isEmpty()) {
                        int count = 0;
                        for (PoiInfo info : poiList) {
                            address.append(',');
                            address.append(info.name);
                            // The pre-increment stops the loop right after the third name is
                            // appended.
                            if (++count == 3) {
                                break;
                            }
                        }
                    }

                    // Mode 0 fills four separate region fields. Mode 6 fills only "address". Any
                    // other mode leaves params unchanged.
                    switch (mode) {
                        case 0://拜访
                            data.params.put("province", result.getAddressDetail().province);
                            data.params.put("city", result.getAddressDetail().city);
                            data.params.put("area", result.getAddressDetail().district);
                            data.params.put("addr", address.toString());
                            break;
                        case 6://信息采集
                            data.params.put("address", address.toString());
                            break;
                    }
                    LogUtils.debug(logTag, "GPS获取位置：" + result.getAddress() + "\n" + address.toString());
                } else {
                    // A failed or null result still leads to an upload, with the placeholder text
                    // in place of the address fields.
                    switch (mode) {
                        case 0://客户拜访
                            data.params.put("province", "无位置信息");
                            data.params.put("city", "无位置信息");
                            data.params.put("area", "无位置信息");
                            data.params.put("addr", "无位置信息");
                            break;
                        case 6://信息采集
                            data.params.put("address", "无位置信息");
                            break;
                    }
                }
                //保存当前参数
                currentData = data;
                currentUrl = "http://www.oa-server.example/oa" + data.url;
                resultHandler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * 用来处理有效结果回调
     */
    @Deprecated
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //根据what来判断是数据参数否可用,可用的话，就上传数据
            switch (msg.what) {
                case 100:
                    postUpload(currentData, currentUrl);
                    break;
                case 101: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String lat = data.getString("lat");
                        String lon = data.getString("lng");
                        resolveLocation(currentData, lat, lon, msg.arg1);
                    }
                }
                // falls through
                case 102: {
                    String message = (String) msg.obj;
                    ToastUtils.show(getApplicationContext(), message);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void postUpload(final DataInfo info, String url) {
        // The lock keeps the CPU running during the asynchronous post. Both failure paths and
        // onFinish release it.
        acquireWakeLock();
        LogUtils.info(logTag, "上传地址：" + url);
        LogUtils.info(logTag, "上传参数：" + info.params.toString());
        // Callbacks arrive later, so this method returns before the upload ends. The uploading
        // flag tracks the upload in the meantime.
        httpClient.post(getApplicationContext(), url, info.params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                broadcastProgress(info, bytesWritten, totalSize);
            }

            @Override
            public void onRetry(int no) {
                super.onRetry(no);
                EMLog.e(logTag, "重试" + no + ",----" + info.infoId);
            }

            @Override
            public void onStart() {
                // Set at the start so submitPendingData does not begin a second upload while this
                // one is in flight.
                uploading = true;
                super.onStart();
                Intent intent = new Intent("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", info.type);
                intent.putExtra("state", "start");
                intent.putExtra("_id", info.recordId);
                intent.putExtra("info_id", info.infoId);
                sendUploadBroadcast(intent);
            }


            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = "";
                try {
                    // Decoding the body as UTF-8. If that fails, result stays empty and the reply
                    // is judged on the empty string.
                    result = new String(arg2, "UTF-8");
                    LogUtils.debug(CoreService.class.getName(), "上传结果：" + result);
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                // The reply counts as accepted only when replyState yields "success" or "OK". Any
                // other state takes the failure branch even though HTTP succeeded.
                String state = TaskUploadHanlder.replyState(result);
                if (state.equals("success") || state.equals("OK")) {
                    //从数据从中删除记录。
                    getContentResolver().delete(UploadVo.Upload.CONTENT_URI, "_id = ? ", new String[]{info.recordId + ""});
                    broadcastResult(info, result);
                    if (autoUpload) {
                        // 再查询数据库，发送未发送成功的数据
                        uploading = false;
                        // Clearing uploading first lets the new pass start the next newest row
                        // instead of stopping at the uploading check.
                        startSubmitThread();
                    }
                } else {
                    handleUploadFailure(info);
                    uploading = false;
                    releaseWakeLock();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                if (arg2 != null) {
                    try {
                        String str = new String(arg2, "UTF-8");
                        System.out.println(str);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // arg3 is dereferenced here, so the log line relies on the library passing a
                // throwable on failure.
                LogUtils.debug(logTag, "onFailure:" + arg3.getMessage());
                handleUploadFailure(info);
                uploading = false;
                releaseWakeLock();
            }

            @Override
            public void onFinish() {
                LogUtils.debug(logTag, "onFinish");
                super.onFinish();
                // Runs after success or failure, so the flag and the wake lock are cleared even on
                // paths that did not clear them.
                uploading = false;
                releaseWakeLock();
            }
        });
    }

    /**
     * Throttle state shared by every upload; startUpload resets it. lastProgress is reset but not
     * read in this class.
     */
    long lastProgressTime = 0;
    int lastProgress = 0;

    private void broadcastProgress(DataInfo info, int currentProgress, int totalProgress) {
        double cp = currentProgress;
        double tp = totalProgress;
        // Truncated percentage: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
        int percent = (int) (cp * 1.0 / tp * 100);
        //进度最多显示99
        if (100 == percent) {
            // A full 100 is reported as 99, so listeners reach completion only through the result
            // broadcast, not through progress.
            percent = 99;
        }
        //限制广播频率：每秒最多一次，进度为99时立即发送
        long currentTimeMillis = System.currentTimeMillis();
        // At most one broadcast per second, except that 99 always goes out, so the last step is
        // never dropped.
        if (currentTimeMillis - lastProgressTime > 1_000 || percent == 99) {
            lastProgressTime = currentTimeMillis;
            Intent intent = new Intent("com.ixlevel.jiuzhouxing.uploadReceiver");
            intent.putExtra("type", info.type);
            intent.putExtra("state", "progress");
            intent.putExtra("progress", percent);
            intent.putExtra("_id", info.recordId);
            intent.putExtra("info_id", info.infoId);
            sendUploadBroadcast(intent);
            LogUtils.debug(logTag, "发送进度：" + percent);
        }
    }

    /**
     * 上传前把本地日计划或完成统计记录的状态置为-1。
     */
    private void resetLocalState(DataInfo info) {
        ContentValues values = new ContentValues();
        switch (info.type) {
            case 1:
                WorkPlanDao workPlanDao = new WorkPlanDao(getApplicationContext());
                values.clear();
                values.put("_state", -1);
                workPlanDao.update(info.infoId, values);
                break;
            case 2:
                WorkProgressDao progressDao = new WorkProgressDao(getApplicationContext());
                values.clear();
                values.put("_state", -1);
                progressDao.update(info.infoId, values);
                break;
        }
    }

    /**
     * 上传成功后更新本地数据，并发送结果广播。
     *
     * @param info   上传的数据
     * @param result 上传到服务器后返回的结果。
     */
    private void broadcastResult(DataInfo info, String result) {
        Intent result_intent = null;
        switch (info.type) {
            case 0://上传客户拜访结果
                //do nothing
                break;
            case 1://上传日计划结果
            // Type 8 shares plan parsing. The intent carries info.type, so receivers can tell 1
            // from 8.
            case 8://补单
                result_intent = parsePlanResponse(info, result, result_intent);
                break;
            case 2://上传完成统计结果
                result_intent = parseProgressResponse(info, result, result_intent);
                break;
            case 3://发送消息
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", 3);
                result_intent.putExtra("_id", info.recordId);
                result_intent.putExtra("state", "success");
                EMLog.e(logTag, "发送通知结果：：" + result);
                // Only types 3, 4, 6 and 14 delete their uploaded images. Type 5 and the rest keep
                // their files.
                deleteFiles(info.files);
                break;
            case 4://客户拜访
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", 4);
                result_intent.putExtra("_id", info.recordId);
                result_intent.putExtra("state", "success");
                deleteFiles(info.files);
                // The toast goes through resultHandler because this method can run on the upload
                // worker thread, and a toast needs the main looper.
                resultHandler.obtainMessage(102, "客户拜访提交成功！").sendToTarget();
                break;
            case 5://发送资料
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", 5);
                result_intent.putExtra("state", "success");
                result_intent.putExtra("_id", info.recordId);
                EMLog.e(logTag, "发送通知结果：：" + result);
                resultHandler.obtainMessage(102, "资料发送成功！").sendToTarget();
                break;
            case 6://信息采集
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", 6);
                result_intent.putExtra("_id", info.recordId);
                result_intent.putExtra("state", "success");
                deleteFiles(info.files);
                resultHandler.obtainMessage(102, "信息采集上传成功！").sendToTarget();
                break;
            case 7://日计划 删除
                WorkPlanDao workPlanDao = new WorkPlanDao(getApplicationContext());
                // Types 7 and 9 are server-side deletions; once the server accepts them, the local
                // plan or progress record with infoId is removed.
                workPlanDao.delete(info.infoId);
                EMLog.e(logTag, "删除结果：" + result);
                break;
            case 9://完成统计 删除
                WorkProgressDao workProgressDao = new WorkProgressDao(getApplicationContext());
                workProgressDao.delete(info.infoId);
                EMLog.e(logTag, "删除结果：" + result);
                break;
            case 12://客户随笔
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", 12);
                result_intent.putExtra("_id", info.recordId);
                result_intent.putExtra("state", "success");
                resultHandler.obtainMessage(102, "客户随笔提交成功！").sendToTarget();
                break;
            case 13://订单
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", 13);
                result_intent.putExtra("_id", info.recordId);
                result_intent.putExtra("state", "success");
                resultHandler.obtainMessage(102, "订单提交成功！").sendToTarget();
                break;
            case 14:
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", info.type);
                result_intent.putExtra("_id", info.recordId);
                result_intent.putExtra("state", "success");
                deleteFiles(info.files);
                break;
        }
        sendUploadBroadcast(result_intent);
    }

    /**
     * Accepts a null or empty list and skips null or already-missing files. The result of delete
     * is ignored, so a file that cannot be deleted stays on disk.
     */
    private void deleteFiles(List<File> files) {
        if (files != null && !files.isEmpty()) {
            //删除文件
            for (File file : files) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private Intent parseProgressResponse(DataInfo info, String result, Intent result_intent) {
        try {
            // Expects an object with "state" and "data" keys. A missing key throws JSONException,
            // and the caller's intent, null here, is returned unchanged.
            JSONObject object = new JSONObject(result);
            String state = object.getString("state");
            EMLog.e(logTag, state);
            String data = object.getString("data");
            WorkProgressParser parser = new WorkProgressParser();
            try {
                // A null list or an exception from the parser returns the intent unchanged, so no
                // success broadcast is sent.
                List<WorkProgress> workPlans = parser.parse(data);
                if (workPlans == null) {
                    return result_intent;
                }
                // An empty list makes get(0) throw, which the inner catch swallows. Only the first
                // parsed record is saved.
                WorkProgress plan = workPlans.get(0);
                WorkProgressDao dao = new WorkProgressDao(getApplicationContext());
                // The local id ties the server's copy to the local record, so save can update that
                // record rather than add a new one.
                plan.setLocal_id(info.infoId);
                dao.save(plan);
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", 2);
                result_intent.putExtra("state", "success");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result_intent;
    }

    /**
     * Same flow as parseProgressResponse for plan replies. It also checks the first element for
     * null, and the intent carries the original type (1 or 8).
     */
    private Intent parsePlanResponse(DataInfo info, String result, Intent result_intent) {
        try {
            JSONObject object = new JSONObject(result);
            String state = object.getString("state");
            EMLog.e(logTag, state);
            String data = object.getString("data");
            WorkPlanParser parser = new WorkPlanParser();
            try {
                List<WorkPlanVo> workPlans = parser.parse(data);
                if (workPlans == null) {
                    return result_intent;
                }
                WorkPlanVo plan = workPlans.get(0);
                if (plan == null) {
                    return result_intent;
                }
                WorkPlanDao dao = new WorkPlanDao(getApplicationContext());
                plan.setLocal_id(info.infoId);
                dao.save(plan);
                result_intent = new Intent();
                result_intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                result_intent.putExtra("type", info.type);
                result_intent.putExtra("state", "success");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result_intent;
    }

    /**
     * 处理上传数据失败的业务。
     *
     * @param info 上传的数据的信息。
     */
    private void handleUploadFailure(final DataInfo info) {
        Intent intent = null;
        ContentValues values = new ContentValues();
        switch (info.type) {
            case 0:
                //客户拜访
                if ("jz".equals(info.data.get("locType"))) {
                    // For other type 0 rows nothing is changed, so the row stays queued for
                    // another attempt.
                    getContentResolver().delete(UploadVo.Upload.CONTENT_URI, "_id = ? ", new String[]{info.recordId + ""});
                }
                break;
            case 1:
            case 8:
                WorkPlanDao plandao = new WorkPlanDao(getApplicationContext());
                values.clear();
                values.put("_state", -2);
                // -2 marks the local plan as failed, after the -1 set by resetLocalState when the
                // upload began.
                plandao.update(info.infoId, values);
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", info.type);
                intent.putExtra("state", "fail");
                break;
            case 2:
                WorkProgressDao progressdao = new WorkProgressDao(getApplicationContext());
                values.clear();
                values.put("_state", -2);
                progressdao.update(info.infoId, values);
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 2);
                intent.putExtra("state", "fail");
                break;
            case 3:
                getContentResolver().delete(UploadVo.Upload.CONTENT_URI, "_id = ? ", new String[]{info.recordId + ""});
                // Messages are not retried: the row is removed before the user is told.
                resultHandler.obtainMessage(102, "发送失败！").sendToTarget();
                break;
        }
        sendUploadBroadcast(intent);
    }

    protected void sendUploadBroadcast(Intent intent) {
        // Null guard that lets callers pass the intent for types that have no broadcast.
        if (intent != null) {
            sendBroadcast(intent);
        }
    }

    /**
     * 网络连接状态变化监听
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the active network instead of trusting the intent extras, so repeated
            // events only give one more trigger each.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("CoreService", "网络状态已经改变");
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // Any available network wakes the upload thread.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    String name = networkInfo.getTypeName();
                    Log.d("CoreService", "当前网络名称：" + name);
                    triggerUpload();
                    //网络可用，唤醒上传线程。
                    enqueueUploadTrigger();
                    // The type name is compared in upper case. Only "WIFI" and "MOBILE" queue an
                    // event, and other network types are silent.
                    if (name.toUpperCase().equals("WIFI")) {
                        sendLoginLog("openNet_wifi");
                    } else if (name.toUpperCase().equals("MOBILE")) {
                        sendLoginLog("openNet_data");
                    }
                } else {
                    // With loginLogDisabled set this returns at once, so going offline queues
                    // nothing.
                    sendLoginLog("closeNet");
                    Log.d("CoreService", "没有可用网络");
                }
            }
        }
    };

    /**
     * Turns provider notifications into queue entries for the upload thread and tells listeners
     * when a change happens while offline.
     */
    public class ChangeObserver extends ContentObserver {

        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtils.debug(logTag, "onChange " + selfChange + " uri:" + uri.toString());
            // Every notification adds an entry, so one row that changes several times is queued
            // several times.
            priorityUris.offer(uri);
            LogUtils.info(logTag, "列队中有" + priorityUris.size() + "条数据");
            onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.debug(logTag, "数据库改变了");
            // Online, triggerUpload runs; the queued URI is what actually wakes the thread.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                triggerUpload();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                // The state here is the int -2, while other broadcasts send a string, so receivers
                // must read this extra by its int type.
                intent.putExtra("state", -2);
                sendUploadBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop the upload thread, unregister the callbacks that feed it, then
        // decide whether to restart, and release the lock last.
        super.onDestroy();
        EMLog.e(logTag, "onDestroy");
        uploadThread.cancel();
        getContentResolver().unregisterContentObserver(changeObserver);
        unregisterReceiver(networkReceiver);

        // Restarts the service unless the app reports that it has exited, so the queue keeps
        // running after a plain destroy.
        locationServiceExit = CacheUtils.isAppExited(getApplicationContext());
        //判断程序是否退出，如果没有退出，就重新启动本服务。
        if (!locationServiceExit) {
            LogUtils.debug(logTag, "程序没有退出，重新启动核心服务");
            startService(new Intent(this, CoreService.class));
        } else {
            LogUtils.debug(logTag, "程序退出了");
        }
        //释放WakeLock
        releaseWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later a started background service must go to the foreground, so it
        // creates a low-importance channel and posts notification id 1 with the app icon.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(logTag, logTag, NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, logTag).setSmallIcon(getApplicationInfo().icon).build());
        }
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void acquireWakeLock() {
        // The lock is partial: the CPU stays on while the screen may turn off. It is acquired with
        // no timeout, so it lasts until releaseWakeLock runs.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
            wakeLock.acquire();
            LogUtils.debug(logTag, "程序已经获取电源锁");
        }
    }

    public void releaseWakeLock() {
        // Safe to call repeatedly: nothing happens when no lock is held, and the field is cleared
        // so acquireWakeLock can create a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
            LogUtils.debug(logTag, "程序已经释放电源锁");
        }
    }

    /**
     * 找到本地数据库中最近一次添加的数据，开始上传。
     */
    private void uploadLatestPending() {
        // Takes the newest row by appending LIMIT to the sort order, which the SQLite query
        // builder puts at the end of the statement.
        Cursor cursor = getContentResolver().query(UploadVo.Upload.CONTENT_URI, null, null, null, "_id DESC LIMIT 1");
        try {
            // A row found here starts an upload; an empty table ends the queue.
            if (cursor.moveToFirst()) {
                uploadCursorData(cursor);
            } else {
                //没有数据了，离线任务全部上传完成
                uploading = false;
                releaseWakeLock();
                //向配置中查询判断服务是否需要退出。
                initPreferences();
                // The preference is read only after every row is gone, so the service never stops
                // itself with uploads still queued.
                locationServiceExit = functionPrefs.getBoolean("location_service_exit", false);
                if (locationServiceExit) {
                    stopSelf();
                }
                LogUtils.debug(logTag, "离线任务全部上传完成！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            uploading = false;
            LogUtils.debug(logTag, "查询出现错误--");
        } finally {
            cursor.close();
        }
    }

    private void initPreferences() {
        // Preferences are per account: the file name is the login name followed by
        // "_functionConfig".
        String account = BaseApplication.getInstance().getLoginName();
        if (TextUtils.isEmpty(account) || functionPrefs == null) {
            functionPrefs = getSharedPreferences(account + "_functionConfig", MODE_PRIVATE);
        }
    }

    /**
     * Builds the same DataInfo as cacheDataInfo from the current row and starts it at once,
     * bypassing pendingUploads.
     */
    private void uploadCursorData(Cursor cursor) throws FileNotFoundException {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String url = cursor.getString(cursor.getColumnIndex("_url"));
        String data = cursor.getString(cursor.getColumnIndex("_data"));
        String imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
        String extra = cursor.getString(cursor.getColumnIndex("file_path"));
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        long infoId = cursor.getLong(cursor.getColumnIndex("info_id"));

        // Null _data gives a null map, and building the params from it then throws, so that row
        // cannot start.
        HashMap<String, String> table = gson.fromJson(data, new TypeToken<HashMap<String, String>>() {
        }.getType());

        int retry = cursor.getInt(cursor.getColumnIndex("retry_count"));
        /*
         * 上传参数以及文件
		 */
        RequestParams params = new RequestParams(table);
        // 带文件上传
        if (!TextUtils.isEmpty(extra)) {
            final String[] paths = extra.split(",");
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                if (file.exists()) {
                    // As in the other readers, the part index follows the position in the path
                    // list, not the count of files that exist.
                    params.put("Fujian" + i, file, "file");
                }
            }
        }
        // 带图片上传
        List<File> files = new ArrayList<File>();
        if (!TextUtils.isEmpty(imagePath)) {
            final String[] paths = imagePath.split(",");//逗号分隔
            for (int i = 0; i < paths.length; i++) {
                if (!TextUtils.isEmpty(paths[i])) {
                    File file = new File(paths[i]);
                    if (file.exists()) {
                        params.put("ImgPath" + i, file, "image/jpeg");
                        files.add(file);
                    }
                }
            }
        }
        // filePaths, imagePaths and hashed stay at their defaults here; only readDataInfo sets
        // them.
        DataInfo info = new DataInfo();
        info.recordId = id;
        info.url = url;
        info.infoId = infoId;
        info.params = params;
        info.type = type;
        info.data = table;
        info.files = files;
        info.retryCount = retry;

        //开始上传
        startUpload(info);
    }

    //用来收纳有新数据插入的信号
    private PriorityBlockingQueue<Uri> priorityUris = new PriorityBlockingQueue<>();

    /**
     * Renames each existing path to a name built from the file's content hash and its original
     * suffix, taken after the last dot. It returns only the files that were renamed, so empty,
     * missing or failed paths are left out.
     */
    private List<File> renameFiles(String[] paths) {
        List<File> fileList = new ArrayList<>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    String suffix = path.substring(path.lastIndexOf(".") + 1);
                    // The content hash makes the name identical for identical bytes, so the same
                    // file keeps the same name on later attempts.
                    String fileHash = FileHashUtil.getFileHash(f);
                    String parent = f.getParent();
                    File new_f = new File(parent + fileHash + "." + suffix);
                    if (f.renameTo(new_f)) {
                        fileList.add(new_f);
                        LogUtils.debug(logTag, "修改名称成功！" + new_f.getName());
                    } else {
                        System.out.println("修改失败" + new_f.getName());
                    }
                }
            }
        }
        return fileList;
    }

    @Override
    @Deprecated
    public void run() {
        acquireWakeLock();
        while (true) {
            Cursor cursor = null;
            if (null == priorityUris || priorityUris.isEmpty()) {
                //没有优先数据，就直接查询最新的一条数据
                //条件：没有已经失败的数据
                cursor = getContentResolver().query(UploadVo.Upload.CONTENT_URI, null, "retry_count is null or retry_count < 2", null, "_id DESC LIMIT 1");
            } else {
                LogUtils.debug(logTag, "" + priorityUris + "大小" + priorityUris.size());
                // poll returns null when another consumer emptied the queue after the isEmpty
                // check, and the loop simply starts again.
                Uri uri = priorityUris.poll();
                LogUtils.debug(logTag, "" + priorityUris + "取出后大小" + priorityUris.size());
                if (uri == null) {
                    continue;
                }
                // A URI that matches no row, such as the -1 signal, moves on to the next
                // iteration. There an empty queue leads to the newest-row query.
                cursor = getContentResolver().query(uri, null, null, null, null);
                LogUtils.debug(logTag, "优先上传" + uri);
                if (cursor == null || !cursor.moveToFirst()) {
                    continue;
                }
            }
            if (null != cursor && cursor.moveToFirst()) {
                try {
                    DataInfo info = readDataInfo(cursor);

                    // Marks the local plan or progress record before posting, as startUpload does.
                    resetLocalState(info);
                    //请求的地址
                    final String url = "http://www.oa-server.example/oa" + info.url;
                    currentData = info;
                    // The same shared fields that the handler path reads are updated, so both
                    // paths describe the same current upload.
                    currentUrl = url;
                    if (info.type == 6 || info.type == 4) {
                        //信息采集打卡如果位置为空并且经纬度不为空的话，就重新获取位置信息
                        //客户拜访打卡如果位置为空并且经纬度不为空的话，就重新获取位置信息
                        HashMap<String, String> data = info.data;
                        String address = data.get("address");
                        String latitude = data.get("latitude");
                        String longitude = data.get("longitude");
                        if (TextUtils.isEmpty(address) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !("0".equals(latitude) && "0".equals(longitude))) {
                            //获取位置信息
                            MyGeoCodeResult locateAddress = CacheUtils.getGeoCodeResult(Double.valueOf(latitude), Double.valueOf(longitude));
                            if (locateAddress != null && locateAddress.getStatus() == 0) {
                                //获取位置成功
                                String address1 = locateAddress.getResult().sematic_description;
                                String address2 = "";
                                if (TextUtils.isEmpty(address1)) {
                                    address2 = locateAddress.getResult().formatted_address;
                                } else {
                                    // The semantic description is appended with no separator:
                                    // "Main Rd 1" and "near Park" give "Main Rd 1near Park".
                                    address2 = locateAddress.getResult().formatted_address + address1;
                                }

                                switch (info.type) {
                                    case 0://客户拜访
                                        info.params.put("province", locateAddress.getResult().addressComponent.province);
                                        info.params.put("city", locateAddress.getResult().addressComponent.city);
                                        info.params.put("area", locateAddress.getResult().addressComponent.district);
                                        info.params.put("addr", address2);
                                        info.data.put("province", locateAddress.getResult().addressComponent.province);
                                        info.data.put("city", locateAddress.getResult().addressComponent.city);
                                        info.data.put("area", locateAddress.getResult().addressComponent.district);
                                        info.data.put("addr", address2);
                                        break;
                                    case 6://信息采集
                                        // The address goes into both params and data, because
                                        // params may be rebuilt from data later in this iteration
                                        // and would otherwise lose it.
                                        info.params.put("address", address2);
                                        info.data.put("address", address2);
                                        break;
                                }
                            } else {
                                switch (info.type) {
                                    case 0://客户拜访
                                        info.data.put("province", "无位置信息");
                                        info.data.put("city", "无位置信息");
                                        info.data.put("area", "无位置信息");
                                        info.data.put("addr", "无位置信息");
                                        break;
                                    case 6://信息采集
                                        info.params.put("address", "无位置信息");
                                        info.data.put("address", "无位置信息");
                                        break;
                                }
                            }
                        }
                    }
                    // Type 6 first asks the server which files for this dataId it already holds,
                    // before the main post.
                    if (info.type==6) {
                        //信息采集第一步，检查文件是否已经上传
                        //请求地址
                        RequestParams params = new RequestParams();
                        //请求参数
                        params.put("action", "getUploadedFiles");
                        String dataId = info.data.get("dataId");
                        // A missing dataId is generated as loginName_UUID and written to data,
                        // params and the stored row, so every later attempt sends the same id.
                        if (TextUtils.isEmpty(dataId)) {//重新生成
                            ContentValues values = new ContentValues();
                            Gson gson = new Gson();
                            UUID uuid = UUID.randomUUID();
                            dataId = BaseApplication.getInstance().getLoginName() + "_" + uuid.toString();
                            //更新缓存
                            info.data.put("dataId", dataId);
                            info.params.put("dataId", dataId);
                            //重命名
                            if (!info.hashed) {
                                String[] filePaths = info.filePaths;
                                String[] imagePaths = info.imagePaths;

                                int count = 0;
                                if (filePaths != null) {
                                    List<File> files = renameFiles(filePaths);
                                    if (files != null && !files.isEmpty()) {
                                        StringBuffer sb = new StringBuffer();
                                        for (File f : files) {
                                            if (f != null && f.exists()) {
                                                sb.append(f.getPath());
                                                sb.append(',');
                                                count++;
                                            }
                                        }
                                        // Removes the trailing comma: "p1,p2," becomes "p1,p2". A
                                        // list that is non-empty always has at least one comma
                                        // here, because renameFiles returns only existing files.
                                        sb.deleteCharAt(sb.length() - 1);
                                        values.put("file_path", sb.toString());
                                    }
                                }

                                if (imagePaths != null) {
                                    List<File> files = renameFiles(imagePaths);
                                    if (files != null && !files.isEmpty()) {
                                        StringBuffer sb = new StringBuffer();
                                        for (File f : files) {
                                            if (f != null && f.exists()) {
                                                sb.append(f.getPath());
                                                sb.append(',');
                                                count++;
                                            }
                                        }
                                        sb.deleteCharAt(sb.length() - 1);
                                        values.put("imagePath", sb.toString());
                                    }
                                }
                                // Total number of renamed files and images. Any nonzero value
                                // marks the row as hashed.
                                values.put("hash_md5", count);
                            }

                            values.put("_data", gson.toJson(info.data));
                            // Persists the dataId and any new paths, so a retry after a crash
                            // reuses them instead of renaming again.
                            int i = getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ", new String[]{info.recordId + ""});
                            LogUtils.debug(logTag, "更新信息采集数据" + i + dataId);
                        }
                        params.put("dataId", dataId);
                        //同步请求数据
                        syncHttpClient.get("http://www.oa-server.example/oa" + getString(R.string.xxcj_yan_zheng), params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        try {
                                            String result = new String(responseBody, "UTF-8");
                                            // "[]" means the server holds none of the files, so
                                            // the params with file parts are kept.
                                            if ("[]".equals(result)) {
                                                return;
                                            }
                                            JSONObject object = new JSONObject(result);
                                            if (object.has("result")) {
                                                // A {"result":"bad","msg":...} reply only shows msg,
                                                // and the upload still goes ahead.
                                                if ("bad".equals(object.getString("result"))) {
                                                    String msg = object.getString("msg");
                                                    ToastUtils.show(getApplicationContext(), "" + msg);
                                                }
                                            } else {
                                                if (gson == null)
                                                    gson = new Gson();
                                                List<String> urlList = gson.fromJson(result, new TypeToken<List<String>>() {
                                                }.getType());
                                                if (urlList != null && !urlList.isEmpty()) {
                                                    // When the server already holds files, params are
                                                    // rebuilt from data alone, with string fields only
                                                    // and no file or image parts, so the files are not
                                                    // sent again.
                                                    info.params = new RequestParams(info.data);
                                                    //字符串拼接
                                                    String[] filePaths = info.filePaths;
                                                    String[] imagePaths = info.imagePaths;
                                                    if (filePaths == null) {
                                                        filePaths = new String[0];
                                                    }
                                                    if (imagePaths == null) {
                                                        imagePaths = new String[0];
                                                    }
                                                    String[] allPaths = concatArrays(filePaths, imagePaths);
                                                    if (!info.hashed)
                                                        renameFiles(allPaths);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        System.out.println(statusCode);
                                    }
                                });
                    }
                    // Runs for every type, including type 6 after the file check, and blocks until
                    // the reply is handled.
                    postData(info, url);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.debug(logTag, "没有找到文件？！！！");
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();//防止发生异常时，cursor没有被关闭
                    }
                }
                // One row per iteration; the loop only reaches the finish code once no row is
                // found.
                continue;
            }
            // Reached only when the newest-row query finds nothing, or returns a null cursor.
            initPreferences();
            locationServiceExit = functionPrefs.getBoolean("location_service_exit", false);
            if (locationServiceExit) {
                stopSelf();
            }
            LogUtils.debug(logTag, "离线任务全部上传完成！");
            releaseWakeLock();
            return;
        }
    }

    /**
     * Blocking post used by run(). Acceptance deletes the row and calls broadcastResult. Rejection
     * or transport failure raises retry_count by one and calls handleUploadFailure.
     */
    private void postData(final DataInfo info, String url) {
        LogUtils.info(logTag, "上传地址：" + url);
        LogUtils.info(logTag, "上传参数：" + info.params.toString());
        syncHttpClient.post(getApplicationContext(), url, info.params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(final int bytesWritten, final int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Shares the throttle fields with postUpload, so progress broadcasts from both
                // paths are paced by the same clock.
                broadcastProgress(info, bytesWritten, totalSize);
            }

            @Override
            public void onRetry(int no) {
                super.onRetry(no);
                LogUtils.debug(logTag, "submita 重试" + no + ",----" + info.infoId);
            }

            @Override
            public void onStart() {
                super.onStart();
                Intent intent = new Intent("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", info.type);
                intent.putExtra("state", "start");
                intent.putExtra("_id", info.recordId);
                intent.putExtra("info_id", info.infoId);
                sendUploadBroadcast(intent);
                LogUtils.debug(logTag, "submita 开始上传数据" + info.recordId);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = "";
                try {
                    result = new String(arg2, "UTF-8");
                    LogUtils.debug(CoreService.class.getName(), "submita 上传结果：" + result);
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                String state = TaskUploadHanlder.replyState(result);
                // Same acceptance test as postUpload: anything other than "success" or "OK" is
                // treated as a failure.
                if (!state.equals("success") && !state.equals("OK")) {
                    // Based on the count read when the row was loaded: 1 becomes 2, and the
                    // default query then skips the row.
                    int retry = info.retryCount + 1;
                    ContentValues values = new ContentValues();
                    values.put("retry_count", retry);
                    getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ", new String[]{info.recordId + ""});
                    handleUploadFailure(info);
                } else {
                    //从数据从中删除记录。
                    getContentResolver().delete(UploadVo.Upload.CONTENT_URI, "_id = ? ", new String[]{info.recordId + ""});
                    broadcastResult(info, result);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                if (arg2 != null) {
                    try {
                        String str = new String(arg2, "UTF-8");
                        LogUtils.debug(logTag, info.infoId + "submita 错误结果" + str);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // A transport failure also counts as an attempt, so two network errors in a row
                // shelve the record just as two rejected replies do.
                int retry = info.retryCount + 1;
                ContentValues values = new ContentValues();
                values.put("retry_count", retry);
                getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ", new String[]{info.recordId + ""});
                handleUploadFailure(info);
            }

        });
    }

    /**
     * Like uploadCursorData, but it also keeps the raw path arrays and the hashed flag, which the
     * type 6 rename and re-check steps need.
     */
    private DataInfo readDataInfo(Cursor cursor2) throws FileNotFoundException {
        long id = cursor2.getLong(cursor2.getColumnIndex("_id"));
        String url = cursor2.getString(cursor2.getColumnIndex("_url"));
        String data = cursor2.getString(cursor2.getColumnIndex("_data"));
        String imagePath = cursor2.getString(cursor2.getColumnIndex("imagePath"));
        String extra = cursor2.getString(cursor2.getColumnIndex("file_path"));

        int type = cursor2.getInt(cursor2.getColumnIndex("_type"));
        long infoId = cursor2.getLong(cursor2.getColumnIndex("info_id"));
        HashMap<String, String> table = gson.fromJson(data, new TypeToken<HashMap<String, String>>() {
        }.getType());

        int retry = cursor2.getInt(cursor2.getColumnIndex("retry_count"));
        // hash_md5 holds the count of renamed files written by run(). A null column reads as 0,
        // which means not yet renamed.
        int md5 = cursor2.getInt(cursor2.getColumnIndex("hash_md5"));
        DataInfo info = new DataInfo();
        info.hashed = md5 != 0;
        /*
         * 上传参数以及文件。
         */
        //参数
        RequestParams params = new RequestParams(table);
        // 带文件上传
        if (!TextUtils.isEmpty(extra)) {
            final String[] paths = extra.split(",");//逗号分隔
            // The raw array is kept, missing files included, so renameFiles and concatArrays see
            // every listed path.
            info.filePaths = paths;
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                if (file.exists()) {
                    params.put("Fujian" + i, file, "file");
                }
            }
        }
        // 带图片上传
        List<File> files = new ArrayList<File>();
        if (!TextUtils.isEmpty(imagePath)) {
            final String[] paths = imagePath.split(",");//逗号分隔
            info.imagePaths = paths;
            for (int i = 0; i < paths.length; i++) {
                if (!TextUtils.isEmpty(paths[i])) {
                    File file = new File(paths[i]);
                    if (file.exists()) {
                        params.put("ImgPath" + i, file, "image/jpeg");
                        files.add(file);
                    }
                }
            }
        }
        info.recordId = id;
        info.url = url;
        info.infoId = infoId;
        info.params = params;
        info.type = type;
        info.data = table;
        info.files = files;
        info.retryCount = retry;
        return info;
    }

    /**
     * One upload row in memory: the row and local record ids, the request, the files to delete
     * after success, and the progress fields.
     */
    public static class DataInfo implements Serializable {
        private static final long serialVersionUID = -1852449321076258260L;
        /**
         * The _id of the upload table row. It is the key used for deletes, retry updates and
         * broadcasts.
         */
        public long recordId;
        public String url;
        public int type;
        /**
         * The id of the local plan or progress record this upload belongs to, used for _state
         * updates and local deletes. It is 0 for rows without a local record.
         */
        public long infoId;
        public RequestParams params;
        /**
         * The parsed _data map. It can outlive params, because params are rebuilt from it after
         * the type 6 file check.
         */
        public HashMap<String, String> data;
        public List<File> files;
        /**
         * Failed attempts as read from the row; postData writes this plus one back.
         */
        public int retryCount;
        public String[] imagePaths;
        public String[] filePaths;
        public int progressCurrent;
        public int total;
        public int progressPercent;
        public boolean enabled = false;
        public boolean checked = false;
        public boolean hashed = false;
        /**
         * Starts as WAITING for every new instance.
         */
        public UploadObserver.State state = UploadObserver.State.WAITING;

        /**
         * 记录上传进度，返回百分比（最大99）。
         */
        public int updateProgress(int current, int total) {
            this.progressCurrent = current;
            this.total = total;
            double cp = current;
            double tp = total;
            progressPercent = (int) (cp * 1.0 / tp * 100);
            if (100 == progressPercent) {
                progressPercent = 99;
            }
            return progressPercent;
        }
    }

}
