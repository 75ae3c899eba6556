/*
 * Reassembles H.264 RTP payloads into Annex B access units and passes each finished one to the
 * frame buffer handler as a video FrameData. packetRecombine is called once per packet, in order.
 * It first asks the FrameFilter whether to drop and whether a new frame begins. When one does, it
 * flushes the buffered pieces, then decodes the NAL header and appends this packet's bytes to
 * frameBuffer. Single NAL units and FU-A fragments are rebuilt, aggregation and FU-B packets are
 * skipped, and setFrameBufferHandler must be called before the first frame is emitted.
 */
package com.dh.lib.rtsp.stream;

import android.util.Log;

import com.dh.lib.rtsp.stream.frame.FrameData;
import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;
import com.dh.lib.rtsp.video.FrameFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * packet build
 */

public class H264PacketBuilder implements PacketBuilder {
    /**
     * RTP packetization NAL types; only FU_A is reassembled, the others are recognised and
     * ignored.
     */
    private static final int NAL_UNIT_TYPE_STAP_A = 24;
    private static final int NAL_UNIT_TYPE_STAP_B = 25;
    private static final int NAL_UNIT_TYPE_MTAP16 = 26;
    private static final int NAL_UNIT_TYPE_MTAP24 = 27;
    private static final int NAL_UNIT_TYPE_FU_A = 28;
    private static final int NAL_UNIT_TYPE_FU_B = 29;
    private IFrameBufferHandler frameBufferHandler;
    private long timestamp;
    /**
     * Pieces of the current access unit, each a start-code-prefixed unit or a fragment
     * continuation, joined in order on flush.
     */
    private List<byte[]> frameBuffer = new ArrayList<>();
    private byte[] tmpBuffer;
    protected byte[] NALUnit;

    private int nalType;
    private int nalPayloadType;
    private int packFlag;
    /**
     * isDrop marks the frame being gathered as unwanted; isCheckSn is cleared at the first drop so
     * the filter is not consulted again until an SPS resets it.
     */
    boolean isDrop = false;
    boolean isCheckSn = true;
    boolean isNextFrame = false;
    private FrameFilter frameFilter = new FrameFilter();

    @Override
    public void setFrameBufferHandler(IFrameBufferHandler frameBufferHandler) {
        this.frameBufferHandler = frameBufferHandler;
    }

    @Override
    public void packetRecombine(RtpStream.StreamPacks streamPacks) {

        if (isCheckSn) {
            isDrop = frameFilter.isDropFrame(streamPacks);
            if (isDrop) {
                isCheckSn = false;
            }
        }

        // Evaluated before the length check, so even short packets reach the filter.
        isNextFrame = frameFilter.isNextFrame(streamPacks);

        if (streamPacks.data == null || streamPacks.data.length < 2) {
            return;
        }

        // The flush runs before timestamp is updated, so the emitted frame carries the previous
        // packet's timestamp and excludes this packet.
        if (isNextFrame) {
            int size = 0;
            for (byte[] array : frameBuffer) {
                size += array.length;
            }
            NALUnit = new byte[size];
            int offset = 0;
            for (byte[] array : frameBuffer) {
                System.arraycopy(array, 0, NALUnit, offset, array.length);
                offset += array.length;
            }

            if (isDrop) {
                Log.e("dh", "-----------------> Drop Frame!!:" + isDrop);
            } else {
                inputFrameData();
            }
            frameBuffer.clear();
        }

        timestamp = streamPacks.timestamp;
        // Byte 0 is the NAL header or FU indicator, byte 1 the FU header; bytes 0x7C 0x85 give
        // nalType 28, packFlag 0x80 (start) and nalPayloadType 5.
        nalType = streamPacks.data[0] & 0x1F; //取低5位
        packFlag = streamPacks.data[1] & 0xC0; //取高2位
        nalPayloadType = streamPacks.data[1] & 0x1F;

        switch (nalType) {
            case NAL_UNIT_TYPE_FU_A:
                fuApacketProcess(streamPacks);
                break;
            case NAL_UNIT_TYPE_STAP_A:
            case NAL_UNIT_TYPE_STAP_B:
            case NAL_UNIT_TYPE_MTAP16:
            case NAL_UNIT_TYPE_MTAP24:
            case NAL_UNIT_TYPE_FU_B:
                //不支持
                break;
            default:
                // An SPS (type 7) ends a drop period: the filter's sequence checking restarts and
                // later frames are emitted again.
                if (nalType == 0x07) {
                    Log.e("dh", "check : iframe");
                    if (isDrop) {
                        isDrop = false;
                        frameFilter.resetSnCheck();
                        isCheckSn = true;
                    }
                }
                if (nalType == 0x07) {
                    // Makes the SPS the first piece of a new access unit, discarding anything
                    // still buffered.
                    frameBuffer.clear();
                    tmpBuffer = new byte[streamPacks.data.length + 4];
                    tmpBuffer[0] = 0;
                    tmpBuffer[1] = 0;
                    tmpBuffer[2] = 0;
                    tmpBuffer[3] = 1;
                    System.arraycopy(streamPacks.data, 0, tmpBuffer, 0 + 4, streamPacks.data.length);
                    frameBuffer.add(tmpBuffer);
                } else if (nalType == 0x08) {
                    tmpBuffer = new byte[streamPacks.data.length + 4];
                    tmpBuffer[0] = 0;
                    tmpBuffer[1] = 0;
                    tmpBuffer[2] = 0;
                    tmpBuffer[3] = 1;
                    System.arraycopy(streamPacks.data, 0, tmpBuffer, 0 + 4, streamPacks.data.length);
                    frameBuffer.add(tmpBuffer);

                    int size = 0;
                    for (byte[] array : frameBuffer) {
                        size += array.length;
                    }
                    NALUnit = new byte[size];
                    int offset = 0;
                    for (byte[] array : frameBuffer) {
                        System.arraycopy(array, 0, NALUnit, offset, array.length);
                        offset += array.length;
                    }

                    inputFrameData();
                    frameBuffer.clear();
                } else {
                    tmpBuffer = new byte[streamPacks.data.length + 4];
                    tmpBuffer[0] = 0;
                    tmpBuffer[1] = 0;
                    tmpBuffer[2] = 0;
                    tmpBuffer[3] = 1;
                    System.arraycopy(streamPacks.data, 0, tmpBuffer, 0 + 4, streamPacks.data.length);
                    frameBuffer.add(tmpBuffer);
                }

                break;
        }
    }


