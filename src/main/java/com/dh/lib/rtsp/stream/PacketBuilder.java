/*
 * Contract for builders that reassemble RTP packet payloads into frames for a handler.
 */
package com.dh.lib.rtsp.stream;

import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;

public interface PacketBuilder {

    void setFrameBufferHandler(IFrameBufferHandler frameBufferHandler);

    void packetRecombine(RtpStream.StreamPacks streamPacks);
}
