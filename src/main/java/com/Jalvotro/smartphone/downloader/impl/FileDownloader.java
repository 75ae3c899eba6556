/*
 * Process-wide runner that starts each download task on its own thread. It keeps the task in a map
 * under a numeric id until the task's excute returns, so its progress and status can be looked up
 * by id in the meantime.
 */
package com.Jalvotro.smartphone.downloader.impl;

import com.Jalvotro.smartphone.downloader.IDownloadTask;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {
    private ConcurrentHashMap<Long, IDownloadTask> taskGroup = new ConcurrentHashMap<Long, IDownloadTask>();

    private static class SingletonHolder {
        private static FileDownloader downloader = new FileDownloader();
    }

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        return SingletonHolder.downloader;
    }

    public long excute(final IDownloadTask task) {
        // The id is the wall-clock time in milliseconds when the task is submitted.
        final Long taskId = new Date().getTime();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                task.excute();
                taskGroup.remove(taskId);
            }});

        // The task is registered before start, so the thread's remove cannot run ahead of this
        // put.
        taskGroup.put(taskId, task);
        t.start();

        return taskId;
    }

    public int getProgress(Long taskId){
        return taskGroup.get(taskId).getProgress();
    }
    
    public IDownloadTask.DownloadStatus getStatus(Long taskId) {
    	return taskGroup.get(taskId).getStatus();
    }
}
