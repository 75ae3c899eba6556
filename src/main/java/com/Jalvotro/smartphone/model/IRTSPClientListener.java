/*
 * Callback that receives a new RTSPClient status value.
 */
package com.Jalvotro.smartphone.model;

import com.Jalvotro.smartphone.rtsp.RTSPClient;

public interface IRTSPClientListener {
	
	void onRtspStatusChanged(RTSPClient.Status status);
}
