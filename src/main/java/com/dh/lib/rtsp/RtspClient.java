package com.dh.lib.rtsp;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import com.dh.lib.rtsp.audio.AACDecoder;
import com.dh.lib.rtsp.audio.AudioStream;
import com.dh.lib.rtsp.audio.PCMDecoder;
import com.dh.lib.rtsp.stream.AudioStreamType;
import com.dh.lib.rtsp.stream.RtpStream;
import com.dh.lib.rtsp.stream.VideoStreamType;
import com.dh.lib.rtsp.stream.frame.FrameBufferHandler;
import com.dh.lib.rtsp.stream.frame.FrameData;
import com.dh.lib.rtsp.stream.frame.IFrameListener;
import com.dh.lib.rtsp.video.H264CecSwDecoder;
import com.dh.lib.rtsp.video.H264Decoder;
import com.dh.lib.rtsp.video.MjpegDecoder;
import com.dh.lib.rtsp.video.VideoStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * RTSP client for one rtsp://host[:port]/path URL (port 554 by default). start() runs OPTIONS,
 * DESCRIBE, a SETUP of each H.264/MJPEG/AAC/L16 track with RTP over UDP, and PLAY on its own
 * thread. The tracks' frames go through this client's FrameBufferHandler to its decoders and to
 * the listeners of setFrameDataListener. shutdown() makes that thread send TEARDOWN, close the
 * sockets, stop the streams and release the decoders.
 */
public class RtspClient implements Runnable {
    private static final String tag = "RtspClient";

    /**
     * The SDP of the last DESCRIBE of any client.
     */
    private static SDPInfo lastSdpInfo;

    private final String url;
    private final boolean playAudio;
    private final FrameBufferHandler frameBufferHandler = new FrameBufferHandler();
    private Thread thread;
    private volatile boolean isStop;
    private volatile boolean restart;

    private Surface surface;
    private Activity activity;
    private ImageView imageView;
    private SdpInfolistener sdpInfolistener;
    private SDPInfo sdpInfo;
    private volatile VideoDecoder videoDecoder;

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private int cseq;
    private String session;

    /**
     * What the DESCRIBE reply says of the stream.
     */
    public static class SDPInfo {
        /**
         * Audio clock rate and channel count from the audio a=rtpmap (channels "1" when absent).
         */
        public String samplingRate;
        public String channel;
        /**
         * Picture size from a=x-dimensions or a=framesize, later the size the H.264 decoder reports.
         */
        public int picWidth;
        public int picHeight;
        /**
         * AAC AudioSpecificConfig from the hex config= of the audio a=fmtp.
         */
        public byte[] audioConfig;
    }

    public interface SdpInfolistener {
        void receive(SDPInfo sdp);
    }

    private static class Track {
        String media;
        String payloadType;
        String encoding;
        String control;
    }

    public RtspClient(String url) {
        this(url, false);
    }

    /**
     * @param playAudio whether the audio track is played on the phone. Callers pass true only when
     *                  no live push runs; the audio track is set up either way, since a live push
     *                  takes its audio frames through setFrameDataListener.
     */
    public RtspClient(String url, boolean playAudio) {
        this.url = url;
        this.playAudio = playAudio;
    }

    public static SDPInfo getSdpInfo() {
        return lastSdpInfo;
    }

    /**
     * Starts a session, unless one is still running (then it does nothing). A session that is
     * shutting down is followed by a new one once it has ended.
     */
    public synchronized void start() {
        if (thread != null && thread.isAlive()) {
            if (isStop) {
                restart = true;
            }
            return;
        }
        isStop = false;
        thread = new Thread(this, tag);
        thread.start();
    }

    /**
     * The session thread sends TEARDOWN and releases everything within half a second.
     */
    public void shutdown() {
        restart = false;
        isStop = true;
    }