    /**
     * Wraps NALUnit and timestamp as an H264 video frame; frameBufferHandler must already be set.
     */
    private void inputFrameData() {
        FrameData frameData = new FrameData();
        frameData.setFrameType(FrameData.FrameType.VIDEO);
        frameData.setFrameFormat(FrameData.FrameFormat.H264);
        frameData.setData(NALUnit);
        frameData.setTimestamp(timestamp);
        frameBufferHandler.inputFrameData(frameData);
    }

    /**
     * Copies the payload after the two header bytes; flag 0x80 starts, 0x40 ends, 0x00 continues,
     * and any other flag value adds nothing.
     */
    private void fuApacketProcess(RtpStream.StreamPacks streamPacks) {
        switch (packFlag) {
            case 0x00: //分包中间
                tmpBuffer = new byte[streamPacks.data.length - 1 - 1];
                System.arraycopy(streamPacks.data, 2, tmpBuffer, 0, streamPacks.data.length - 1 - 1);
                frameBuffer.add(tmpBuffer);
                break;
            case 0x40:  //分包结束
                tmpBuffer = new byte[streamPacks.data.length - 1 - 1];
                System.arraycopy(streamPacks.data, 2, tmpBuffer, 0, streamPacks.data.length - 1 - 1);
                frameBuffer.add(tmpBuffer);
                break;
            case 0x80: // 分包开始
                // Four start-code bytes plus one rebuilt header byte; a 100-byte packet yields 98
                // payload bytes in a 103-byte piece.
                int startHeadSize = 1 + 4; //起始码0x00,0x00,0x00,0x01
                tmpBuffer = new byte[streamPacks.data.length - 1 - 1 + startHeadSize];
                tmpBuffer[0] = 0x00;
                tmpBuffer[1] = 0x00;
                tmpBuffer[2] = 0x00;
                tmpBuffer[3] = 0x01;
                // Rebuilds the NAL header from the indicator's forbidden and NRI bits and the FU
                // header's type; 0x7C and 0x85 give 0x65.
                byte forbidden_zero_bit = (byte) (streamPacks.data[0] & 0xE0);
                byte nal_unit_type = (byte) (streamPacks.data[1] & 0x1F);
                byte nal_header = (byte) (forbidden_zero_bit | nal_unit_type);
                tmpBuffer[4] = nal_header;
                System.arraycopy(streamPacks.data, 2, tmpBuffer, startHeadSize, streamPacks.data.length - 1 - 1);
                frameBuffer.add(tmpBuffer);
                break;

        }
    }
}
