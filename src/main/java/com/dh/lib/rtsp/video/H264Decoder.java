package com.dh.lib.rtsp.video;

/**
 * Holds the callback by which an H.264 decoder reports the picture size it decodes. The MediaCodec
 * decoder this name stands for is not written: RtspClient decodes H.264 with H264CecSwDecoder.
 */
public final class H264Decoder {
    private H264Decoder() {
    }

    public interface RenderSizeListener {
        void update(int width, int height);
    }
}
