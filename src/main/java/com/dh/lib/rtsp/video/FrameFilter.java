/*
 * Checks RTP packets, passed in arrival order, for gaps in sequence numbers and for the timestamp
 * change that starts a new frame.
 */
package com.dh.lib.rtsp.video;

import com.dh.lib.rtsp.stream.RtpStream;

public class FrameFilter {

    private int nextSn = -1;
    private long tmpTs = -1;

    private boolean isDrop = false;
    private boolean isNext = false;

    public void resetSnCheck() {
        nextSn = -1;
    }

    public boolean isDropFrame(RtpStream.StreamPacks pack) {

        if (nextSn == -1) {
            nextSn = pack.sequenceNumber;
            isDrop = false;
        }

        if (pack.sequenceNumber == nextSn) {
            isDrop = false;
        } else {
            isDrop = true;
        }
        // Expecting 10 and getting 12 reports a drop, then 13 is expected, so only the packet
        // right after a gap is flagged.
        nextSn = pack.sequenceNumber + 1;

        return isDrop;
    }

    public boolean isNextFrame(RtpStream.StreamPacks pack) {
        if (tmpTs == -1) {
            tmpTs = pack.timestamp;
            isNext = false;
        }

        if (tmpTs == pack.timestamp) {
            isNext = false;
        } else {
            tmpTs = pack.timestamp;
            isNext = true;
        }

        return isNext;
    }
}
