/*
 * Downloads a relay clip from a URL to a numbered file under external storage. It then reads the
 * whole file into memory, deletes it and passes the bytes and their count to the registered
 * IRelayRawDataListener. The download runs inside insert, and the result is read back through
 * getFilePath once excute returns.
 */
package com.Jalvotro.smartphone.cloud.relay.impl;

import android.os.Environment;

import com.Jalvotro.smartphone.cloud.relay.IRelayRawDataListener;
import com.Jalvotro.smartphone.cloud.relay.IRelayRawFileProcessor;
import com.Jalvotro.smartphone.downloader.impl.UrlFileDownloadTask;
import com.Jalvotro.smartphone.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RelayRawFileProcessor implements IRelayRawFileProcessor {

	private static class SingletonHolder {
		private static RelayRawFileProcessor instance = new RelayRawFileProcessor();
	}
	
	public static RelayRawFileProcessor getInstance() {
		Log.d("ATCCloudConnector", "RelayRawFileProcessor getInstance");
		return SingletonHolder.instance;
	}
	
	private RelayRawFileProcessor() {

	}
	
	private IRelayRawDataListener relayRawDataListener;
	
	@Override
	public void register(IRelayRawDataListener relayRawDataListener) {
		this.relayRawDataListener = relayRawDataListener;
	}

	private int cntClipUploaded = 0;
	private boolean fileDownloadFlag = true;
	
	@Override
	public void insert(String sourceUrl) {
		Log.d("ATCCloudConnector", "ATCCloudConnector->RelayRawFileProcessor OnClipUploaded tmpUrl:"+sourceUrl+",fileDownloadFlag:"+fileDownloadFlag);

		// The flag turns away calls that arrive while excute is running; it is set back to true
		// straight after excute.
		if (fileDownloadFlag == true) {
			fileDownloadFlag = false;
			
			String url = sourceUrl;
			Log.d("ATCCloudConnector", "ATCCloudConnector _OnClipUploaded:"+url);
			
			// File names run from relay_clip_000.raw to relay_clip_999.raw, then wrap back to 000.
			String localFile = String.format("relay_clip_%03d.raw", cntClipUploaded);
			cntClipUploaded = (cntClipUploaded + 1) % 1000;

			File root = Environment.getExternalStorageDirectory(); 
			String dirPath= root.getAbsolutePath();
			
			UrlFileDownloadTask task = UrlFileDownloadTask.getInstance();	
			task.config(url, dirPath, localFile);
			task.excute();
			fileDownloadFlag = true;
			
			String savedFile = task.getFilePath();
			Log.d("ATCCloudConnector", "ATCCloudConnector savedFile:"+savedFile);
			
			if (savedFile != null) {
				File file = new File(savedFile);
				// The file length is cast to int and used as the buffer size and the byte count
				// passed on.
				int size = (int) file.length();
				byte[] fileBytes = new byte[size];
				try {
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
					buf.read(fileBytes, 0, fileBytes.length);
					buf.close();
					
					// The file is deleted only after a successful read. On an exception the method
					// returns with the file left in place and nothing delivered.
					file.delete();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
	
				Log.d("ATCCloudConnector", "ATCCloudConnector fileSize:"+size);
				// register must have been called first, since a null listener here throws
				// NullPointerException.
				relayRawDataListener.onReceiveRelayData(fileBytes, size);
			}		
		}
	}
}
