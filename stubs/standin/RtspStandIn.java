// The camera stand-in's live view (CameraStandIn starts and stops it): a plain RTSP/1.0 server on
// port 554 of the camera's address, not the camera's firmware. Paths: /liveRTSP/v2 (MJPEG),
// /liveRTSP/av2 (H.264 and AAC), /liveRTSP/v1 (H.264). It answers OPTIONS, DESCRIBE, SETUP (RTP over
// UDP to the client_port asked for, from the camera's address to the client's), PLAY and TEARDOWN,
// and sends ten pictures a second until TEARDOWN, or until the session times out 60 s after its
// connection closed without one. Its frames are made here: JPEGs of a coloured field with a square
// that moves (RFC 2435: type 1, Q=255 with the tables in band); an SPS, a PPS and an IDR picture of
// I_PCM macroblocks whose grey changes (RFC 6184: single NAL units and FU-A); silent AAC-LC stereo
// frames (RFC 3640 AAC-hbr, one AU a packet).
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * start binds the listening socket and runs an accept thread, which hands each connection to its
 * own serve thread; each PLAY starts one sender thread for that session, and these threads share
 * only the copy-on-write lists of sessions and open connections. stop closes the listener, ends
 * every session and closes every socket, after which the accept loop sees the closed socket and
 * exits. A session is created by its connection's first good SETUP. It is removed at once on
 * TEARDOWN or when its connection closes before PLAY; once it is playing, its sender removes it
 * after the timeout instead. playing() lists the paths of sessions with a sender.
 */
final class RtspStandIn {
    private static final int WIDTH = 320, HEIGHT = 240, H264_WIDTH = 192, H264_HEIGHT = 96, MTU = 1400;
    private static final String PATH = "/liveRTSP/";
    private static final byte[] SPS = nal(0x67, sps()), PPS = nal(0x68, pps());

    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
    private final Random random = new Random();
    private ServerSocket server;
    private InetAddress address;

