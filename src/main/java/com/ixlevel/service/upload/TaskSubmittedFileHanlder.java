/*
 * Asks the server which files of an already-identified record have arrived, and trims the request
 * params to the files still missing. handle stores the record in dataInfo; type 4 then calls
 * verifyUpload and type 6 calls queryUploadedFiles. Both send a blocking GET through
 * SyncHttpClient to an endpoint built from a string resource, and the shared responseHandler works
 * on dataInfo. With no network or no dataId, the record is marked enabled and returned without a
 * request. An error body or HTTP failure bumps retry_count, reports FAILURE through
 * TaskUploadHanlder.notifyStateChanged and clears dataInfo, so handle returns null. A list of
 * names rebuilds params without the matching files.
 */
package com.ixlevel.service.upload;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.TaskHandler;
import com.ixlevel.service.CoreService;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 已经提交上去的，判断文件是否已经上传完成！
 */

public class TaskSubmittedFileHanlder implements TaskHandler<CoreService.DataInfo> {
    private static final String logTag = TaskSubmittedFileHanlder.class.getName();

    private Context context;

    /**
     * Set by handle, then read and replaced by responseHandler; the value left here after the
     * request is what the request methods return.
     */
    private CoreService.DataInfo dataInfo;

    private Gson gson;

    public TaskSubmittedFileHanlder(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    @Override
    public CoreService.DataInfo handle(CoreService.DataInfo data, Handler handler) {
        if (data == null) {
            return null;
        }
        this.dataInfo = data;

        switch (data.type) {
            case 4://如果是客户拜访,需要去掉已经上传过的文件列表项
                data = verifyUpload(data);
                break;
            case 6: //如果是信息采集
                data = queryUploadedFiles(data);

                break;
        }
        return data;
    }

    /**
     * 客户拜访
     */
    private CoreService.DataInfo verifyUpload(CoreService.DataInfo data) {
        // Without a network connection the check is skipped and the record goes on with enabled
        // set to true.
        if (!NetworkUtils.isConnected(context)) {
            dataInfo.enabled = true;
            return dataInfo;
        }

        // SyncHttpClient runs the request on the calling thread, so responseHandler has finished
        // before get returns, and it may have changed or cleared dataInfo by then.
        SyncHttpClient syncClient = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        String dataId = dataInfo.data.get("dataId");
        // No dataId means there is nothing to look up on the server, so the record goes on with
        // enabled true.
        if (TextUtils.isEmpty(dataId)) {
            dataInfo.enabled = true;
            return dataInfo;
        }
        params.put("dataId", dataId);
        syncClient.get("http://www.upload-server.example/oa" + context.getString(R.string.khbf_yan_zheng), params, responseHandler);
        return dataInfo;

    }

    /**
     * 信息采集
     */
    private CoreService.DataInfo queryUploadedFiles(CoreService.DataInfo data) {
        if (!NetworkUtils.isConnected(context)) {
            data.enabled = true;
            return data;
        }
        LogUtils.log(logTag, "判断是否有图片上传完成！");
        SyncHttpClient syncClient = new SyncHttpClient();
        RequestParams params = new RequestParams();
        // Unlike the type 4 request, this one sends an action parameter instead of the login name.
        params.put("action", "getUploadedFiles");
        String dataId = data.data.get("dataId");
        if (TextUtils.isEmpty(dataId)) {
            data.enabled = true;
            return data;
        }
        params.put("dataId", dataId);
        syncClient.get("http://www.upload-server.example/oa" + context.getString(R.string.xxcj_yan_zheng), params, responseHandler);
        // Returns the field rather than the argument; both are the same record unless
        // responseHandler replaced or cleared it.
        return dataInfo;
    }

    /**
     * 判断客户拜访和信息采集上传图片接口
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            LogUtils.log(logTag, "检查文件图片上传开始onStart");

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            LogUtils.log(logTag, "检查文件图片上传开始onProgress" + bytesWritten + "/" + totalSize);

        }

        @Override
        public void onFinish() {
            super.onFinish();
            LogUtils.log(logTag, "检查文件图片结束onFinish");

        }

        // The body is read as UTF-8. An empty list "[]" leaves params exactly as earlier steps
        // built them.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody, "UTF-8");
                LogUtils.log(logTag, "检查图片结果" + result); //[]
                if ("[]".equals(result)) {
                    return;
                }


                // Any body containing the text result is taken as an error. retry_count becomes
                // retryCount plus one, listeners get FAILURE for this recordId, and dataInfo is
                // set to null so the caller receives null.
                if (result.contains("result")) {//错误信息提示
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getString("msg");
                    int tryCount = dataInfo.retryCount;
                    tryCount += 1;

                    ContentValues values = new ContentValues();
                    values.put("retry_count", tryCount);

                    context.getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ", new String[]{dataInfo.recordId + ""});
                    // Only recordId and state are set on this new DataInfo before it is passed on.
                    CoreService.DataInfo updateData = new CoreService.DataInfo();
                    updateData.recordId = dataInfo.recordId;
                    updateData.state = UploadObserver.State.FAILURE;
                    TaskUploadHanlder.notifyStateChanged(updateData);
                    dataInfo = null;
                    return;

                } else {
                    // Any other body is parsed as a JSON array of strings, each matched against
                    // the local paths by containsAnyOf.
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> results = gson.fromJson(result, listType);

                    if (results == null || results.isEmpty()) {
                        return;
                    }

                    String[] files = dataInfo.filePaths;
                    String[] imagePaths = dataInfo.imagePaths;
                    if (files == null) {
                        files = new String[0];
                    }
                    if (imagePaths == null) {
                        imagePaths = new String[0];
                    }

                    //先将非文件列表项重新加上
                    dataInfo.params = new RequestParams(dataInfo.data);

                    int fileCount = files.length;
                    LogUtils.log(logTag, "原来的文件数量" + fileCount);

                    int totalCount = imagePaths.length;
                    LogUtils.log(logTag, "原来的图片数量" + totalCount);

                    //再将已经上传成功的文件列表项去除掉,并且正确指定位置
                    int i = 0;
                    for (int j = 0; j < files.length; j++) {
                        if (containsAnyOf(results, files[j])) {
                            continue;
                        }
                        File file = new File(files[j]);
                        if (file.exists()) {
                            dataInfo.params.put("Fujian" + j, file, "file");
                            i += 1;
                        }
                    }
                    LogUtils.log(logTag, "实际上传的文件数量" + i);


                    //同样，再将已经上传成功的图片列表项去除掉,并且正确指定位置
                    i = 0;
                    // Images follow the same rule under ImgPath keys with type image/jpeg.
                    for (int j = 0; j < imagePaths.length; j++) {
                        if (containsAnyOf(results, imagePaths[j])) {
                            continue;
                        }
                        File file = new File(imagePaths[j]);
                        if (file.exists()) {
                            dataInfo.params.put("ImgPath" + j, file, "image/jpeg");
                            i += 1;
                        }
                    }
                    LogUtils.log(logTag, "实际上传的图片数量" + i);

                    dataInfo = dataInfo;
                }

            } catch (Exception e) {
                // A parse or I/O error is only printed. dataInfo keeps whatever params it had
                // reached, and retry_count is not bumped.
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // An HTTP failure is handled like an error body: retry_count is bumped in the row,
            // FAILURE is reported, and dataInfo is cleared.
            int tryCount = dataInfo.retryCount;
            tryCount += 1;

            ContentValues values = new ContentValues();
            values.put("retry_count", tryCount);
            context.getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ", new String[]{dataInfo.recordId + ""});

            CoreService.DataInfo updateData = new CoreService.DataInfo();
            updateData.recordId = dataInfo.recordId;
            updateData.state = UploadObserver.State.FAILURE;
            TaskUploadHanlder.notifyStateChanged(updateData);
            dataInfo = null;

        }

    };

    /**
     * 功能：检测url中是否包含地址列表中的某一项.
     *
     * @param rUrl 地址列表
     * @param url  需要检测的URL
     */
    private boolean containsAnyOf(List<String> rUrl, String url) {
        // Returns true if url contains any listed entry as a substring, so "/sd/abc.jpg" matches
        // "abc.jpg"; a null or empty list gives false.
        if (rUrl == null || rUrl.isEmpty()) {
            return false;
        }
        String temp = url;
        boolean result = false;
        for (String tempURL : rUrl) {
            // 如果为true 则代表url包含列表中的这一项
            if (temp.contains(tempURL)) {
                result = true;
                break;
            }
        }

        return result;
    }


}
