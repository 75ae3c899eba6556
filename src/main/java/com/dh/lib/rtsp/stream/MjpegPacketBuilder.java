/*
 * Reassembles RTP/JPEG packets into complete JPEG images and passes each to the frame buffer
 * handler as an MJPEG video FrameData. Each packetRecombine call asks the FrameFilter whether to
 * drop and whether a new frame starts. On a new frame the buffered pieces get the JPEG tail
 * appended, are joined and are emitted. The 8-byte payload header is then parsed: the first
 * fragment rebuilds the JPEG headers from its quantization table and starts a fresh buffer, and
 * later fragments add only their data.
 */
package com.dh.lib.rtsp.stream;

import android.util.Log;

import com.dh.lib.rtsp.stream.frame.FrameData;
import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;
import com.Jalvotro.smartphone.rtsp.JPEGHeader;
import com.dh.lib.rtsp.video.FrameFilter;

import java.util.ArrayList;
import java.util.List;

public class MjpegPacketBuilder implements PacketBuilder {
    private JPEGHeader jpegHeader;
    private byte[] jpgHeaders;
    private byte[] tmpBuffer;
    /**
     * Offset-zero packets carry four more bytes, restart fields and quantization table length,
     * after the 8-byte header.
     */
    private static final int PACKET_HEADER_LENGTH = 8;
    private static final int FIRST_PACKET_HEADER_LENGTH = 12;
    private IFrameBufferHandler frameBufferHandler;
    private long timestamp;
    /**
     * JPEG headers, then fragment data in arrival order; the tail is added at flush.
     */
    private List<byte[]> frameBuffer = new ArrayList<>();
    private byte[] frameArrayData;
    private static final String TAG = "MjpegPacketBuilder";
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

        isNextFrame = frameFilter.isNextFrame(streamPacks);
        // The flush runs before timestamp is updated, so the emitted image carries the previous
        // packet's timestamp and excludes this packet.
        if (isNextFrame) {
            Log.e(TAG, "isNextFrame----->");
            byte[] tail = JPEGHeader.makeTail();
            frameBuffer.add(tail);

            Log.e(TAG, "add tail frameBuffer size:" + frameBuffer.size());

            int size = 0;
            for (byte[] array : frameBuffer) {
                size += array.length;
            }
            frameArrayData = new byte[size];
            int offset = 0;
            for (byte[] array : frameBuffer) {
                System.arraycopy(array, 0, frameArrayData, offset, array.length);
                offset += array.length;
            }

            if (isDrop) {
                Log.e(TAG, "-----------------> Drop Frame!!:" + isDrop);
            } else {
                inputFrameData();
            }
            frameBuffer.clear();
        }
        // 0                   1                   2                   3
        // 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
        // +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
        // | Type-specific |              Fragment Offset                  |
        // +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
        // |      Type     |       Q       |     Width     |     Height    |
        // +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
        //
        //前4个字节为其他的定义，Fragment Offset，指向帧的偏移量
        timestamp = streamPacks.timestamp;
        byte[] buffer = streamPacks.data;
        // Checked after the flush, so a short packet can still complete the previous frame.
        if (buffer == null || buffer.length < PACKET_HEADER_LENGTH) {
            Log.e(TAG, "packet too short");
            return;
        }
        byte type_specific = buffer[0];
        int fragment_offset = 0;
        // 24-bit big-endian offset of this fragment within the frame; only a zero value matters,
        // marking the first fragment.
        fragment_offset |= (buffer[1] & 0xff) << 16;
        fragment_offset |= (buffer[2] & 0xff) << 8;
        fragment_offset |= buffer[3] & 0xff;
        byte type = buffer[4];
        byte quality = buffer[5];  // not used
        // Dimensions arrive in 8-pixel units; a byte of 80 gives 640 pixels.
        int image_width = (buffer[6] & 0xff) << 3;
        int image_height = (buffer[7] & 0xff) << 3;
        Log.e(TAG, "offset:" + fragment_offset + ",sequenceNumber:" + streamPacks.sequenceNumber + ",timestamp:" + streamPacks.timestamp + "," +
                "frameBuffer size:" + frameBuffer.size());
        if (fragment_offset == 0) {//frame 开始
            if (buffer.length < FIRST_PACKET_HEADER_LENGTH) {
                Log.e(TAG, "packet too short");
                return;
            }
            // A frame start ends a drop period: sequence checking restarts and this frame is kept.
            if (isDrop) {
                isDrop = false;
                frameFilter.resetSnCheck();
                isCheckSn = true;
            }
            byte restart_marker = buffer[8];   // not used
            byte restart_interval = buffer[9]; // not used
            int quantization_length = (buffer[10] & 0xff);
            quantization_length = (quantization_length << 8) | (buffer[11] & 0xff);
            // Rejects a table longer than the bytes after the 12-byte header; a 1000-byte packet
            // allows at most 988.
            if (quantization_length > buffer.length - FIRST_PACKET_HEADER_LENGTH) {
                Log.e(TAG, "invalid quantization length:" + quantization_length);
                return;
            }

            byte[] quantization_table = new byte[quantization_length];
            System.arraycopy(buffer, FIRST_PACKET_HEADER_LENGTH, quantization_table, 0, quantization_length);
            jpegHeader = new JPEGHeader();
            jpegHeader.setWidth(image_width);
            jpegHeader.setHeight(image_height);
            jpegHeader.setType(type);
            // Restart interval is fixed at 0 whatever the packet's restart fields hold.
            jpegHeader.setDRI(0);
            jpegHeader.setQuantizationTable(quantization_table);
            jpgHeaders = jpegHeader.makeHeaders();
            // Discards pieces left from an unfinished frame so the headers come first.
            frameBuffer.clear();
            frameBuffer.add(jpgHeaders);
            // Scan data follows header and table: with 1000 bytes and a 128-byte table, 860 bytes
            // are copied from offset 140.
            tmpBuffer = new byte[buffer.length - FIRST_PACKET_HEADER_LENGTH - quantization_length];
            System.arraycopy(buffer, FIRST_PACKET_HEADER_LENGTH + quantization_length, tmpBuffer, 0, buffer.length - FIRST_PACKET_HEADER_LENGTH - quantization_length);
            frameBuffer.add(tmpBuffer);
        } else {
            // Later fragments contribute everything after the 8-byte header, placed by arrival
            // order rather than fragment offset.
            tmpBuffer = new byte[buffer.length - PACKET_HEADER_LENGTH];
            System.arraycopy(buffer, PACKET_HEADER_LENGTH, tmpBuffer, 0, buffer.length - PACKET_HEADER_LENGTH);
            frameBuffer.add(tmpBuffer);
        }
    }

    /**
     * Wraps frameArrayData and timestamp as an MJPEG video frame; frameBufferHandler must already
     * be set.
     */
    private void inputFrameData() {
        Log.e(TAG, "-------inputFrameData------>");
        FrameData frameData = new FrameData();
        frameData.setFrameType(FrameData.FrameType.VIDEO);
        frameData.setFrameFormat(FrameData.FrameFormat.MJPEG);
        frameData.setData(frameArrayData);
        frameData.setTimestamp(timestamp);
        frameBufferHandler.inputFrameData(frameData);
    }
}
