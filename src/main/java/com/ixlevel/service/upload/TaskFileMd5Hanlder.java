/*
 * Renames each attachment and image of an upload record to the MD5 of its content, attaches the
 * renamed files to newly built request params, and saves the new paths back to the record's row.
 * Attachments are added as Fujian0, Fujian1, and so on with type "file"; images are added as
 * ImgPath0, ImgPath1, and so on with type image/jpeg. renameByMd5 does the hashing and renaming
 * for both lists. The number of files attached is stored as hash_md5 and decides whether the
 * hashed flag is set. Once hashed is true, later calls return the record unchanged.
 */
package com.ixlevel.service.upload;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixlevel.domain.UploadVo;
import com.ixlevel.login.TaskHandler;
import com.ixlevel.service.CoreService;
import com.ixlevel.utils.FileHashUtil;
import com.ixlevel.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 为文件添加md532位码序列，检查文件状态
 */

public class TaskFileMd5Hanlder implements TaskHandler<CoreService.DataInfo> {
    private static final String logTag = TaskFileMd5Hanlder.class.getName();

    private Context context;

    public TaskFileMd5Hanlder(Context context) {
        this.context = context;
    }

    @Override
    public CoreService.DataInfo handle(CoreService.DataInfo data, Handler handler) {
        if (data == null) {
            return null;
        }
        if (data.hashed) {
            LogUtils.log(logTag, data.recordId + "数据已经MD5了" + data.url);
            return data;
        }
        //用表单数据重新生成请求参数
        data.params = new RequestParams(data.data);

        int totalMd5Count = 0;
        ContentValues values = new ContentValues();

        //////////////////处理附件文件//////////////////////////多个文件串联
        String[] filePaths = data.filePaths; //多个文件路径，文件列表

        if (filePaths != null) {
            StringBuffer sb = new StringBuffer();
            List<File> files = renameByMd5(filePaths);
            if (files != null && !files.isEmpty()) {
                // i starts at -1 and rises only for files that exist, so keys run 0, 1, 2 with no
                // gaps and 1 + i is the number attached; three existing files give Fujian0 to
                // Fujian2 and add 3 to the count.
                int i = -1;
                for (File file : files) {
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    i += 1;
                    String path = file.getPath();
                    sb.append(path);
                    sb.append(',');

                    try {
                        data.params.put("Fujian" + i, file, "file");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Drops the trailing comma, so two files give "a,b" rather than "a,b,".
                sb.deleteCharAt(sb.length() - 1);
                totalMd5Count += 1 + i;
            }
            //由于修改了文件路径，重新设置数据
            values.put("file_path", sb.toString());
        }
        ///////////////////////////////////////////////////////////////////////////////
        String[] imagePaths = data.imagePaths;  //多个图片路径，文件列表

        ArrayList<String> newImagePaths = new ArrayList<String>();
        if (imagePaths != null) {
            StringBuffer sb = new StringBuffer();
            List<File> files = renameByMd5(imagePaths);
            // data.files gets the renamed image list for later steps, while data.imagePaths is
            // replaced below with the same paths as strings.
            data.files = files;//数据对象中同时保留一份
            if (files != null && !files.isEmpty()) {
                int i = -1;
                for (File file : files) {
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    i += 1;
                    String path = file.getPath();
                    newImagePaths.add(path);
                    sb.append(path);
                    sb.append(',');
                    try {

                        data.params.put("ImgPath" + i, file, "image/jpeg");

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    totalMd5Count += 1;
                }
                sb.deleteCharAt(sb.length() - 1);

            }
            //由于修改了图片路径，重新设置数据
            data.imagePaths = newImagePaths.toArray(new String[newImagePaths.size()]);

            values.put("imagePath", sb.toString());
        }
        // hash_md5 is written only when at least one file was attached; empty or missing lists
        // leave that column alone.
        if (totalMd5Count > 0) {
            values.put("hash_md5", totalMd5Count);
        }

        // A record with no files stays unhashed, so a later call runs this method again.
        data.hashed = totalMd5Count != 0;

        // values holds file_path or imagePath whenever either list was non-null (possibly as an
        // empty string), so the row's stored paths follow the renames.
        if (values.size() > 0) {
            int rowCount = context.getContentResolver().update(UploadVo.Upload.CONTENT_URI, values, "_id = ? ", new String[]{"" + data.recordId});

            LogUtils.log(logTag, "更新数据MD5" + rowCount + "条" + data.recordId);
        }
        return data;
    }

    /**
     * 文件按照MD5编码重命名
     */
    private List<File> renameByMd5(String[] filePaths) {
        // Skips empty and missing paths, and keeps the old File when renameTo fails so the caller
        // can still upload it under its old name. The extension is the text after the last dot, so
        // /sd/a.jpg becomes <md5>.jpg in the same folder.
        List<File> newFiles = new ArrayList<File>();
        for (String filePath : filePaths) {
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            File old = new File(filePath);
            if (!old.exists()) {
                continue;
            }
            String extName = filePath.substring(filePath.lastIndexOf(".") + 1);

            String md5 = FileHashUtil.computeMd5(old);

            String fpath = old.getParent();
            File newFile = new File(fpath + File.separator + md5 + "." + extName);
            if (old.renameTo(newFile)) {
                newFiles.add(newFile);
                LogUtils.log(logTag, "修改名称成功！" + newFile.getName());
            } else {
                System.out.println("修改失败" + newFile.getName());
                newFiles.add(old);
            }

        }
        return newFiles;
    }
}
