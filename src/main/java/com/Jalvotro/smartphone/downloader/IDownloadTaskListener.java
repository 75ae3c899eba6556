/*
 * Callback that a download task calls with its current status and progress.
 */
package com.Jalvotro.smartphone.downloader;

public interface IDownloadTaskListener {
    public void update(IDownloadTask.DownloadStatus status, int progress);
}
