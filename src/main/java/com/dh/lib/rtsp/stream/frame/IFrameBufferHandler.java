/*
 * Accepts frames for delivery and registers listeners under ids used to unregister them.
 */
package com.dh.lib.rtsp.stream.frame;

public interface IFrameBufferHandler {

    void inputFrameData(FrameData frameData);

    String register(IFrameListener listener);

    void unregister(String id);

}
