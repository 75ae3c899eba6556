/*
 * Routes incoming RTP audio to a builder that matches its format. The constructor picks an AAC or
 * PCM packet builder from the stream type and gives it the frame buffer handler. Each
 * recombinePacket call then passes the packet group on to that builder.
 */
package com.dh.lib.rtsp.audio;

import com.dh.lib.rtsp.RtspClient;
import com.dh.lib.rtsp.stream.AudioStreamType;
import com.dh.lib.rtsp.stream.PacketBuilder;
import com.dh.lib.rtsp.stream.RtpStream;
import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;

public class AudioStream extends RtpStream {
    private static final String tag = "AudioStream";

    private RtspClient.SDPInfo sdpInfo;
    private AudioStreamType audioStreamType;
    private PacketBuilder packetBuilder;

    public AudioStream(AudioStreamType audioStreamType, IFrameBufferHandler frameBufferHandler) {
        this.audioStreamType = audioStreamType;
        // Only AAC and PCM get a builder; any other type leaves packetBuilder null.
        switch (audioStreamType) {
            case AAC:
                packetBuilder = new AACPacketBuilder();
                packetBuilder.setFrameBufferHandler(frameBufferHandler);
                break;
            case PCM:
                packetBuilder = new PCMPacketBuilder();
                packetBuilder.setFrameBufferHandler(frameBufferHandler);
                break;
        }
    }

    @Override
    protected void recombinePacket(StreamPacks streamPacks) {
        this.packetBuilder.packetRecombine(streamPacks);
    }

    @Override
    public void stop(){
        super.stop();
    }
}
