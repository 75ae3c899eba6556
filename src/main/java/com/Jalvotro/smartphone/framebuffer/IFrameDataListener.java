/*
 * A receiver for one frame of streamed audio or video data.
 */
package com.Jalvotro.smartphone.framebuffer;

import com.Jalvotro.smartphone.rtsp.FrameData;

public interface IFrameDataListener {
    public void onFrameDataReceive(FrameData frameData);
}
