/*
 * Carries one media frame from the stream to its listeners: format, audio or video type, timestamp
 * and the raw bytes.
 */
package com.dh.lib.rtsp.stream.frame;

public class FrameData implements Cloneable {

    public enum FrameFormat {PCM, AAC, H264, MJPEG}

    public enum FrameType {AUDIO, VIDEO}

    private FrameFormat frameFormat;

    private FrameType frameType;

    private long timestamp;

    private byte[] data = null;

    public FrameFormat getFrameFormat() {
        return frameFormat;
    }

    public void setFrameFormat(FrameFormat frameFormat) {
        this.frameFormat = frameFormat;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone already copies every field, so these setters reassign the same values; the
        // data array is shared, not copied, so writing into one copy's bytes changes them in every
        // copy.
        FrameData f = (FrameData) super.clone();
        f.setData(this.data);
        f.setFrameFormat(this.frameFormat);
        f.setTimestamp(this.timestamp);
        f.setFrameType(this.frameType);
        return f;
    }
}
