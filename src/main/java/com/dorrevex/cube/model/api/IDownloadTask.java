/*
 * A download job: start it with excute, then poll getStatus and the integer getProgress.
 */
package com.dorrevex.cube.model.api;

public interface IDownloadTask {
    public static enum DownloadStatus {
        INIT, FINISH, FAIL, DOWNLOADING
    }

    public void excute();

    public DownloadStatus getStatus();

    public int getProgress();
}
