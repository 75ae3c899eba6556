/*
 * Downloads one camera file through SmartphoneHttpClient, blocking in excute while the client
 * streams to filePath and reports each received chunk back through onDownLoadData. Progress is a
 * percentage of the byte count given to init and is pushed to the listener once per chunk. The
 * final FINISH or FAIL status is only stored on the object, so callers poll getStatus. The
 * expected order is construct, init, excute on a worker thread, then optionally cancel;
 * updateFileInfo lets the same object fetch another file on a later excute.
 */
package com.Jalvotro.smartphone.downloader.impl;

import android.app.Activity;

import com.Jalvotro.smartphone.downloader.IDownloadTask;
import com.Jalvotro.smartphone.downloader.IDownloadTaskListener;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public class CameraFileDownloadTask implements IDownloadTask, SmartphoneHttpClient.OnDownLoadListener2 {
    private static String TAG = "CameraFileDownloadTask";
    private String filePath = null;
    private String url = null;
    private DownloadStatus status = null;
    private Integer downloadProgress = null;
    private Integer timeOut = null;
    private SmartphoneHttpClient mSmartphoneHttpClient = null;
    private Activity activity = null;
    private String session = null;
    private IDownloadTaskListener listener = null;
    private Long dataSize = 0l, dataDownloaded = 0l;

    public CameraFileDownloadTask(Activity activity,IDownloadTaskListener listener, String url, String filePath, String session) {
    	this.url = url;
        this.filePath = filePath;
        this.session = session;
        this.activity = activity;
        this.listener = listener;
        Log.i(TAG, "CameraFileDownloadTask downLoadSelectionFiles url:" + url + ",filePath:" + filePath + ",activity:" + activity + ",listener:" + listener);
    }

    /**
     * Resets the counters for a new run. Call it before excute and before getProgress, because
     * getProgress unboxes downloadProgress, which stays null until this runs. videoSize is the
     * total byte count that progress is measured against.
     */
    public void init(long videoSize, Integer timeOut) {
        status = DownloadStatus.INIT;
        downloadProgress = -1;
        dataDownloaded = 0l;
        dataSize = videoSize;
        this.timeOut = timeOut;  
        Log.d(TAG,"CameraFileDownloadTask downLoadSelectionFiles init dataSize:" + dataSize);	

    }

    @Override
    public void excute() {
        status = DownloadStatus.DOWNLOADING;
        // A new client is built on each run from the current url and session, so values set by
        // updateFileInfo take effect here.
        mSmartphoneHttpClient = new SmartphoneHttpClient(url, activity, session, true,null);
        mSmartphoneHttpClient.setOnDownLoadListener2(this);

        try {
			Log.i(TAG, "CameraFileDownloadTask downLoadSelectionFiles excute() filePath:" + filePath);
            // This call blocks until the transfer ends, and FINISH is set only if getFile returns
            // without throwing either of the caught exceptions.
            mSmartphoneHttpClient.getFile(filePath);
            status = DownloadStatus.FINISH;
            Log.d(TAG,"CameraFileDownloadTask downLoadSelectionFiles excute() End status:" + status);	
        } catch (ConnectionException e) {
            e.printStackTrace();
            status = DownloadStatus.FAIL;
        } catch (InvalidNetworkException e) {
        	e.printStackTrace();
            status = DownloadStatus.FAIL;
        }
    }

    @Override
    public int getProgress() {
        return downloadProgress;
    }

    @Override
    public DownloadStatus getStatus() {
        return status;
    }

    @Override
    public void onDownLoadData(int size) {
        // Skipped when the expected size is 0, which avoids dividing by zero. The percentage
        // truncates, so 500 of 2000 bytes gives 25 and 1999 of 2000 gives 99.
        if (dataSize != null && dataSize != 0) {
            dataDownloaded += size;
            double percentage = (double) dataDownloaded / dataSize;
            downloadProgress = (int) (100 * percentage);
            Log.d(TAG,"CameraFileDownloadTask downLoadSelectionFiles dataDownloaded:" + dataDownloaded + " ,percentage:" + percentage + " ,downloadProgress:" + downloadProgress + " ,dataSize:" + dataSize + " ,status:" + status);	
            if (listener != null) {
                // status is normally DOWNLOADING here, because excute sets FINISH only after the
                // transfer returns.
                listener.update(status, downloadProgress);
            }
        }
    }

    public void cancel() {
        if(mSmartphoneHttpClient != null)
        	mSmartphoneHttpClient.closeHttpClient();
        mSmartphoneHttpClient = null;
        // Dropping the listener keeps any later chunk callbacks from reaching it; status is left
        // unchanged.
        listener = null;
		Log.d(TAG, "CameraFileDownloadTask downLoadSelectionFiles cancel download!");
    }

	public void updateFileInfo(String url, String filePath){
		this.url = url;
		this.filePath = filePath;
		Log.d(TAG,"CameraFileDownloadTask downLoadSelectionFiles updateFileInfo url:" + url +",filePath:" + filePath);	
	}
}
