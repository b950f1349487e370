/*
 * Callback through which DownloadNotifier reports a progress value. DownloadProvider's listener
 * only logs it.
 */
package com.ixlevel.download;

/**
 * 下载进度监听：DownloadNotifier 在没有正在下载的任务时报告 100
 */
public interface ProgressListener {
    void onProgress(long progress);
}