    synchronized void start(String host) throws IOException {
        address = InetAddress.getByName(host);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, 554), 8);
        final ServerSocket listening = server;
        new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket s = listening.accept();
                    connections.add(s);
                    new Thread(() -> serve(s), "rtsp-session").start();
                } catch (IOException e) {
                    // closed by stop
                }
            }
        }, "rtsp-stand-in").start();
    }

    synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
        for (Session s : sessions) {
            s.end();
        }
        for (Socket s : connections) {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The paths of the sessions that are playing. */
    List<String> playing() {
        List<String> paths = new ArrayList<String>();
        for (Session s : sessions) {
            if (s.sender != null) {
                paths.add(s.path);
            }
        }
        return paths;
    }

    /** One client's session: the tracks it set up (track name to client RTP port) and its sender. */
    private final class Session {
        final String id = String.format("%08X", random.nextInt());
        final Map<String, Integer> ports = new HashMap<String, Integer>();
        InetAddress client;
        String path;
        volatile Thread sender;
        volatile boolean ended;
        volatile long closedAt;

        void end() {
            ended = true;
            sessions.remove(this);
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = socket.getOutputStream();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<String, String>();
                for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                String[] request = line.split(" ");
                String path = URI.create(request[1]).getPath();
                String media = path.startsWith(PATH) ? path.substring(PATH.length()).split("/")[0] : "";
                boolean known = media.equals("v1") || media.equals("v2") || media.equals("av2");
                String given = headers.get("session");
                StringBuilder extra = new StringBuilder();
                String status = "200 OK", body = "";
                if (given != null && (session == null || !given.equals(session.id))) {
                    status = "454 Session Not Found";
                } else if (request[0].equals("OPTIONS")) {
                    extra.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n");
                } else if (request[0].equals("DESCRIBE") && known) {
                    body = sdp(media);
                    extra.append("Content-Base: ").append(request[1]).append("/\r\nContent-Type: application/sdp\r\n");
                } else if (request[0].equals("SETUP") && known) {
                    String track = path.substring(path.lastIndexOf('/') + 1);
                    Matcher port = Pattern.compile("RTP/AVP(/UDP)?;unicast;client_port=(\\d+)").matcher(String.valueOf(headers.get("transport")));
                    if (!track.equals("track1") && !(track.equals("track2") && media.equals("av2"))) {
                        status = "404 Not Found";
                    } else if (!port.find()) {
                        status = "461 Unsupported Transport";
                    } else {
                        if (session == null) {
                            session = new Session();
                            session.client = socket.getInetAddress();
                            session.path = PATH + media;
                            sessions.add(session);
                        }
                        int p = Integer.parseInt(port.group(2));
                        session.ports.put(track, p);
                        extra.append("Session: ").append(session.id).append(";timeout=60\r\n");
                        extra.append("Transport: RTP/AVP;unicast;client_port=").append(p).append('-').append(p + 1).append("\r\n");
                    }
                } else if (request[0].equals("PLAY") && session != null) {
                    extra.append("Session: ").append(session.id).append("\r\nRange: npt=0.000-\r\n");
                    if (session.sender == null) {
                        final Session playing = session;
                        session.sender = new Thread(() -> send(playing), "rtsp-rtp");
                        session.sender.start();
                    }
                } else if (request[0].equals("TEARDOWN") && session != null) {
                    session.end();
                    session = null;
                } else if (request[0].equals("PLAY") || request[0].equals("TEARDOWN")) {
                    status = "455 Method Not Valid in This State";
                } else if (request[0].equals("DESCRIBE") || request[0].equals("SETUP")) {
                    status = "404 Not Found";
                } else {
                    status = "501 Not Implemented";
                }
                byte[] content = body.getBytes(StandardCharsets.ISO_8859_1);
                out.write(("RTSP/1.0 " + status + "\r\nCSeq: " + headers.get("cseq") + "\r\n" + extra
                        + "Content-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(content);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
            connections.remove(socket);
            if (session != null && session.sender == null) {
                session.end();
            } else if (session != null) {
                session.closedAt = System.currentTimeMillis();
            }
        }
    }

    private String sdp(String media) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(random.nextInt(1 << 30)).append(" 1 IN IP4 ")
                .append(address.getHostAddress()).append("\r\ns=Cube live view\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\na=control:*\r\n");
        if (media.equals("v2")) {
            sdp.append("m=video 0 RTP/AVP 26\r\na=rtpmap:26 JPEG/90000\r\na=x-dimensions:")
                    .append(WIDTH).append(',').append(HEIGHT).append("\r\na=control:track1\r\n");
            return sdp.toString();
        }
        Base64.Encoder b64 = Base64.getEncoder();
        sdp.append("m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;profile-level-id=42C01E;sprop-parameter-sets=")
                .append(b64.encodeToString(SPS)).append(',').append(b64.encodeToString(PPS))
                .append("\r\na=framesize:96 ").append(H264_WIDTH).append('-').append(H264_HEIGHT).append("\r\na=control:track1\r\n");
        if (media.equals("av2")) {
            sdp.append("m=audio 0 RTP/AVP 97\r\na=rtpmap:97 MPEG4-GENERIC/48000/2\r\na=fmtp:97 streamtype=5;profile-level-id=15;")
                    .append("mode=AAC-hbr;config=1190;sizelength=13;indexlength=3;indexdeltalength=3\r\na=control:track2\r\n");
        }
        return sdp.toString();
    }

    /** Sends a picture every 100 ms (and the AAC frames of that time) until the session ends. */
    private void send(Session session) {
        int[] seq = {random.nextInt(1 << 16), random.nextInt(1 << 16)};
        long audioTs = 0;
        boolean mjpeg = session.path.equals(PATH + "v2");
        try (DatagramSocket udp = new DatagramSocket(0, address)) {
            for (int f = 0; !session.ended; f++) {
                if (session.closedAt != 0 && System.currentTimeMillis() - session.closedAt > 60000) {
                    session.end();
                    break;
                }
                List<byte[]> payloads = mjpeg ? jpegPayloads(f) : h264Payloads(f);
                for (int i = 0; i < payloads.size(); i++) {
                    rtp(udp, session, "track1", mjpeg ? 26 : 96, i == payloads.size() - 1, seq, 0, f * 9000L, payloads.get(i));
                }
                for (; session.ports.containsKey("track2") && audioTs <= f * 4800L; audioTs += 1024) {
                    rtp(udp, session, "track2", 97, true, seq, 1, audioTs, SILENCE);
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            session.end();
        }
    }

    private static void rtp(DatagramSocket udp, Session session, String track, int pt, boolean marker, int[] seq, int s,
                            long ts, byte[] payload) throws IOException {
        Integer port = session.ports.get(track);
        if (port == null) {
            return;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x80);
        b.write((marker ? 0x80 : 0) | pt);
        b.write(seq[s] >> 8);
        b.write(seq[s]++);
        for (int shift = 24; shift >= 0; shift -= 8) {
            b.write((int) (ts >> shift));
        }
        for (int shift = 24; shift >= 0; shift -= 8) {
            b.write((session.id.hashCode() + track.hashCode()) >> shift);
        }
        b.write(payload, 0, payload.length);
        udp.send(new DatagramPacket(b.toByteArray(), b.size(), session.client, port));
    }

    /** A JPEG of frame f cut into RFC 2435 payloads: the scan only, the tables in the first. */
    private static List<byte[]> jpegPayloads(int f) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean square = Math.abs(x - (f * 8) % WIDTH) < 24 && Math.abs(y - HEIGHT / 2) < 24;
                image.setRGB(x, y, square ? 0xffffff : 0x3366cc + (f % 16) * 0x080000);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] j = jpeg.toByteArray();
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        int i = 2;
        while ((j[i + 1] & 0xff) != 0xda) {
            int length = ((j[i + 2] & 0xff) << 8) | (j[i + 3] & 0xff);
            if ((j[i + 1] & 0xff) == 0xdb) {
                for (int k = i + 4; k < i + 2 + length; k += 65) {
                    tables.write(j, k + 1, 64); // 8-bit tables, zigzag order as RFC 2435 carries them
                }
            }
            i += 2 + length;
        }
        int scan = i + 2 + (((j[i + 2] & 0xff) << 8) | (j[i + 3] & 0xff));
        List<byte[]> payloads = new ArrayList<byte[]>();
        for (int off = scan; off < j.length - 2; off += MTU) {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            int offset = off - scan;
            p.write(new byte[]{0, (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset, 1, (byte) 255, WIDTH / 8, HEIGHT / 8}, 0, 8);
            if (offset == 0) {
                p.write(new byte[]{0, 0, 0, (byte) tables.size()}, 0, 4);
                p.write(tables.toByteArray(), 0, tables.size());
            }
            p.write(j, off, Math.min(MTU, j.length - 2 - off));
            payloads.add(p.toByteArray());
        }
        return payloads;
    }

    /** SPS and PPS as single NAL units, then the IDR picture of frame f in FU-A fragments. */
    private static List<byte[]> h264Payloads(int f) {
        Bits slice = new Bits();
        slice.ue(0).ue(7).ue(0).u(4, 0).ue(f % 2).u(1, 0).u(1, 0).ue(0); // I slice, idr_pic_id, marking, qp delta 0
        for (int mb = 0; mb < (H264_WIDTH / 16) * (H264_HEIGHT / 16); mb++) {
            slice.ue(25).align();                                      // I_PCM
            for (int k = 0; k < 384; k++) {
                slice.u(8, k < 256 ? 40 + (f * 12) % 180 : 128);
            }
        }
        byte[] idr = nal(0x65, slice.trailing());
        List<byte[]> payloads = new ArrayList<byte[]>(Arrays.asList(SPS, PPS));
        for (int off = 1; off < idr.length; off += MTU) {
            int length = Math.min(MTU, idr.length - off);
            byte[] fu = new byte[2 + length];
            fu[0] = (byte) ((idr[0] & 0xe0) | 28);
            fu[1] = (byte) ((off == 1 ? 0x80 : 0) | (off + length == idr.length ? 0x40 : 0) | (idr[0] & 0x1f));
            System.arraycopy(idr, off, fu, 2, length);
            payloads.add(fu);
        }
        return payloads;
    }

    /** Baseline, level 3.0, one reference frame, POC type 2, no cropping and no VUI. */
    private static byte[] sps() {
        return new Bits().u(8, 66).u(8, 0xc0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(H264_WIDTH / 16 - 1).ue(H264_HEIGHT / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing();
    }

    /** CAVLC, one slice group, QP 26, no deblocking control. */
    private static byte[] pps() {
        return new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0)
                .u(1, 0).u(1, 0).u(1, 0).trailing();
    }

    /** A NAL unit: its header, then the RBSP with emulation prevention bytes. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /**
     * One raw AAC-LC frame of silence for a channel pair (a CPE of two empty long-window channels,
     * then END) behind its RFC 3640 AU header: AU-headers-length 16, AU-size 7, AU-index 0.
     */
    private static final byte[] SILENCE;

    static {
        Bits channel = new Bits();
        channel.u(3, 1).u(4, 0).u(1, 0);
        for (int c = 0; c < 2; c++) {
            channel.u(8, 100).u(1, 0).u(2, 0).u(1, 0).u(6, 0).u(1, 0).u(3, 0); // gain, ics_info, no pulse/tns/gain control
        }
        byte[] au = channel.u(3, 7).align().bytes();
        SILENCE = new byte[4 + au.length];
        SILENCE[1] = 16;
        SILENCE[2] = (byte) (au.length >> 5);
        SILENCE[3] = (byte) (au.length << 3);
        System.arraycopy(au, 0, SILENCE, 4, au.length);
    }

    /** A bit writer for the H.264 and AAC syntax above. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, count;

        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = count = 0;
                }
            }
            return this;
        }

        /** Exp-Golomb, unsigned (also se(v) 0, which codes as ue(v) 0). */
        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        Bits align() {
            return count == 0 ? this : u(8 - count, 0);
        }

        byte[] trailing() {
            return u(1, 1).align().bytes();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
