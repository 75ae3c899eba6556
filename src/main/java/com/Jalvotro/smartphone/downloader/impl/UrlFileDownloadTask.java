/*
 * A single shared task that fetches one URL into dirPath/fileName. config sets the target and
 * resets state, excute downloads synchronously, and getFilePath returns the saved path afterwards.
 * The whole response is read into memory first and written to the file only after the stream ends.
 * Because there is one instance, a second config replaces the target for whoever runs excute next.
 */
package com.Jalvotro.smartphone.downloader.impl;

import com.Jalvotro.smartphone.downloader.IDownloadTask;
import com.Jalvotro.smartphone.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class UrlFileDownloadTask implements IDownloadTask {
	private String sourceUrl = null;
	private String dirPath = null;
	private String fileName = null;
	private String filePath = null;
	private DownloadStatus status = DownloadStatus.INIT;
	private Integer downloadProgress = -1;

	private static class SingletonHolder {
		private static UrlFileDownloadTask instance = new UrlFileDownloadTask();
	}

	public static UrlFileDownloadTask getInstance() {
		Log.d("ATCCloudConnector", "UrlFileDownloadTask getInstance");
		return SingletonHolder.instance;
	}

	private UrlFileDownloadTask() {
	}

	/**
	 * Resets status to INIT and progress to -1. excute never changes the progress, so getProgress
	 * keeps returning -1.
	 */
	public void config(String sourceUrl, String dirPath, String fileName) {
		this.sourceUrl = sourceUrl;
		this.dirPath = dirPath;
		this.fileName = fileName;
		status = DownloadStatus.INIT;
		downloadProgress = -1;
	}

	@Override
	public void excute() {
		try {
			status = DownloadStatus.DOWNLOADING;

			// Missing parent directories are created before the connection is opened.
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			URL url = new URL(sourceUrl);
			File file = new File(dir, fileName);

			/* Open a connection to that URL. */
			long startTime = System.currentTimeMillis();
			Log.d("DownloadManager", "DownloadManager download begining");
			Log.d("DownloadManager", "DownloadManager, download url:" + url);
			Log.d("DownloadManager", "DownloadManager, downloaded file name:"
					+ fileName);

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			/* Write the downloaded bytes to the target file. */
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
			Log.d("DownloadManager", "DownloadManager, download " + baf.length()
					+ " bytes ready in "
					+ (System.currentTimeMillis() - startTime) + " ms");

			status = DownloadStatus.FINISH;
			// filePath is set only after a successful write. On IOException it keeps its previous
			// value and status becomes FAIL.
			filePath = file.getPath();
		} catch (IOException e) {
			status = DownloadStatus.FAIL;
			Log.d("DownloadManager", "DownloadManager, download Error: " + e);
		}
	}

	public int getProgress() {
		return downloadProgress;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public String getFilePath() {
		return filePath;
	}
}
