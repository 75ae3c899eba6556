/*
 * Turns each RTP packet group into a PCM audio frame. The payload is changed in place: its bytes
 * are swapped in pairs and bit 7 of each pair's second byte is flipped. The same array is then
 * wrapped in a FrameData with the packet timestamp and passed to the frame buffer handler, which
 * must be set beforehand.
 */
package com.dh.lib.rtsp.audio;

import com.dh.lib.rtsp.stream.PacketBuilder;
import com.dh.lib.rtsp.stream.RtpStream;
import com.dh.lib.rtsp.stream.frame.FrameData;
import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;

public class PCMPacketBuilder implements PacketBuilder {
    private IFrameBufferHandler frameBufferHandler;

    @Override
    public void packetRecombine(RtpStream.StreamPacks streamPacks) {

        // The swap runs first, so the sign flip lands on the byte that was first in each pair;
        // read as little-endian 16-bit, bytes 0x00 0x80 (0x8000) become 0x00 0x00 (0x0000).
        changeDataEndian(streamPacks.data, streamPacks.data.length);
        changeDataSign(streamPacks.data, streamPacks.data.length);

        FrameData frameData = new FrameData();
        frameData.setData(streamPacks.data);
        frameData.setTimestamp(streamPacks.timestamp);
        frameData.setFrameType(FrameData.FrameType.AUDIO);
        frameData.setFrameFormat(FrameData.FrameFormat.PCM);
        frameBufferHandler.inputFrameData(frameData);
    }

    @Override
    public void setFrameBufferHandler(IFrameBufferHandler frameBufferHandler) {
        this.frameBufferHandler = frameBufferHandler;
    }

    /**
     * 改变byte型数据保存的字节顺序 如果数据是16bit或者32bit以上的就需要改变其字节顺序
     */
    private void changeDataEndian(byte[] data, int size) {
        byte bytTemp;
        // Only size / 2 whole pairs are swapped, so an odd trailing byte stays where it is; for
        // example, 0x12 0x34 becomes 0x34 0x12.
        for (int i = 0; i < size / 2; i++) {
            bytTemp = data[i << 1];
            data[i << 1] = data[(i << 1) + 1];
            data[(i << 1) + 1] = bytTemp;
        }
    }

    /**
     * 改变数据符号
     */
    private void changeDataSign(byte[] data, int size) {
        for (int i = 0; i < size / 2; i++) {
            // Either branch flips bit 7 of the second byte of each pair: 0x05 becomes 0x85, 0x85
            // becomes 0x05.
            if (data[(i << 1) + 1] >= (byte) 0x80) {
                data[(i << 1) + 1] -= (byte) 0x80;
            } else {
                data[(i << 1) + 1] += (byte) 0x80;
            }

        }
    }
}
