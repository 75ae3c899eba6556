// Stand-in for libvlc's org.videolan.libvlc.Media, which can't be had here: libvlc is a player
// whose native code runs only on Android, not rebuilt. A media is its address; the stand-in
// MediaPlayer learns its length from the MP4/MOV movie header (readLength).
package org.videolan.libvlc;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** The player keeps what it needs, so there is nothing to free. */
    public void release() {
    }

    /**
     * Reads the file (any address java.net.URL opens, e.g. http or file) up to the movie header
     * ("mvhd" inside "moov") and returns its duration in ms; 0 when it can't be read. Boxes before
     * it are skipped as they stream past.
     */
    long readLength() {
        try (InputStream in = new URL(uri.toString()).openStream()) {
            DataInputStream data = new DataInputStream(in);
            while (true) {
                long size = data.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                data.readFully(type);
                long header = 8;
                if (size == 1) {
                    size = data.readLong();
                    header = 16;
                }
                String name = new String(type, "ISO-8859-1");
                if (name.equals("moov")) {
                    // Its boxes follow at once; mvhd is one of them.
                    continue;
                }
                if (name.equals("mvhd")) {
                    int version = data.readUnsignedByte();
                    skip(data, version == 1 ? 3 + 16 : 3 + 8);
                    long timescale = data.readInt() & 0xffffffffL;
                    long duration = version == 1 ? data.readLong() : data.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                if (size < header) {
                    // A box running to the end of the file: no movie header follows.
                    return 0;
                }
                skip(data, size - header);
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException();
                skipped = 1;
            }
            n -= skipped;
        }
    }

    /** A video track's shape. The stand-in decodes nothing, so it never has one to give. */
    public static class VideoTrack {
        public int width;
        public int height;
        public int sarNum;
        public int sarDen;
        public Orientation orientation;

        /** The turned orientations, whose width and height are swapped on screen. */
        public enum Orientation {
            LeftBottom, RightTop
        }
    }
}
