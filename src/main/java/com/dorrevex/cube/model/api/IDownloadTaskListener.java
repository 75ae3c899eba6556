/*
 * Callback that receives a download task's status together with its progress value.
 */
package com.dorrevex.cube.model.api;

public interface IDownloadTaskListener {
    public void update(IDownloadTask.DownloadStatus status, int progress);
}
