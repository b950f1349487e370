/*
 * Holds the shared constants of an upload queue: integer state codes, the provider authority and
 * broadcast action strings, and, in the nested Upload type, the content URI plus the table and
 * column names. Code that builds queries or matches intents uses these strings directly, so a
 * changed value changes what it looks up or listens for. Because Upload implements BaseColumns, it
 * also inherits the _ID and _COUNT column names next to the ones declared here.
 */
package com.ixlevel.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 上传文件类
 *
 */
public class UploadVo {

    /**
     * The five codes are distinct, from -2 to 2, and their numeric order is not the order of an
     * upload's progress: pending is -1, running 1 and success 0. Compare with these constants,
     * never with ranges.
     */
    public static final int STATE_SUCCESS = 0;          //上传成功
    public static final int STATE_RUNNING = 1;          //上传中
    public static final int STATE_PENDING = -1;         //等待上传
    public static final int STATE_FILE = -2;            //文件已存在
    public static final int STATE_DEL = 2;              //删除记录

    /**
     * CONTENT_URI is built from this string, so it has to match the authority the provider is
     * registered under for resolver calls to reach it.
     */
    public static final String AUTHORITY = "com.ixlevel.jiuzhouxing.UploadContentProvider";

    /**
     * Intent action string; senders and receivers only meet if both use exactly this value.
     */
    public static final String ACTION_UPLOAD = "com.ixlevel.jiuzhouxing.uploadReceiver";

    public static class Upload implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
        public static final String TABLE_NAME = "upload_db";

        /**
         * 唯一标识本地数据库
         */
        public static final String COLUMN_NAME_INFO_ID = "info_id";

        /**
         * 上传文件真实路径
         */
        public static final String COLUMN_NAME_FILE_PATH = "file_path";

        /**
         * 上传文件服务器路径
         */
        public static final String COLUMN_NAME_URL = "_url";

        /**
         * 上传文件MD5
         */
        public static final String COLUMN_NAME_MD5 = "hash_md5";

        /**
         * 文件类型
         */
        public static final String COLUMN_NAME_TYPE = "_type";

        /**
         * 是否使用，是否上传成功
         */
        public static final String COLUMN_NAME_STATE = "_state";

        /**
         * 图片路径
         */
        public static final String COLUMN_NAME_DATA = "_data";


        /**
         * 尝试上传次数
         */
        public static final String COLUMN_NAME_RETRT_COUNT = "retry_count";
        
        /**
         * 图片实际路径
         */
        public static final String COLUMN_NAME_IMG_PATH = "imagePath";
    }
}
