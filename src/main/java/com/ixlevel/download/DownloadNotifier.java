/*
 * Turns a full snapshot of downloads into a single status-bar summary. onDownloadsChanged hands
 * the collection to updateNotification, which clears entries, filters, groups and counts in one
 * pass, then either cancels the notification and reports 100 to the listener or posts an ongoing
 * one. Every call rebuilds from scratch, so callers must pass all current downloads, not only the
 * changed ones. Only the running count and the waiting text reach the posted notification; the
 * per-package entries are built but nothing in this class reads them afterwards.
 */
package com.ixlevel.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixlevel.activity.DownloadList;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NotificationUtils;

import java.util.Collection;
import java.util.HashMap;

/**
 * Groups the visible downloads by package and shows one ongoing notification while any has status
 * 192. When none has, it removes that notification and reports 100 to the listener instead.
 */
class DownloadNotifier {

    /** The one summary notification of the active downloads (1 is CoreService's foreground one). */
    private static final int NOTIFICATION_ID = 2;

    Context context;
    /**
     * Keyed by mPackage. HashMap accepts a null key, so all downloads with no package fall into
     * one shared entry.
     */
    HashMap<String, NotificationEntry> entries;
    /**
     * In this class it is called only with 100, and only on the path where no notification is
     * posted.
     */
    private ProgressListener listener;

    DownloadNotifier(Context context, ProgressListener listener) {
        this.context = context;
        this.listener = listener;
        this.entries = new HashMap<String, NotificationEntry>();
    }

    public void onDownloadsChanged(Collection<DownloadInfo> downloads) {
        updateNotification(downloads);
    }

    /**
     * Rebuilds the per-package entries and the notification summary from the
     * given downloads.
     */
    private void updateNotification(Collection<DownloadInfo> downloads) {
        // Clearing first is what makes each call a full rebuild, with nothing left over from the
        // previous snapshot.
        entries.clear();
        // Stays empty unless some download has no title or waits at status 196. A non-empty value
        // replaces the count text for the whole notification.
        String message = "";
        // Counts status-192 downloads across all packages. Downloads with other statuses in the
        // 100 to 199 range still get an entry but add nothing here.
        int active = 0;
        for (DownloadInfo download : downloads) {
            if (!isActiveDownload(download)) {
                continue;
            }
            if (download.mStatus == 192) {
                active++;
            }
            final String packageName = download.mPackage;
            long total = download.mTotalBytes;
            long progress = download.mCurrentBytes;
            long id = download.mId;
            String title = download.mTitle;
            // An untitled download gets the fallback title and switches the message to waiting,
            // even when other downloads are running.
            if (title == null || title.length() == 0) {
                title = context.getResources().getString(R.string.download_unknown_title);
                message = "等待下载";
            }
            NotificationEntry entry;
            // The first download seen for a package sets the entry's id and description. Later
            // ones from that package only add their bytes and titles.
            if (entries.containsKey(packageName)) {
                entry = entries.get(packageName);
                entry.addProgress(title, progress, total);
            } else {
                entry = new NotificationEntry();
                // The narrowing cast keeps only the low 32 bits of the id. For example,
                // 4294967297L becomes 1.
                entry.id = (int) id;
                entry.packageName = packageName;
                entry.description = download.mDescription;
                entry.addProgress(title, progress, total);
                entries.put(packageName, entry);
            }
            // waiting for Wi-Fi because of the download size
            if (download.mStatus == 196) {
                // statusText is set once per entry, so later 196 downloads in the same package
                // leave it unchanged.
                if (entry.statusText == null) {
                    entry.statusText = context.getResources().getString(R.string.notification_need_wifi_for_size);
                    message = "等待下载";
                }
            }
        }
        // Example: three titled downloads at 192 and none at 196 give the count text with 3.
        if (TextUtils.isEmpty(message)) {
            message = "正在下载" + active + "个任务";
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If nothing was counted, no notification is shown, even when waiting entries exist.
        if (active == 0) {
            // This branch also runs when the collection is empty or everything was filtered out.
            manager.cancel(NOTIFICATION_ID);
            listener.onProgress(100L);
            return;
        }

        /**
         * Intent to establish when the notification is clicked.
         */
        Intent intent = new Intent(context, DownloadList.class);
        // NotificationUtils creates the channel the notification is posted on.
        new NotificationUtils(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.CHANNEL_ID);
        // Only-alert-once keeps repeated posts under the same id from alerting again. Tapping
        // opens DownloadList through an immutable PendingIntent with request code 0.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true)
                .setContentTitle(context.getString(com.hyphenate.easeui.R.string.app_name))
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();
        // Added after build, this flag marks the summary as ongoing, so the user cannot swipe it
        // away while downloads run.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Posting under the same id replaces the previous summary instead of adding a second one.
        manager.notify(NOTIFICATION_ID, notification);
    }

    private boolean isActiveDownload(DownloadInfo download) {
        // Accepts status 100 to 199 inclusive when visibility is not 2. For example, 192 with
        // visibility 0 passes, while 200, or any status with visibility 2, does not.
        if (100 <= download.mStatus && download.mStatus < 200 && download.mVisibility != 2) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Accumulates one package's downloads: summed current and total bytes, up to two titles, and a
     * count of every title added.
     */
    static class NotificationEntry {

        String description;
        String statusText;
        String packageName;
        long currentBytes = 0;
        long totalBytes = 0;
        int titleCount = 0;
        String[] titles = new String[2];
        int id;

        /**
         * Any total of 0 or less turns the entry's total into -1, and it stays -1 from then on.
         * For example, totals 100 then 50 give 150, but 100, then -1, then 50 give -1. Current
         * bytes are always summed.
         */
        void addProgress(String title, long currentBytes, long totalBytes) {
            this.currentBytes += currentBytes;
            if (totalBytes <= 0 || this.totalBytes == -1) {
                this.totalBytes = -1;
            } else {
                this.totalBytes += totalBytes;
            }
            // Only the first two titles are stored. titleCount keeps rising past 2, so it may be
            // used as an index only while it is below 2.
            if (this.titleCount < 2) {
                this.titles[this.titleCount] = title;
            }
            titleCount++;
        }
    }
}
