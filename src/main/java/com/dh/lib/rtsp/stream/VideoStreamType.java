/*
 * Video codecs a stream may carry: H.264 or Motion JPEG.
 */
package com.dh.lib.rtsp.stream;

public enum VideoStreamType {
    H264, MJPEG;
}
