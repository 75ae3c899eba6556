/*
 * Builds a multipart/form-data body in memory. addFilePart appends each part to the buffer, and
 * getBody returns a new array with the closing delimiter added. The buffer itself is left
 * unchanged, so the body can be read more than once.
 */
package com.dorrevex.cube.model.api.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A multipart/form-data body, built part by part in memory.
 */
public class MultipartEntity {
    /**
     * Built from the current time, so entities made at different milliseconds get different
     * boundaries. getContentType must report this same value.
     */
    private final String boundary = "----CubeFormBoundary" + System.currentTimeMillis();
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    /**
     * Adds a file part that holds everything in, and closes it.
     */
    public void addFilePart(String name, InputStream in, String fileName) throws IOException {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] buffer = new byte[8192];
        // The loop ends at the first read that returns 0 or -1.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            parts.write(buffer, 0, n);
        }
        in.close();
        write("\r\n");
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public byte[] getBody() {
        // The closing delimiter is the boundary with two dashes on both sides, and it is appended
        // only here, after the last part.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(Charset.forName("US-ASCII"));
        byte[] body = parts.toByteArray();
        byte[] all = new byte[body.length + end.length];
        System.arraycopy(body, 0, all, 0, body.length);
        System.arraycopy(end, 0, all, body.length, end.length);
        return all;
    }

    private void write(String s) {
        byte[] b = s.getBytes(Charset.forName("UTF-8"));
        parts.write(b, 0, b.length);
    }
}
