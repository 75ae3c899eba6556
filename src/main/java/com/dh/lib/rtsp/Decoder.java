package com.dh.lib.rtsp;

import com.dh.lib.rtsp.stream.frame.IFrameListener;

/**
 * A frame listener whose resources must be freed by calling release once frames stop.
 */
public interface Decoder extends IFrameListener{
    /**
     * Release resources when decoder stopped.
     */
    public void release();
}
