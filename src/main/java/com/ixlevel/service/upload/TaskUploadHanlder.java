/*
 * Uploads one queued record over HTTP and turns the server's reply into database changes,
 * broadcasts and observer callbacks. handle posts the record's params to the server path and
 * returns the same record object. The response callbacks then move the record's state through
 * STARTED, LOADING and RETRY, ending in SUCCESS or FAILURE. On an accepted reply the upload row is
 * deleted and dispatchResult does the follow-up work for the record's type. On any other reply, or
 * a failed request, countRetry raises the row's retry count and handleUploadFailure does the
 * failure work for that type. Observers live in one static list shared by every instance.
 */
package com.ixlevel.service.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.hyphenate.util.EMLog;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.login.TaskHandler;
import com.ixlevel.service.CoreService;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.work.plan.parser.WorkPlanParser;
import com.ixlevel.work.plan.parser.WorkProgressParser;
import com.ixlevel.work.plan.db.WorkPlanDao;
import com.ixlevel.work.plan.db.WorkProgressDao;
import com.ixlevel.work.plan.domain.WorkPlanVo;
import com.ixlevel.work.plan.domain.WorkProgress;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据中的信息
 */
public class TaskUploadHanlder implements TaskHandler<CoreService.DataInfo> {
    private final static String TAG = TaskUploadHanlder.class.getName();

    private long lastTime = 0;
    /**
     * Holds the last percent sent to observers. onStart resets it to 0 and onProgress compares
     * against it, so a progress notification goes out only when the percent changes.
     */
    private int lastProgress = 0;
    /**
     * Static, so it is shared by every instance. register, unregister and both notify methods
     * synchronize on this list object.
     */
    private static ArrayList<UploadObserver> observers = new ArrayList<UploadObserver>();

    private Context context;
    /**
     * Stored by each handle call. dispatchResult and handleUploadFailure read it from inside the
     * response callbacks to post messages with what 102, so they use whichever handler was stored
     * most recently.
     */
    private Handler handler;

    /**
     * The context serves the HTTP post, the content resolver, the DAOs and every broadcast in this
     * class.
     */
    public TaskUploadHanlder(Context context) {
        this.context = context;
    }

    /**
     * 注册上传状态监听
     *
     * @param observer
     */
    public static void registerObserver(UploadObserver observer) {
        synchronized (observers) {
            // The contains check makes registration idempotent: registering the same observer
            // twice leaves one entry, so it is notified once per change.
            if (!observers.contains(observer)) {
                observers.add(observer);
                LogUtils.d(TAG, "成功注册上传观察者,注册后大小" + observers.size());
            }
        }
    }

    /**
     * 取消注册上传状态监听
     *
     * @param observer
     */
    public static void unregisterObserver(UploadObserver observer) {
        synchronized (observers) {
            // Unregistering an observer that was never registered changes nothing and logs
            // nothing.
            if (observers.contains(observer)) {
                observers.remove(observer);
                LogUtils.d(TAG, "成功取消注册上传观察者,取消后大小：" + observers.size());
            }
        }
    }

    /**
     * 取消注册所有上传状态监听
     */
    public static void unregisterAll() {
        // The before and after sizes exist only for the log line, which shows how many observers
        // were dropped.
        int before = observers.size();
        observers.clear();
        int after = observers.size();
        LogUtils.d(TAG, "取消注册所有上传观察者，已经注册的数量是" + before + "，取消注册后的数量是" + after);
    }

    /**
     * 通知所有的观察者上传状态发生变化
     *
     * @param info
     */
    public static void notifyStateChanged(CoreService.DataInfo info) {
        LogUtils.d(TAG, "上传状态发生了改变,编号是：" + info.recordId);
        // Observers are called on the calling thread while the list lock is held, so a register or
        // unregister from another thread waits until every observer has been called.
        synchronized (observers) {
            for (UploadObserver observer : observers) {
                observer.onStateChanged(info);
            }
        }
    }

    /**
     * 通知所有的观察者进度发生变化更新
     *
     * @param info
     */
    public static void notifyProgressChanged(CoreService.DataInfo info) {
        LogUtils.d(TAG, "上传进度发生了改变,编号是：" + info.recordId);
        // onProgress calls this only when the percent changes. Like state changes, it reaches each
        // observer under the list lock.
        synchronized (observers) {
            for (UploadObserver observer : observers) {
                observer.onProgressChanged(info);
            }
        }
    }

