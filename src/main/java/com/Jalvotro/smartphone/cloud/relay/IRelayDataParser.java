/*
 * Parses relay bytes, the first size bytes of buf, for a registered frame data listener.
 */
package com.Jalvotro.smartphone.cloud.relay;

import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;

public interface IRelayDataParser 
{	
	public void register(IFrameDataListener listener);
	
	public void parse(byte[] buf, int size);
}
