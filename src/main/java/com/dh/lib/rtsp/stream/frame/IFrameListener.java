/*
 * Callback that receives each frame a frame buffer handler delivers.
 */
package com.dh.lib.rtsp.stream.frame;

public interface IFrameListener {
    void onFrameDataReceive(FrameData frameData);
}