    @Override
    public CoreService.DataInfo handle(final CoreService.DataInfo inData,
                                       final Handler handler) {
        // A null record produces no request and yields null.
        if (inData == null) {
            return null;
        }

        //将handler赋值给我们的变量
        this.handler = handler;

        // 只是实现了网络的提交数据
        String url = "http://www.oa-server.example/oa" + inData.url;
        // Final alias so the anonymous response handler can reach the record. Every callback below
        // mutates this same object, which is also the one handed back to the chain.
        final CoreService.DataInfo dataInfo = inData;
        LogUtils.i(TAG, "上传地址：" + url);
        LogUtils.i(TAG, "上传参数：" + inData.params.toString());

        // handle does not read the outcome itself. The record's state, its upload row and all
        // broadcasts change only inside these callbacks.
        NetworkUtils
                .getClient()
                .post(context,
                        url,
                        inData.params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onProgress(int bytesWritten,
                                                   int totalSize) {
                                super.onProgress(bytesWritten, totalSize);
                                dataInfo.state = UploadObserver.State.LOADING;
                                // updateProgress turns bytesWritten and totalSize into a percent.
                                // Example: after onStart sets lastProgress to 0, callbacks at 10,
                                // 10 and 11 percent send two notifications, because the second 10
                                // matches lastProgress.
                                int percent = dataInfo.updateProgress(
                                        bytesWritten, totalSize);
                                if (lastProgress != percent) {
                                    notifyProgressChanged(dataInfo);
                                    lastProgress = percent;
                                }
                            }

                            @Override
                            public void onRetry(int arg0) {
                                super.onRetry(arg0);
                                LogUtils.d(TAG, "submita 重试" + arg0
                                        + ",----" + dataInfo.infoId);

                                // A retry starts the transfer over, so both progress counters go
                                // back to 0 before observers are told of the RETRY state.
                                dataInfo.state = UploadObserver.State.RETRY;
                                dataInfo.progressCurrent = 0;
                                dataInfo.progressPercent = 0;
                                notifyStateChanged(dataInfo);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // 在这里通知数据开始上传。
                                lastProgress = 0;
                                // Progress tracking restarts for this upload. Then observers, and
                                // any receivers of the broadcast below, are told the upload
                                // started.
                                lastTime = 0;
                                dataInfo.state = UploadObserver.State.STARTED;
                                notifyStateChanged(dataInfo);

                                // The start broadcast uses the same action as the success and fail
                                // broadcasts. It carries state start, the upload type, the row _id
                                // and info_id.
                                Intent i = new Intent(
                                        "com.ixlevel.jiuzhouxing.uploadReceiver")
                                        .putExtra("type", dataInfo.type)
                                        .putExtra("state",
                                                "start")
                                        .putExtra("_id", dataInfo.recordId)
                                        .putExtra("info_id", dataInfo.infoId);

                                sendBroadcastIntent(i);
                                LogUtils.d(
                                        TAG,
                                        "submita 开始上传数据"
                                                + dataInfo.recordId);
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] responseBody) {
                                // If the body cannot be decoded, result stays empty, replyState
                                // returns an empty string, and the reply takes the failure branch.
                                String result = "";
                                try {
                                    result = new String(responseBody, "UTF-8");
                                    LogUtils.d(CoreService.class.getName(), "submita 上传结果：" + result);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                String state = replyState(result);
                                // Only success, OK and ok are accepted, compared exactly. Example:
                                // a reply of {"state":"Ok"} or an empty body goes to the failure
                                // branch.
                                if (state.equals("success")
                                        || state.equals("OK")
                                        || state.equals("ok")) {
                                    // Deleting the upload row by its _id means UploadThread's
                                    // pending query no longer returns this record.
                                    context.getContentResolver().delete(
                                            UploadVo.Upload.CONTENT_URI,
                                            "_id = ? ",
                                            new String[]{String
                                                    .valueOf(dataInfo.recordId)});
                                    // 通知观察者，当前数据状态发生了改变。
                                    dataInfo.state = UploadObserver.State.SUCCESS;
                                    // dispatchResult runs before observers hear SUCCESS, so the
                                    // type's DAO updates, file deletions and broadcasts are
                                    // already done when onStateChanged is called.
                                    dispatchResult(dataInfo, result);
                                    notifyStateChanged(dataInfo);
                                } else {
                                    // The retry count is written before the per-type handling.
                                    // With retry_count now at least 1, UploadThread's pending
                                    // query skips the row until the count is reset; UploadThread
                                    // resets only types 0, 10 and 11.
                                    countRetry(dataInfo);
                                    switch (dataInfo.type) {
                                        // Types 10, 11 and 0 get no FAILURE state and no observer
                                        // call. Of these, handleUploadFailure acts only on type 0,
                                        // deleting its row when locType is jz.
                                        case 10:
                                        case 11:
                                        case 0:
                                            handleUploadFailure(dataInfo);
                                            break;
                                        default:
                                            // 根据不同的错误类型，记录错误类型并且
                                            // 通知。
                                            // 通知观察者，当前数据状态发生了改变。
                                            dataInfo.state = UploadObserver.State.FAILURE;
                                            // Other types are marked FAILURE, and observers are
                                            // told only after handleUploadFailure has written its
                                            // DAO change or sent its broadcast.
                                            handleUploadFailure(dataInfo);
                                            notifyStateChanged(dataInfo);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, byte[] responseBody, Throwable error) {
                                String result = "";
                                try {
                                    // A failed request may come without a body. The body is only
                                    // logged, and the handling below is the same as for a rejected
                                    // reply in onSuccess.
                                    if (responseBody != null) {
                                        result = new String(responseBody,
                                                "UTF-8");
                                        LogUtils.d(TAG, dataInfo.infoId + "submita 错误结果"
                                                + result);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Same retry counting and the same per-type split as the
                                // rejected-reply path in onSuccess.
                                countRetry(dataInfo);
                                switch (dataInfo.type) {
                                    case 10:
                                    case 11:
                                    case 0:
                                        handleUploadFailure(dataInfo);
                                        break;
                                    default:
                                        // 根据不同的错误类型，记录错误类型并且
                                        // 通知。
                                        // 通知观察者，当前数据状态发生了改变。
                                        dataInfo.state = UploadObserver.State.FAILURE;
                                        handleUploadFailure(dataInfo);
                                        notifyStateChanged(dataInfo);
                                        break;
                                }

                            }
                        });
        // Returns the same object that the callbacks above update.
        return inData;
    }

    /**
     * 上传回复的结果：纯文本回复是整段文字，JSON 回复是其 state（没有时为 result），不看 msg 等说明文字
     */
    public static String replyState(String result) {
        // The trimmed text is tried as a JSON object. Examples: {"state":"ok","msg":"x"} gives ok,
        // {"result":"success"} gives success, an object with neither key gives an empty string,
        // and plain text such as " OK " gives OK.
        String state = result.trim();
        try {
            JSONObject json = new JSONObject(state);
            // When both keys are present, state takes precedence over result.
            state = json.has("state") ? json.getString("state") : json.optString("result");
        } catch (JSONException e) {
            // 纯文本回复
        }
        return state;
    }

    /**
     * 记录一次失败的重试；定位、日志、异常（0、10、11）等下次触发上传时再重置重试
     */
    private void countRetry(CoreService.DataInfo dataInfo) {
        ContentValues values = new ContentValues();
        // Writes the in-memory retryCount plus one rather than incrementing in SQL. The stored
        // value is therefore one more than the count read when the record was built; for example,
        // 0 becomes 1.
        values.put("retry_count", dataInfo.retryCount + 1);
        context.getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ",
                new String[]{dataInfo.recordId + ""});
    }

    /**
     * 根据上传类型处理上传成功的结果并发送广播
     */
    private void dispatchResult(CoreService.DataInfo data, String result) {
        Intent intent = null;
        // Types with no case here, such as 0, 10 and 11, leave intent null, so nothing is
        // broadcast. Types 7 and 9 only delete the local plan or progress row matched by infoId
        // and likewise broadcast nothing.
        switch (data.type) {
            case 1:
            case 8:
                // Types 1 and 8 share plan parsing. The intent stays null when the reply's data
                // parses to a null list.
                intent = parseWorkPlanResult(data, result, intent);
                break;
            case 2:
                intent = parseWorkProgressResult(data, result, intent);
                break;
            case 3:
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 3);
                intent.putExtra("_id", data.recordId);
                intent.putExtra("state", "success");
                EMLog.e("CoreService", "发送通知结果：：" + result);
                // Only data.files is deleted. UploadThread fills it with the existing image files,
                // so attachments taken from file_path stay on disk.
                deleteFiles(data.files);
                break;
            case 4:
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 4);
                intent.putExtra("_id", data.recordId);
                intent.putExtra("state", "success");
                // 删除图片文件
                deleteFiles(data.files);
                // Message what 102 carries a success text to the handler stored by handle. Types 3
                // and 14 post no such message.
                handler.obtainMessage(102, "客户拜访提交成功！").sendToTarget();
                break;
            case 5:
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 5);
                intent.putExtra("state", "success");
                intent.putExtra("_id", data.recordId);
                EMLog.e("CoreService", "发送通知结果：：" + result);
                handler.obtainMessage(102, "资料发送成功！").sendToTarget();
                break;
            case 17:
            // Type 17 is broadcast as type 6, so receivers see the two the same way.
            case 6:
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 6);
                intent.putExtra("_id", data.recordId);
                intent.putExtra("state", "success");
                deleteFiles(data.files);
                handler.obtainMessage(102, "信息采集上传成功！").sendToTarget();
                break;
            case 7:
                new WorkPlanDao(context).deleteByLocalId(data.infoId);
                EMLog.e("CoreService", "删除结果：" + result);
                break;
            case 9:
                new WorkProgressDao(context).deleteByLocalId(data.infoId);
                EMLog.e("CoreService", "删除结果：" + result);
                break;
            case 12:
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 12);
                intent.putExtra("_id", data.recordId);
                intent.putExtra("state", "success");
                handler.obtainMessage(102, "客户随笔提交成功！").sendToTarget();
                break;
            case 13:
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 13);
                intent.putExtra("_id", data.recordId);
                intent.putExtra("state", "success");
                handler.obtainMessage(102, "订单提交成功！").sendToTarget();
                break;
            case 14:
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                // Unlike the other cases, the type extra is read from data.type, which in this
                // case is 14.
                intent.putExtra("type", data.type);
                intent.putExtra("_id", data.recordId);
                intent.putExtra("state", "success");
                deleteFiles(data.files);
                break;
        }
        // Cases that built no intent send nothing, because sendBroadcastIntent drops null.
        sendBroadcastIntent(intent);
    }

    /**
     * 删除已上传的文件
     */
    private void deleteFiles(List<File> files) {
        // Null entries and files that are already gone are skipped. The boolean from delete is
        // ignored.
        if (files != null && !files.isEmpty()) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 解析拜访进度的结果
     *
     * @param data
     * @param result
     * @param intent
     * @return
     */
    private Intent parseWorkProgressResult(CoreService.DataInfo data,
                                           String result, Intent intent) {
        try {
            // A reply that is not a JSON object, or that lacks the state or data key, throws
            // JSONException and ends in handleUploadFailure, even though onSuccess has already
            // deleted the upload row.
            JSONObject json = new JSONObject(result);
            EMLog.e("CoreService", json.getString("state"));
            String results = json.getString("data");
            try {
                WorkProgressParser parser = new WorkProgressParser();
                List<WorkProgress> workProgresss = parser.parse(results);
                // A null list leaves intent as it was passed in; from dispatchResult that is null,
                // so nothing is broadcast.
                if (workProgresss != null) {
                    // Only the first parsed progress is applied. An empty list makes get(0) throw,
                    // and the inner catch routes that to handleUploadFailure.
                    WorkProgress workProgress = workProgresss.get(0);
                    WorkProgressDao workProgressDao = new WorkProgressDao(context);
                    // The server's copy replaces the local row matched by local id, so the local
                    // id is set to the record's infoId first.
                    workProgress.setLocal_id(data.infoId);
                    workProgressDao.updateByLocalId(workProgress);
                    // 处理拜访总的更新问题
                    intent = new Intent();
                    intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                    intent.putExtra("type", 2);
                    // This success broadcast carries no _id extra, unlike most of those in
                    // dispatchResult.
                    intent.putExtra("state", "success");
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleUploadFailure(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleUploadFailure(data);
        }
        return intent;
    }

    /**
     * 解析工作计划中的结果
     *
     * @param data
     * @param result
     * @param intent
     * @return
     */
    private Intent parseWorkPlanResult(CoreService.DataInfo data, String result,
                                       Intent intent) {
        JSONObject json;
        try {
            // Same flow as parseWorkProgressResult: the state key is only logged, data is parsed,
            // and any failure ends in handleUploadFailure. The broadcast type is copied from
            // data.type, so it is 1 or 8.
            json = new JSONObject(result);
            EMLog.e("CoreService", json.getString("state"));
            String results = json.getString("data");
            try {
                WorkPlanParser parser = new WorkPlanParser();
                List<WorkPlanVo> workPlans = parser.parse(results);
                if (workPlans != null) {
                    WorkPlanVo workLog = workPlans.get(0);
                    // A null first plan leaves intent unchanged, so nothing is broadcast and no
                    // failure handling runs.
                    if (workLog != null) {
                        WorkPlanDao workDao = new WorkPlanDao(context);
                        workLog.setLocal_id(data.infoId);
                        workDao.updateByLocalId(workLog);
                        // 处理拜访总的更新问题
                        intent = new Intent();
                        intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                        intent.putExtra("type", data.type);
                        intent.putExtra("state", "success");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleUploadFailure(data);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            handleUploadFailure(data);
        }
        return intent;
    }

    /**
     * 处理上传失败时候的信息 ，更新失败字段，去手动进行重新的发送数据
     */
    private void handleUploadFailure(CoreService.DataInfo data) {
        // 更新提交失败标示，手动提交更新
        ContentValues values = new ContentValues();
        Intent intent = null;
        // Types without a case here, such as 10 and 11, change nothing and send nothing; the retry
        // count already written is their only failure record.
        switch (data.type) {
            case 1:
            case 8:
                WorkPlanDao workDao = new WorkPlanDao(context);
                values.clear();
                // _state -2 is written to the local work plan matched by infoId. The fail
                // broadcast that follows carries the type but no _id.
                values.put("_state", -2);
                // 表示更新失败
                workDao.updateValues(data.infoId, values);
                intent = new Intent();
                // 处理上传失败的问题
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", data.type);
                intent.putExtra("state", "fail");
                break;
            case 2:
                WorkProgressDao progressDao = new WorkProgressDao(
                        context);
                values.clear();
                values.put("_state", -2);
                // Same marking as for plans, applied to the local progress matched by infoId.
                progressDao.updateValues(data.infoId, values);
                intent = new Intent();
                intent.setAction("com.ixlevel.jiuzhouxing.uploadReceiver");
                intent.putExtra("type", 2);
                intent.putExtra("state", "fail");
                break;
            case 3:
                // Type 3 is not retried. Its upload row is deleted and a failure text is posted to
                // the handler with what 102.
                context.getContentResolver().delete(
                        UploadVo.Upload.CONTENT_URI,
                        "_id = ? ",
                        new String[]{String
                                .valueOf(data.recordId)});
                handler.obtainMessage(102, "发送失败！").sendToTarget();
                break;
            case 0:
                // Only type 0 rows whose data map has locType jz are dropped. Other type 0 rows
                // keep their row and become eligible again when UploadThread resets their retry
                // count.
                if ("jz".equals((String) data.data.get("locType"))) {
                    context.getContentResolver().delete(
                            UploadVo.Upload.CONTENT_URI, "_id = ? ",
                            new String[]{String.valueOf(data.recordId)});
                }
                break;
        }
        sendBroadcastIntent(intent);
    }

    /**
     * 发送广播
     *
     * @param intent
     */
    protected void sendBroadcastIntent(Intent intent) {
        // Every broadcast in this class passes through here, and a null intent is silently
        // dropped.
        if (intent != null) {
            context.sendBroadcast(intent);
        }
    }
}
