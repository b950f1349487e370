/*
 * Lists every download task from the Downloads content provider, newest id first, with its title
 * and a status line. A SimpleCursorAdapter binds the title directly, while a ViewBinder turns the
 * status column plus the byte counts into text. A ContentObserver on the downloads URI swaps in a
 * fresh cursor whenever the provider reports a change. onDestroy unregisters the observer and
 * releases the cursor.
 */
package com.ixlevel.activity;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixlevel.download.Downloads;

/**
 * 下载列表：下载通知点击后打开，显示所有下载任务的名称、状态和进度。
 */
public class DownloadList extends Activity {

    private SimpleCursorAdapter adapter;
    private ContentObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下载列表");
        // The layout is built in code. The empty TextView is added to the same FrameLayout so
        // setEmptyView can toggle between it and the list.
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText("没有下载任务");
        listView.setEmptyView(emptyView);
        FrameLayout root = new FrameLayout(this);
        root.addView(listView);
        root.addView(emptyView);
        setContentView(root);
        // The flag value 0 turns off the adapter's own requery; refreshing is left entirely to the
        // observer below.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, queryDownloads(),
                new String[]{Downloads.COLUMN_TITLE, Downloads.COLUMN_STATUS},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning false for any other column, such as the title, leaves it to the
                // adapter's default text binding.
                if (columnIndex != cursor.getColumnIndex(Downloads.COLUMN_STATUS)) {
                    return false;
                }
                long total = cursor.getLong(cursor.getColumnIndex(Downloads.COLUMN_TOTAL_BYTES));
                long current = cursor.getLong(cursor.getColumnIndex(Downloads.COLUMN_CURRENT_BYTES));
                ((TextView) view).setText(statusText(cursor.getInt(columnIndex), total, current));
                return true;
            }
        });
        listView.setAdapter(adapter);
        // A Handler created on the main thread delivers onChange there, so changeCursor touches
        // the list only on the UI thread.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // changeCursor closes the previous cursor, so repeated changes do not leak
                // cursors.
                adapter.changeCursor(queryDownloads());
            }
        };
        // Passing true also observes per-download URIs under CONTENT_URI, so progress updates on a
        // single row trigger a refresh.
        getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);
        // Passing null closes the last cursor still held by the adapter.
        adapter.changeCursor(null);
    }

    private Cursor queryDownloads() {
        return getContentResolver().query(Downloads.CONTENT_URI, null, null, null, Downloads._ID + " DESC");
    }

    /**
     * Integer percent: 512 of 2048 bytes gives 512*100/2048 = 25, shown as "正在下载 25%". With an
     * unknown total (0 or less), no percent is shown. Any status not listed falls to the failed
     * text.
     */
    private static String statusText(int status, long total, long current) {
        switch (status) {
            case Downloads.STATUS_PENDING:
                return "等待下载";
            case Downloads.STATUS_RUNNING:
                return total > 0 ? "正在下载 " + (current * 100 / total) + "%" : "正在下载";
            case Downloads.STATUS_PAUSED:
                return "已暂停";
            case Downloads.STATUS_SUCCESS:
                return "下载完成";
            default:
                return "下载失败";
        }
    }
}
