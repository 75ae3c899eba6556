/*
 * A download job contract: run it, then poll its progress and status.
 */
package com.Jalvotro.smartphone.downloader;

public interface IDownloadTask {
    public enum DownloadStatus {INIT, FINISH,FAIL, DOWNLOADING};

    public void excute();
    public int getProgress();
    public DownloadStatus getStatus();
}
