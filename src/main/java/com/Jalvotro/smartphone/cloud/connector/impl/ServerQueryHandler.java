/*
 * Opens a CameraQuery session to a server for a list of camera IDs and answers camera status
 * requests through it. For each ID in turn, the constructor releases any earlier query, creates a
 * new one with this object as listener, and polls once a second until the session is online, an
 * error is flagged, or 120 seconds pass. Only the query for the last ID is kept.
 * OnCameraQueryEvent is called back by CameraQuery and writes the volatile status and error flags
 * that the constructor and getCamerasStatus poll.
 */
package com.Jalvotro.smartphone.cloud.connector.impl;

import android.os.SystemClock;

import com.Jalvotro.smartphone.cloud.connector.ICloudConnect;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.melnodex.jalvotro.libraries.CameraQuery;

import java.util.List;

public class ServerQueryHandler implements CameraQuery.CameraQueryEventListener{
	private CameraQuery cameraQuery;
	private volatile ICloudConnect.ConnectionStatus status = ICloudConnect.ConnectionStatus.OFFLINE;
	/**
	 * Seconds waited for the current camera ID in the constructor.
	 */
	private int timeOutCount = 0;
	/**
	 * Set by an error event to end a wait early. The constructor clears it after each camera ID.
	 */
	private volatile boolean isConnectError = false;
	
	public ServerQueryHandler(List<String> camearIdList, String psServer)
	{
		for(String cameraId: camearIdList)
		{	
			String psUserId = "V"+cameraId+"@xmpp-server1";
			// the password is the reversed user name prefix
			String temp = "V"+cameraId;
			String psPassword = new StringBuilder(temp).reverse().toString();
			
			// Only one query is open at a time, so the query for the previous ID is released here.
			if (cameraQuery != null)
				cameraQuery.ForceRelease();
			cameraQuery = new CameraQuery(psUserId, psPassword, psServer, this);

			// wait up to 120 seconds for the query to come online or fail
			while (status != ICloudConnect.ConnectionStatus.ONLINE && timeOutCount<120 && !isConnectError) {
				SystemClock.sleep(1000);
				timeOutCount++;				
			}
			// Both values are reset so that the next camera ID gets its own full 120-second wait
			// and is not cut short by an earlier error.
			timeOutCount = 0;
			isConnectError = false;
		}
	}
	@Override
	public void OnCameraQueryEvent(CameraComm.EventType type, CameraQuery sender) {
		if (type == CameraComm.EventType.et_OnError && cameraQuery!=null)
		{
			// These two error messages leave the status unchanged. Any other error marks the
			// session offline and flags the error.
			if (!CameraQuery.GetErrorMessage().equals("Cannot get outgoing network information.") && !CameraQuery.GetErrorMessage().equals("Get camera public IP fail."))
			{
				status = ICloudConnect.ConnectionStatus.OFFLINE;
				isConnectError = true;
			}
		}
		if (type == CameraComm.EventType.et_OnInitiated)
		{
			status = ICloudConnect.ConnectionStatus.ONLINE;
		}
		if (type == CameraComm.EventType.et_OnServerDisconnect)
			status = ICloudConnect.ConnectionStatus.OFFLINE;
	}
	
	/**
	 * Waits up to 5 seconds while the status is OFFLINE and no error is flagged. If the status is
	 * then anything other than OFFLINE, it lets the query fill cameraStatusList. Otherwise the
	 * array is returned as it was passed in.
	 */
	public String[] getCamerasStatus(String[] cameraStatusList, String[] cameraId)
	{
		int delayTime = 0;
		while (status == ICloudConnect.ConnectionStatus.OFFLINE && delayTime<5 && !isConnectError) 
		{
			SystemClock.sleep(1000);
			delayTime++;
		}
		if (status != ICloudConnect.ConnectionStatus.OFFLINE)
		{			
			try {
				cameraQuery.GetCamerasStatus(cameraStatusList, cameraId);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return cameraStatusList;
	}
	
	public void release()
	{
		if (cameraQuery != null)
			cameraQuery.ForceRelease();
		cameraQuery = null;		
	}
	
	/**
	 * True while a query object exists, even if it is offline. False after release.
	 */
	public boolean isAlive()
	{
		return (cameraQuery != null);
	}
	
	public ICloudConnect.ConnectionStatus getStatus()
	{
		return status;
	}
}
