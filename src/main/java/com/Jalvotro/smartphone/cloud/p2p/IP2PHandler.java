/*
 * P2P streaming control: start receiving on an RTP port, stop receiving, and register the listener
 * for received data.
 */
package com.Jalvotro.smartphone.cloud.p2p;

import com.Jalvotro.smartphone.cloud.connector.IRTPDataListener;

public interface IP2PHandler 
{
	public void startStreaming(int rtpPort);

	public void stopStreaming();

	public void register(IRTPDataListener listener);
}
