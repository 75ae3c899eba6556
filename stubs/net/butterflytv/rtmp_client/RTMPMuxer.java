// Stand-in for net.butterflytv.rtmp_client.RTMPMuxer (LibRtmp-Client-for-Android), which can't be
// had here: it is not served, and its librtmp code is native. It writes what it is given where its
// URL says, so a run can see what was pushed: open("rtmp://host[:port]/...") connects over plain
// TCP (port 1935 if none) with no RTMP handshake, and sends an FLV stream: the FLV header (audio and
// video), then one FLV tag per writeVideo (tag type 9) or writeAudio (tag type 8) whose body is the
// data exactly as given (not repacked into FLV's AVC/AAC packets) and whose timestamp is the one
// given. Width and height are not sent.
package net.butterflytv.rtmp_client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;

public class RTMPMuxer {
    private volatile Socket socket;
    private DataOutputStream out;

    /** Returns 1 once connected and the FLV header is sent, -1 on a bad URL or a failed connection. */
    public synchronized int open(String url, int width, int height) {
        close();
        try {
            URI uri = new URI(url);
            Socket opened = new Socket(uri.getHost(), uri.getPort() == -1 ? 1935 : uri.getPort());
            out = new DataOutputStream(opened.getOutputStream());
            socket = opened;
            // "FLV", version 1, audio and video present, header size 9, then PreviousTagSize0.
            out.write(new byte[] {'F', 'L', 'V', 1, 0x05, 0, 0, 0, 9, 0, 0, 0, 0});
            out.flush();
            return 1;
        } catch (Exception e) {
            close();
            return -1;
        }
    }

    /** Returns the number of bytes sent, -1 when not open or the connection failed. */
    public int writeVideo(byte[] data, int offset, int length, int timestamp) {
        return writeTag(9, data, offset, length, timestamp);
    }

    /** Returns the number of bytes sent, -1 when not open or the connection failed. */
    public int writeAudio(byte[] data, int offset, int length, int timestamp) {
        return writeTag(8, data, offset, length, timestamp);
    }

    /** Not synchronized, so it also ends a write blocked on the connection. */
    public void close() {
        Socket closing = socket;
        socket = null;
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized int writeTag(int type, byte[] data, int offset, int length, int timestamp) {
        if (socket == null) return -1;
        try {
            out.writeByte(type);
            write24(out, length);
            write24(out, timestamp);
            out.writeByte(timestamp >>> 24);
            write24(out, 0);
            out.write(data, offset, length);
            out.writeInt(11 + length);
            out.flush();
            return length;
        } catch (IOException e) {
            close();
            return -1;
        }
    }

    private static void write24(OutputStream out, int value) throws IOException {
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
