package com.ixlevel.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixlevel.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：任务保存在下载表（Downloads.CONTENT_URI）中，后台线程用 HttpURLConnection 下载到本地文件，
 * 下载过程中更新下载表的状态和进度，界面通过观察下载表得到进度。
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * 所有下载共用的后台线程
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 每个下载任务一个锁，同一任务同时只有一个线程在下载
     */
    private static final Map<Long, Object> downloadLocks = new HashMap<Long, Object>();

    private final ContentResolver resolver;
    private final String packageName;
    /**
     * false 时只操作本应用（packageName）添加的下载任务
     */
    private boolean accessAllDownloads = false;

    /**
     * 一个下载请求
     */
    public static class Request {
        private final Uri uri;
        private File destination;
        private String title;
        private String description;

        public Request(Uri uri) {
            this.uri = uri;
        }

        /**
         * 保存到应用外部文件目录 dirType 下的 subPath
         */
        public Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
            // getExternalFilesDir returns null when external storage is unavailable, so the file
            // falls back to a dirType folder under internal storage.
            File dir = context.getExternalFilesDir(dirType);
            if (dir == null) {
                dir = new File(context.getFilesDir(), dirType);
            }
            this.destination = new File(dir, subPath);
            if (title == null) {
                title = subPath;
            }
            return this;
        }
    }

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    public void setAccessAllDownloads(boolean accessAllDownloads) {
        this.accessAllDownloads = accessAllDownloads;
    }

    /**
     * 加入下载队列，返回下载编号
     */
    public long enqueue(Request request) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_URI, request.uri.toString());
        if (request.destination != null) {
            values.put(Downloads.COLUMN_DATA, request.destination.getPath());
        }
        values.put(Downloads.COLUMN_TITLE, request.title);
        values.put(Downloads.COLUMN_DESCRIPTION, request.description);
        values.put(Downloads.COLUMN_NOTIFICATION_PACKAGE, packageName);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        // -1 marks the size as unknown until the server response arrives.
        values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        Uri uri = resolver.insert(Downloads.CONTENT_URI, values);
        if (uri == null) {
            // A failed insert returns 0 and starts no worker, matching the 0 that FileVo uses for
            // no task.
            return 0;
        }
        long id = ContentUris.parseId(uri);
        start(id);
        return id;
    }

    /**
     * 暂停：下载线程看到暂停状态后停止
     */
    public void pauseDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PAUSED);
        // Only pending or running rows become paused. A running worker notices at its next
        // progress check.
        update(id, values, Downloads.COLUMN_STATUS + " IN (?, ?)",
                String.valueOf(Downloads.STATUS_PENDING), String.valueOf(Downloads.STATUS_RUNNING));
    }

    /**
     * 继续已暂停的下载
     */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        // A worker starts only if a paused row was actually changed, so resuming a row that is not
        // paused does nothing.
        if (update(id, values, Downloads.COLUMN_STATUS + " = ?", String.valueOf(Downloads.STATUS_PAUSED)) > 0) {
            start(id);
        }
    }

    /**
     * 从头重新下载
     */
    public void restartDownload(long id) {
        DownloadInfo info = load(id);
        if (info == null) {
            return;
        }
        if (info.mFileName != null) {
            // Removing the partial file makes download() start from 0 without a Range header.
            new File(info.mFileName).delete();
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
        // There is no status filter, so even a running download restarts. Its worker sees the
        // status leave RUNNING, saves and stops, and the new worker, waiting on the same lock,
        // downloads from scratch.
        if (update(id, values, null) > 0) {
            start(id);
        }
    }

    private int update(long id, ContentValues values, String extraWhere, String... extraArgs) {
        StringBuilder where = new StringBuilder(Downloads._ID + " = ?");
        // One slot for the id, one per extra argument, and one for the package when access is
        // restricted. Example: pause with restricted access binds id, pending, running, package.
        String[] args = new String[1 + extraArgs.length + (accessAllDownloads ? 0 : 1)];
        args[0] = String.valueOf(id);
        System.arraycopy(extraArgs, 0, args, 1, extraArgs.length);
        if (extraWhere != null) {
            where.append(" AND ").append(extraWhere);
        }
        if (!accessAllDownloads) {
            where.append(" AND ").append(Downloads.COLUMN_NOTIFICATION_PACKAGE).append(" = ?");
            args[args.length - 1] = packageName;
        }
        return resolver.update(Downloads.CONTENT_URI, values, where.toString(), args);
    }

    private DownloadInfo load(long id) {
        Cursor cursor = resolver.query(Downloads.CONTENT_URI, null, Downloads._ID + " = ?",
                new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? DownloadInfo.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Static and synchronized, so every instance gets the same lock object for an id.
     */
    private static synchronized Object lockFor(long id) {
        Object lock = downloadLocks.get(id);
        if (lock == null) {
            lock = new Object();
            downloadLocks.put(id, lock);
        }
        return lock;
    }

    private void start(final long id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs for the same id one at a time. A queued worker reloads the row and returns
                // if it is no longer pending.
                synchronized (lockFor(id)) {
                    download(id);
                }
            }
        });
    }

    /**
     * 下载一个任务；已下载的部分用 Range 续传，服务器不支持时从头下载
     */
    private void download(long id) {
        DownloadInfo info = load(id);
        // Downloads only a pending row that has a destination path; anything else is skipped
        // silently.
        if (info == null || info.mStatus != Downloads.STATUS_PENDING || info.mFileName == null) {
            return;
        }
        setStatus(id, Downloads.STATUS_RUNNING);
        File file = new File(info.mFileName);
        // The existing file length counts as bytes already fetched. Example: 4096 bytes sends
        // bytes=4096-.
        long current = file.exists() ? file.length() : 0;
        HttpURLConnection connection = null;
        try {
            // 路径中的中文、空格等按 UTF-8 编码，URL 本身的分隔符和已编码的部分保留
            connection = (HttpURLConnection) new URL(Uri.encode(info.mUri, ":/?#[]@!$&'()*+,;=%")).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (current > 0) {
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = connection.getResponseCode();
            // 206 means the server honored the range, so the download appends. 200 means a full
            // body, so it restarts from 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                LogUtils.logError(TAG, "下载失败，状态码：" + code + " " + info.mUri);
                setStatus(id, Downloads.STATUS_FAILED);
                return;
            }
            if (!append) {
                current = 0;
            }
            long length = connection.getContentLength();
            // Example: 4096 bytes already saved plus a content length of 10000 gives 14096. An
            // unknown length stays -1.
            long total = length < 0 ? -1 : current + length;
            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_TOTAL_BYTES, total);
            values.put(Downloads.COLUMN_CURRENT_BYTES, current);
            resolver.update(Downloads.CONTENT_URI, values, Downloads._ID + " = ?", new String[]{String.valueOf(id)});

            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            // Append mode keeps the earlier bytes when resuming.
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastUpdate = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    // Progress writes and status checks happen at most every 500 ms, not once per
                    // 8 KB buffer.
                    if (now - lastUpdate > 500) {
                        lastUpdate = now;
                        DownloadInfo latest = load(id);
                        // Any status other than running ends the loop: paused, reset to pending by
                        // restart, or a deleted row.
                        if (latest == null || latest.mStatus != Downloads.STATUS_RUNNING) {
                            // 暂停或删除了，保存已下载的字节数后停止
                            saveProgress(id, current);
                            // Returning still closes both streams and disconnects. The status
                            // stays as the other caller set it.
                            return;
                        }
                        saveProgress(id, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            values.clear();
            values.put(Downloads.COLUMN_CURRENT_BYTES, current);
            // The total becomes the bytes actually written, replacing -1 or the server's estimate.
            values.put(Downloads.COLUMN_TOTAL_BYTES, current);
            values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_SUCCESS);
            // Success is written only while the row is still running, so a pause that lands after
            // the last check is not overwritten.
            resolver.update(Downloads.CONTENT_URI, values, Downloads._ID + " = ? AND " + Downloads.COLUMN_STATUS + " = ?",
                    new String[]{String.valueOf(id), String.valueOf(Downloads.STATUS_RUNNING)});
            LogUtils.logDebug(TAG, "下载完成：" + info.mFileName);
        } catch (IOException e) {
            LogUtils.logError(TAG, "下载出错：" + e.getMessage());
            setStatus(id, Downloads.STATUS_FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes only the byte count and leaves the status as it is.
     */
    private void saveProgress(long id, long current) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CURRENT_BYTES, current);
        resolver.update(Downloads.CONTENT_URI, values, Downloads._ID + " = ?", new String[]{String.valueOf(id)});
    }

    private void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, status);
        resolver.update(Downloads.CONTENT_URI, values, Downloads._ID + " = ?", new String[]{String.valueOf(id)});
    }
}
