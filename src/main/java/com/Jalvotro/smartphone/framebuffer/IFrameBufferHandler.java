/*
 * A subscription registry for frame listeners; register returns the id that unregister takes.
 */
package com.Jalvotro.smartphone.framebuffer;

public interface IFrameBufferHandler {
    public String register(IFrameDataListener listener);
    public void unregister(String id);;
}
