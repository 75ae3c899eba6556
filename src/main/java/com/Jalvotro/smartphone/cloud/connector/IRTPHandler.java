/*
 * Handler to which a frame data listener is registered.
 */
package com.Jalvotro.smartphone.cloud.connector;

import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;

public interface IRTPHandler 
{	
	public void register(IFrameDataListener listener);
}
