/*
 * Routes the video track's RTP payloads to one frame builder, chosen once from the stream type.
 * RtpStream's receive thread calls recombinePacket for each payload, and the builder hands
 * finished frames to the handler given here.
 */
package com.dh.lib.rtsp.video;

import com.dh.lib.rtsp.stream.H264PacketBuilder;
import com.dh.lib.rtsp.stream.MjpegPacketBuilder;
import com.dh.lib.rtsp.stream.PacketBuilder;
import com.dh.lib.rtsp.stream.RtpStream;
import com.dh.lib.rtsp.stream.VideoStreamType;
import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;

/**
 * The video track: H.264 or MJPEG payloads go to the matching builder, which emits frames to the
 * handler.
 */
public class VideoStream extends RtpStream {
    private PacketBuilder packetBuilder;

    public VideoStream(VideoStreamType videoStreamType, IFrameBufferHandler frameBufferHandler) {
        switch (videoStreamType) {
            case H264:
                packetBuilder = new H264PacketBuilder();
                break;
            case MJPEG:
                packetBuilder = new MjpegPacketBuilder();
                break;
        }
        packetBuilder.setFrameBufferHandler(frameBufferHandler);
    }

    @Override
    protected void recombinePacket(StreamPacks streamPacks) {
        // Runs on RtpStream's receive thread, so the builder gets one payload at a time, in
        // arrival order.
        this.packetBuilder.packetRecombine(streamPacks);
    }
}
