/*
 * Turns each RTP packet of an AAC stream into one FrameData, copying its data and timestamp and
 * marking it as AAC audio, then hands it to the registered frame buffer handler.
 */
package com.dh.lib.rtsp.audio;

import com.dh.lib.rtsp.stream.PacketBuilder;
import com.dh.lib.rtsp.stream.RtpStream;
import com.dh.lib.rtsp.stream.frame.FrameData;
import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;

public class AACPacketBuilder implements PacketBuilder {
    private IFrameBufferHandler frameBufferHandler;

    public AACPacketBuilder() {
    }

    @Override
    public void packetRecombine(RtpStream.StreamPacks streamPacks) {
        FrameData frameData = new FrameData();
        frameData.setData(streamPacks.data);
        frameData.setTimestamp(streamPacks.timestamp);
        frameData.setFrameType(FrameData.FrameType.AUDIO);
        frameData.setFrameFormat(FrameData.FrameFormat.AAC);
        // setFrameBufferHandler must be called before the first packet, or this throws
        // NullPointerException.
        frameBufferHandler.inputFrameData(frameData);
    }

    @Override
    public void setFrameBufferHandler(IFrameBufferHandler frameBufferHandler) {
        this.frameBufferHandler = frameBufferHandler;
    }
}
