/*
 * Callback through which a connector reports connection status with an error code, streaming
 * status, and a list of per-camera connection statuses.
 */
package com.Jalvotro.smartphone.cloud.connector;

import com.Jalvotro.smartphone.cloud.connector.impl.CameraConnectionStatus;

import java.util.List;

public interface ICloudConnectionListener 
{	
	public void connectionStatusChange(ICloudConnect.ConnectionStatus status,ICloudConnect.ErrorCode errorCode);
	
	public void streamingStatusChange(ICloudConnect.StreamingStatus status);
	
	public void cameraConnectionStatusChange(List<CameraConnectionStatus> status);
}
