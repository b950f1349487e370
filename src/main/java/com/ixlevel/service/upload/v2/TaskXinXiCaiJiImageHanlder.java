/*
 * Upload step for type 17 records that have a dataId and image paths. It asks the server which
 * files it already holds and rebuilds the request parameters without them. Other types, records
 * without dataId or images, and the no-network case pass through unchanged, and no network also
 * sets enabled to true. A failed server check records a retry on the upload row, notifies
 * observers with FAILURE and returns null. When the server names files, params are rebuilt from
 * data.data plus each remaining image file.
 */
package com.ixlevel.service.upload.v2;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.login.TaskHandler;
import com.ixlevel.service.CoreService;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.service.upload.UploadObserver;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 信息采集（v2，类型17）：上传前询问服务器这条数据（dataId）已经收到了哪些图片，
 * 已经收到的图片不再重复上传。
 */
public class TaskXinXiCaiJiImageHanlder implements TaskHandler<CoreService.DataInfo> {
    private static final String logTag = TaskXinXiCaiJiImageHanlder.class.getName();

    /**
     * 信息采集 v2 的上传类型
     */
    private static final int TYPE_XXCJ_V2 = 17;

    private Context context;

    private Gson gson;

    public TaskXinXiCaiJiImageHanlder(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    @Override
    public CoreService.DataInfo handle(CoreService.DataInfo data, Handler handler) {
        if (data == null) {
            return null;
        }
        if (data.type != TYPE_XXCJ_V2) {
            return data;
        }
        String dataId = data.data.get("dataId");
        if (TextUtils.isEmpty(dataId) || data.imagePaths == null || data.imagePaths.length == 0) {
            return data;
        }
        if (!NetworkUtils.isConnected(context)) {
            data.enabled = true;
            return data;
        }
        LogUtils.logDebug(logTag, "判断信息采集有哪些图片已经上传完成！" + dataId);
        RequestParams params = new RequestParams();
        params.put("action", "getUploadedFiles");
        params.put("dataId", dataId);
        QueryHandler queryHandler = new QueryHandler();
        SyncHttpClient syncClient = new SyncHttpClient();
        // SyncHttpClient runs the request on this thread and calls queryHandler before get
        // returns, so its fields can be read right after.
        syncClient.get("http://www.upload-server.example/oa" + data.url, params, queryHandler);

        if (queryHandler.failed) {
            // 和其他验证任务一样，记录一次重试并通知观察者，本次不再上传
            ContentValues values = new ContentValues();
            // Writes the in-memory retryCount plus one to the row with this recordId;
            // data.retryCount itself is not changed.
            values.put("retry_count", data.retryCount + 1);
            context.getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ",
                    new String[]{data.recordId + ""});
            data.state = UploadObserver.State.FAILURE;
            TaskUploadHanlder.notifyStateChanged(data);
            return null;
        }
        List<String> uploaded = queryHandler.uploaded;
        // A [] reply or an empty list means the server has none of the images, so the original
        // params with all images are kept.
        if (uploaded == null || uploaded.isEmpty()) {
            return data;
        }
        // 重新生成请求参数：表单数据加上还没有上传的图片，位置保持不变
        data.params = new RequestParams(data.data);
        int count = 0;
        // The field name uses the loop index, not count. If image 1 of images 0 to 2 is already on
        // the server, the request carries ImgPath0 and ImgPath2.
        for (int i = 0; i < data.imagePaths.length; i++) {
            String path = data.imagePaths[i];
            if (TextUtils.isEmpty(path) || isUploaded(uploaded, path)) {
                continue;
            }
            File file = new File(path);
            // Missing files and files that cannot be opened are skipped, and count tallies only
            // the images actually attached.
            if (file.exists()) {
                try {
                    data.params.put("ImgPath" + i, file, "image/jpeg");
                    count++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.logDebug(logTag, "实际上传的图片数量" + count);
        return data;
    }

    /**
     * 本地路径中包含服务器返回的某一个文件名，说明这张图片已经上传过了
     */
    private boolean isUploaded(List<String> uploaded, String path) {
        for (String name : uploaded) {
            // A path counts as uploaded when any non-empty server name occurs anywhere in it. For
            // example, name 123.jpg matches /sdcard/IMG_123.jpg.
            if (!TextUtils.isEmpty(name) && path.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同步请求的结果："[]" 或文件名列表；{"result":..,"msg":..} 表示出错
     */
    private class QueryHandler extends AsyncHttpResponseHandler {
        boolean failed = false;
        List<String> uploaded;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody, "UTF-8");
                LogUtils.logDebug(logTag, "检查图片结果" + result);
                // A [] reply leaves uploaded null and failed false, which handle treats as nothing
                // uploaded yet.
                if ("[]".equals(result)) {
                    return;
                }
                // Any reply containing the text result is taken as an error object rather than a
                // list of names.
                if (result.contains("result")) {
                    failed = true;
                    return;
                }
                // A reply that is neither [] nor a JSON array of strings makes Gson throw, and the
                // catch then marks the check failed.
                uploaded = gson.fromJson(result, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // HTTP error statuses and connection failures both mark the check failed.
            failed = true;
        }
    }
}
