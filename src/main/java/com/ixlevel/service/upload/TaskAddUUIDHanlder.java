/*
 * Gives an upload record a unique dataId before it is sent. If data.data already holds a non-empty
 * dataId, the record passes through untouched. Otherwise, for types 4 and 6 only, the id is built
 * from the login name, an underscore and a random UUID. It is written into both the form map and
 * the request params, and the form map is saved back as JSON to the record's row through the
 * content resolver.
 */
package com.ixlevel.service.upload;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.login.TaskHandler;
import com.ixlevel.service.CoreService;
import com.ixlevel.utils.LogUtils;

import java.util.UUID;

/**
 * 处理为每一条数据添加唯一id
 */

public class TaskAddUUIDHanlder implements TaskHandler<CoreService.DataInfo> {
    private static final String logTag = TaskAddUUIDHanlder.class.getName();

    private Context context;

    public TaskAddUUIDHanlder(Context context) {
        this.context = context;
    }

    @Override
    public CoreService.DataInfo handle(CoreService.DataInfo data, Handler handler) {
        if (data == null) {
            return null;
        }
        // Returning early keeps an existing id stable, so a record handled twice is sent with the
        // same id.
        String dataId = data.data.get("dataId");

        if (!TextUtils.isEmpty(dataId)) {
            LogUtils.log(logTag, data.recordId + "这条数据已经有唯一编号了" + dataId + "上传地址" + data.url);
            return data;
        }
        Gson gson = new Gson();
        UUID uuid = UUID.randomUUID();
        String uuidVal = BaseApplication.getInstance().getLoginName() + "_" + uuid.toString();
        ContentValues values = new ContentValues();
        switch (data.type) {
            case 4:  //客户拜访

                data.data.put("dataId", uuidVal);
                data.params.put("dataId", uuidVal);
                values.put("_data", gson.toJson(data.data));

                break;
            case 6: //信息采集
                data.data.put("dataId", uuidVal);

                data.params.put("dataId", uuidVal);
                values.put("_data", gson.toJson((data.data)));

                break;
        }
        // values stays empty for any type other than 4 or 6, so no id is set and no row is
        // touched.
        if (values.size() > 0) {

            int rowCount = context.getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ", new String[]{"" + data.recordId});

            LogUtils.log(logTag, "更新唯一编号" + rowCount + data.recordId);
        }
        return data;
    }
}