    /**
     * The surface an H.264 session renders on; taken when the session starts. Without one, H.264
     * frames reach only the frame listeners.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void updateSurface(Surface surface) {
        this.surface = surface;
        VideoDecoder decoder = videoDecoder;
        if (decoder != null) {
            decoder.updateSurface(surface);
        }
    }

    /**
     * The view an MJPEG session shows its frames in; taken when the session starts.
     */
    public void setImageView(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    public void setSdpInfolistener(SdpInfolistener sdpInfolistener) {
        this.sdpInfolistener = sdpInfolistener;
    }

    public String setFrameDataListener(IFrameListener listener) {
        return frameBufferHandler.register(listener);
    }

    public void unregisterFrameDataListener(String id) {
        frameBufferHandler.unregister(id);
    }

    private final H264Decoder.RenderSizeListener renderSizeListener = new H264Decoder.RenderSizeListener() {
        @Override
        public void update(int width, int height) {
            sdpInfo.picWidth = width;
            sdpInfo.picHeight = height;
            notifySdpInfo();
        }
    };

    /**
     * The listener hears only of a known size, since it scales the preview by it, and only while
     * the session is wanted: after shutdown its screen may be gone.
     */
    private void notifySdpInfo() {
        if (!isStop && sdpInfolistener != null && sdpInfo.picWidth > 0 && sdpInfo.picHeight > 0) {
            sdpInfolistener.receive(sdpInfo);
        }
    }

    @Override
    public void run() {
        List<RtpStream> streams = new ArrayList<>();
        final List<Decoder> decoders = new ArrayList<>();
        String decodersId = null;
        try {
            URI uri = new URI(url);
            socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 554 : uri.getPort()), 5000);
            socket.setSoTimeout(10000);
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            cseq = 0;
            session = null;
            int timeout = 60;

            request("OPTIONS", url, "");
            String reply = request("DESCRIBE", url, "Accept: application/sdp\r\n");
            List<Track> tracks = new ArrayList<>();
            sdpInfo = parseSdp(reply.substring(reply.indexOf("\r\n\r\n") + 4), tracks);
            lastSdpInfo = sdpInfo;
            notifySdpInfo();

            for (Track track : tracks) {
                RtpStream stream;
                Decoder decoder = null;
                if ("H264".equals(track.encoding)) {
                    stream = new VideoStream(VideoStreamType.H264, frameBufferHandler);
                    if (surface != null) {
                        H264CecSwDecoder h264Decoder = new H264CecSwDecoder(sdpInfo, renderSizeListener);
                        h264Decoder.setSurface(surface);
                        decoder = videoDecoder = h264Decoder;
                    }
                } else if ("JPEG".equals(track.encoding)) {
                    stream = new VideoStream(VideoStreamType.MJPEG, frameBufferHandler);
                    if (imageView != null) {
                        MjpegDecoder mjpegDecoder = new MjpegDecoder();
                        mjpegDecoder.setImageView(activity, imageView);
                        decoder = videoDecoder = mjpegDecoder;
                    }
                } else if ("MPEG4-GENERIC".equals(track.encoding)) {
                    stream = new AudioStream(AudioStreamType.AAC, frameBufferHandler);
                    decoder = playAudio ? new AACDecoder(sdpInfo) : null;
                } else if ("L16".equals(track.encoding)) {
                    stream = new AudioStream(AudioStreamType.PCM, frameBufferHandler);
                    decoder = playAudio ? new PCMDecoder(sdpInfo) : null;
                } else {
                    continue;
                }
                if (decoder != null) {
                    decoders.add(decoder);
                }
                DatagramSocket rtpSocket = new DatagramSocket();
                int port = rtpSocket.getLocalPort();
                streams.add(stream);
                stream.start(rtpSocket);
                reply = request("SETUP", controlUrl(track.control),
                        "Transport: RTP/AVP;unicast;client_port=" + port + "-" + (port + 1) + "\r\n");
                String replySession = header(reply, "Session");
                if (session == null && replySession != null) {
                    String[] parts = replySession.split(";");
                    session = parts[0].trim();
                    for (String part : parts) {
                        if (part.trim().startsWith("timeout=")) {
                            timeout = Integer.parseInt(part.trim().substring(8).trim());
                        }
                    }
                }
            }
            // One registration for all decoders.
            decodersId = frameBufferHandler.register(new IFrameListener() {
                @Override
                public void onFrameDataReceive(FrameData frameData) {
                    for (Decoder decoder : decoders) {
                        decoder.onFrameDataReceive(frameData);
                    }
                }
            });
            request("PLAY", url, "Range: npt=0.000-\r\n");

            // Waits for shutdown or for the server to close the connection.
            socket.setSoTimeout(500);
            long lastRequest = System.currentTimeMillis();
            while (!isStop) {
                if (System.currentTimeMillis() - lastRequest > timeout * 500L) {
                    socket.setSoTimeout(10000);
                    request("OPTIONS", url, "");
                    socket.setSoTimeout(500);
                    lastRequest = System.currentTimeMillis();
                }
                try {
                    if (in.read() < 0) {
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    // check isStop again
                }
            }
            if (isStop) {
                request("TEARDOWN", url, "");
            }
        } catch (Exception e) {
            Log.e(tag, "session ended: " + e);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(tag, "close: " + e);
            }
            for (RtpStream stream : streams) {
                stream.stop();
            }
            if (decodersId != null) {
                frameBufferHandler.unregister(decodersId);
            }
            videoDecoder = null;
            for (Decoder decoder : decoders) {
                decoder.release();
            }
            synchronized (this) {
                thread = null;
                if (restart) {
                    restart = false;
                    start();
                }
            }
        }
    }

    /**
     * Sends one request and reads its reply; returns the status line, headers, blank line and
     * body. A status other than 200 throws.
     */
    private String request(String method, String uri, String headers) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(uri).append(" RTSP/1.0\r\n");
        sb.append("CSeq: ").append(++cseq).append("\r\n");
        if (session != null) {
            sb.append("Session: ").append(session).append("\r\n");
        }
        sb.append(headers).append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        out.flush();

        String status = readLine();
        StringBuilder reply = new StringBuilder(status).append("\r\n");
        int length = 0;
        for (String line = readLine(); line.length() > 0; line = readLine()) {
            reply.append(line).append("\r\n");
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        if (!status.startsWith("RTSP/1.0 200")) {
            throw new IOException(method + " " + uri + ": " + status);
        }
        return reply.append("\r\n").append(new String(body, "UTF-8")).toString();
    }

    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String header(String reply, String name) {
        for (String line : reply.split("\r\n")) {
            if (line.isEmpty()) {
                break;
            }
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    /**
     * An absolute a=control is used as is, "*" or none means the URL, any other is appended to it.
     */
    private String controlUrl(String control) {
        if (control == null || control.equals("*")) {
            return url;
        }
        if (control.startsWith("rtsp://")) {
            return control;
        }
        return url.endsWith("/") ? url + control : url + "/" + control;
    }

    /**
     * Reads the m= lines (first payload type; 26 is JPEG), a=rtpmap, a=fmtp config=, a=control,
     * and the picture size from a=x-dimensions:W,H or a=framesize:PT W-H. H.264 parameter sets
     * are expected in band, so sprop-parameter-sets is not read.
     */
    private static SDPInfo parseSdp(String sdp, List<Track> tracks) {
        SDPInfo info = new SDPInfo();
        Track track = null;
        for (String line : sdp.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("a=x-dimensions:")) {
                String[] size = line.substring(15).split(",");
                info.picWidth = Integer.parseInt(size[0].trim());
                info.picHeight = Integer.parseInt(size[1].trim());
            } else if (line.startsWith("a=framesize:")) {
                String[] size = line.substring(line.indexOf(' ') + 1).split("-");
                info.picWidth = Integer.parseInt(size[0].trim());
                info.picHeight = Integer.parseInt(size[1].trim());
            } else if (line.startsWith("m=")) {
                String[] media = line.substring(2).split(" +");
                track = new Track();
                track.media = media[0];
                track.payloadType = media.length > 3 ? media[3] : "";
                if ("26".equals(track.payloadType)) {
                    track.encoding = "JPEG";
                }
                tracks.add(track);
            } else if (track == null) {
                continue;
            } else if (line.startsWith("a=rtpmap:" + track.payloadType + " ")) {
                String[] map = line.substring(line.indexOf(' ') + 1).trim().split("/");
                track.encoding = map[0].toUpperCase();
                if ("audio".equals(track.media) && map.length > 1) {
                    info.samplingRate = map[1];
                    info.channel = map.length > 2 ? map[2] : "1";
                }
            } else if (line.startsWith("a=fmtp:" + track.payloadType + " ") && "audio".equals(track.media)
                    && line.contains("config=")) {
                String hex = line.substring(line.indexOf("config=") + 7).split(";")[0].trim();
                info.audioConfig = new byte[hex.length() / 2];
                for (int i = 0; i < info.audioConfig.length; i++) {
                    info.audioConfig[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
            } else if (line.startsWith("a=control:")) {
                track.control = line.substring(10).trim();
            }
        }
        return info;
    }
}
