package com.dh.lib.rtsp.stream;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * One RTP track received over UDP. Each packet loses its RTP header, and its payload goes to the
 * subclass, which rebuilds frames from the payloads.
 */
public abstract class RtpStream {
    private static final String tag = "RtpStream";
    private DatagramSocket socket;
    private volatile boolean isStop;

    /**
     * One RTP payload with the timestamp and sequence number of its packet.
     */
    public static class StreamPacks {
        public byte[] data;
        public long timestamp;
        public int sequenceNumber;
    }

    protected abstract void recombinePacket(StreamPacks streamPacks);

    /**
     * Receives the track's packets from the socket on a new thread until stop.
     */
    public void start(final DatagramSocket socket) {
        this.socket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[65536];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (!isStop) {
                    try {
                        packet.setLength(buffer.length);
                        socket.receive(packet);
                        unpack(buffer, packet.getLength());
                    } catch (IOException e) {
                        if (!isStop) {
                            Log.e(tag, "receive stopped: " + e);
                        }
                        break;
                    } catch (RuntimeException e) {
                        // A malformed payload is dropped; the stream goes on.
                        Log.e(tag, "bad packet: " + e);
                    }
                }
            }
        }, tag).start();
    }

    /**
     * Skips the 12-byte RTP header (RFC 3550), its CSRCs and header extension, and any padding.
     * The marker bit is not passed on: the packet builders tell frames apart by timestamp.
     */
    private void unpack(byte[] buf, int length) {
        if (length < 12) {
            return;
        }
        int offset = 12 + (buf[0] & 0x0F) * 4;
        if ((buf[0] & 0x10) != 0 && offset + 4 <= length) {
            offset += 4 + (((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF)) * 4;
        }
        if ((buf[0] & 0x20) != 0) {
            length -= buf[length - 1] & 0xFF;
        }
        if (offset > length) {
            return;
        }
        StreamPacks streamPacks = new StreamPacks();
        streamPacks.sequenceNumber = ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
        streamPacks.timestamp = ((buf[4] & 0xFFL) << 24) | ((buf[5] & 0xFF) << 16)
                | ((buf[6] & 0xFF) << 8) | (buf[7] & 0xFF);
        streamPacks.data = Arrays.copyOfRange(buf, offset, length);
        recombinePacket(streamPacks);
    }

    /**
     * Closes the socket, which ends the receive thread.
     */
    public void stop() {
        isStop = true;
        if (socket != null) {
            socket.close();
        }
    }
}
