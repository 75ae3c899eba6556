/*
 * Declares an RTSP client that passes RTP data to one registered IRTPDataListener and status
 * changes to IRTSPClientListener objects; stopStreaming can throw response, connection or network
 * exceptions.
 */
package com.Jalvotro.smartphone.model;

import com.Jalvotro.smartphone.cloud.connector.IRTPDataListener;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public interface IRTSPClient {

	void register(IRTPDataListener listener);
	
	void closeRTSPSocket();

	void stopStreaming() throws ResponseException, ConnectionException, InvalidNetworkException;

	void registerListener(IRTSPClientListener listener);

	void removeListener(IRTSPClientListener listener);

}
