/*
 * Receiver for RTP datagrams that also takes the streaming configuration those datagrams belong
 * to.
 */
package com.Jalvotro.smartphone.cloud.connector;

import com.Jalvotro.smartphone.rtsp.StreamingConfig;

import java.net.DatagramPacket;

public interface IRTPDataListener 
{
	public void setStreamingConfig(StreamingConfig config);	

	public void receiveRTPData(DatagramPacket datagram);
}
