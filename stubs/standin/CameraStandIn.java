// Stand-in for the Wi-Fi action camera the app drives, which these machines lack: a plain device
// stand-in, not the camera's firmware. It answers the app's HTTP CGI requests (login, get/set,
// alerts, DCIM listing, delete, thumbnails, files, firmware upload and flash) from state it keeps in
// memory, so the app's commands change what it answers. Start it with
//   java -cp target/classes standin.CameraStandIn [address]     (default 127.0.0.1, port 80)
// or from a test with new CameraStandIn().start(address) ... stop().
// Its files are made at start: photos are 640x480 JPEGs of a plain picture (a colour for the mode,
// a square in a colour from the name); videos are QuickTime files holding an ftyp box, a movie
// header (moov/mvhd) giving the clip's length, and an mdat box with one text line naming the clip
// (no tracks: a player learns the length, and decodes nothing). A firmware image
// must start with its version in decimal digits (e.g. "121\n..."), or its flash fails at verify.
// Its live view (RTSP on port 554) is RtspStandIn.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * The camera's state (settings, recording, firmware, session) and its file store. All of it is
 * guarded by this object, so a second server (such as live view) can share it.
 */
public class CameraStandIn {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String OK = "OK", ERROR = "ERROR", CARD_FULL = "719", NO_SESSION = "712";
    private static final String FOLDER = "100MEDIA";
    /** Properties are set under short names and read back under these long ones. */
    private static final Map<String, String> SET_NAMES = new HashMap<String, String>();
    /** The values the camera offers for each setting; a setting without a list is checked in offered. */
    private static final Map<String, List<String>> CHOICES = new HashMap<String, List<String>>();
    /** First letter of a file's name for each mode it is shot in. */
    private static final Map<String, String> LETTERS = new LinkedHashMap<String, String>();

    static {
        String[][] names = {{"UIMode", "Camera.Menu.UIMode"}, {"Videores", "Camera.Menu.VideoRes"},
                {"Imageres", "Camera.Menu.ImageRes"}, {"Timelapse", "Camera.Menu.Timelapse"},
                {"Flicker", "Camera.Menu.Flicker"}, {"VideoClipTime", "Camera.Menu.VideoClipTime"},
                {"LoopingVideo", "Camera.Menu.LoopingVideo"}};
        for (String[] n : names) {
            SET_NAMES.put(n[0], n[1]);
        }
        CHOICES.put("Camera.Menu.UIMode", Arrays.asList("VIDEO", "CAMERA", "BURST", "TIMELAPSE", "SLOWMOTION", "SETTING", "UPDATEFW"));
        CHOICES.put("Camera.Menu.VideoRes", Arrays.asList("1440P30", "1080P60", "1080P30", "720P60", "720P30"));
        CHOICES.put("Camera.Menu.ImageRes", Arrays.asList("8MP", "6MP", "3MP"));
        CHOICES.put("Camera.Menu.Timelapse", Arrays.asList("HalfSEC", "1SEC", "3SEC", "30SEC", "60SEC"));
        CHOICES.put("Camera.Menu.Flicker", Arrays.asList("50Hz", "60Hz"));
        CHOICES.put("Camera.Menu.VideoClipTime", Arrays.asList("15MIN", "5MIN", "OFF"));
        CHOICES.put("Camera.Menu.LoopingVideo", Arrays.asList("15MIN", "10MIN", "5MIN", "OFF"));
        CHOICES.put("Camera.Timestamp.Enable", Arrays.asList("1", "0"));
        LETTERS.put("VIDEO", "M");
        LETTERS.put("CAMERA", "P");
        LETTERS.put("BURST", "B");
        LETTERS.put("TIMELAPSE", "T");
        LETTERS.put("SLOWMOTION", "S");
    }

    /** One file in the camera's store, under /DCIM/folder/name. */
    static final class CameraFile {
        final String folder, name, mode;
        final long time;
        final byte[] data;

        CameraFile(String folder, String name, String mode, long time, byte[] data) {
            this.folder = folder;
            this.name = name;
            this.mode = mode;
            this.time = time;
            this.data = data;
        }

        String path() {
            return "/DCIM/" + folder + "/" + name;
        }

        boolean isPhoto() {
            return name.endsWith(".JPG");
        }
    }

    /** The settings by their long (read) names, UIMode among them. */
    final Map<String, String> settings = new LinkedHashMap<String, String>();
    /** The store, oldest first. */
    final List<CameraFile> files = new ArrayList<CameraFile>();
    private int nextNumber = 1;
    private String videoType = "MOV";
    private long clockOffset;
    private String session;
    private String adminPassword = "admin";
    private long recordStart;
    private int alertBits, batteryLevel = 90, sdRemaining = 3000, fwVersion = 100;
    private int uploadProgress;
    private byte[] uploadedImage;
    private long flashStart;
    private boolean flashFails, failNextFlash;
    private String flashResult = "idle";
    private HttpServer http;
    private ExecutorService workers;
    private final RtspStandIn rtsp = new RtspStandIn();

    public CameraStandIn() {
        String[][] start = {{"Camera.Menu.UIMode", "VIDEO"}, {"Camera.Menu.VideoRes", "1080P30"},
                {"Camera.Menu.ImageRes", "8MP"}, {"Camera.Menu.Timelapse", "1SEC"}, {"Camera.Menu.Flicker", "60Hz"},
                {"Camera.Menu.VideoClipTime", "5MIN"}, {"Camera.Menu.LoopingVideo", "OFF"}, {"Buzzer", "50"},
                {"Camera.Timestamp.Enable", "1"}, {"Net.WIFI_AP.SSID", "CUBE+Camera"}, {"Net.WIFI_AP.CryptoKey", "1234567890"}};
        for (String[] s : start) {
            settings.put(s[0], s[1]);
        }
        String[] modes = {"CAMERA", "VIDEO", "BURST", "TIMELAPSE", "SLOWMOTION", "CAMERA"};
        for (int i = 0; i < modes.length; i++) {
            addFile(modes[i], 10, now() - (modes.length - i) * 60000L);
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        new CameraStandIn().start(address);
        System.out.println("Camera stand-in on http://" + address + "/");
    }

    /** Serves HTTP on port 80 of address. */
    public synchronized void start(String address) throws IOException {
        workers = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(address, 80), 16);
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        http.start();
        rtsp.start(address);
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            workers.shutdownNow();
            http = null;
            rtsp.stop();
        }
    }

    /** The paths of the live-view sessions that are playing. */
    public List<String> playing() {
        return rtsp.playing();
    }

    /** The password the camera's admin logs in with (the app always sends "admin"). */
    public synchronized void setAdminPassword(String password) {
        adminPassword = password;
    }

    /** The Camera.Menu.Alert bits the camera raises besides 0x08 (recording). */
    public synchronized void setAlertBits(int bits) {
        alertBits = bits;
    }

    public synchronized void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    /** Free space on the card in MB; 0 means the card is full. */
    public synchronized void setSdRemaining(int megabytes) {
        sdRemaining = megabytes;
    }

    /** The camera's own record button: starts recording, or stops it and adds the clip. */
    public synchronized void pressRecord() {
        video(recordStart == 0 ? "record_start" : "record_stop");
    }

    /** The firmware version the camera runs until a flash replaces it. */
    public synchronized void setFirmwareVersion(int version) {
        fwVersion = version;
    }

    /** A setting changed on the camera itself (its own menu), under the name it is read by. */
    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    /** The next flash fails at verify. */
    public synchronized void failNextFlash() {
        failNextFlash = true;
    }

    /** The extension the camera's firmware gives recordings it makes from now on (MOV; some write dat). */
    public synchronized void setVideoType(String type) {
        videoType = type;
    }

    /** Shoots count files in mode (a UIMode such as CAMERA or VIDEO), as the camera's own button would. */
    public synchronized void shoot(String mode, int count) {
        for (int i = 0; i < count; i++) {
            addFile(mode, 10, now());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/thumb/DCIM/")) {
                CameraFile f = find(path.substring("/thumb".length()));
                reply(ex, f == null ? 404 : 200, "image/jpeg", f == null ? new byte[0] : jpeg(picture(f.name, f.mode, 160, 120)));
            } else if (path.startsWith("/DCIM/")) {
                sendFile(ex, find(path));
            } else if (path.equals("/cgi-bin/User.cgi")) {
                user(ex, first(q, "action"), first(q, "user"), first(q, "pass"));
            } else if (path.equals("/cgi-bin/Config.cgi")) {
                text(ex, config(ex, q));
            } else if (path.equals("/cgi-bin/Alert.cgi")) {
                text(ex, "get".equals(first(q, "action")) ? config(ex, q) : ERROR);
            } else if (path.equals("/cgi-bin/FWupload.cgi") && ex.getRequestMethod().equals("POST")) {
                text(ex, hasSession(ex) ? upload(ex) : NO_SESSION);
            } else if (path.equals("/cgi-bin/FWupload.cgi")) {
                text(ex, !hasSession(ex) ? NO_SESSION : "flash".equals(first(q, "action")) ? flash() : ERROR);
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            text(ex, ERROR);
        }
    }

    private synchronized void user(HttpExchange ex, String action, String user, String pass) throws IOException {
        if ("login".equals(action) && "admin".equals(user) && adminPassword.equals(pass)) {
            session = String.format("%016x", new SecureRandom().nextLong());
            ex.getResponseHeaders().add("Set-Cookie", "SessionID=" + session + "; Path=/");
            text(ex, OK);
        } else if ("logout".equals(action)) {
            if (hasSession(ex)) {
                session = null;
            }
            text(ex, OK);
        } else {
            text(ex, ERROR);
        }
    }

    private synchronized String config(HttpExchange ex, Map<String, List<String>> q) {
        String action = first(q, "action");
        List<String> properties = q.containsKey("property") ? q.get("property") : new ArrayList<String>();
        if ("get".equals(action)) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : values().entrySet()) {
                for (String p : properties) {
                    if (p.equals(e.getKey()) || p.endsWith("*") && e.getKey().startsWith(p.substring(0, p.length() - 1))) {
                        sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                        break;
                    }
                }
            }
            return sb.toString();
        } else if ("dir".equals(action) && properties.equals(Arrays.asList("DCIM"))) {
            return listing(first(q, "format"), Integer.parseInt(first(q, "from")), Integer.parseInt(first(q, "count")));
        } else if (("set".equals(action) || "del".equals(action)) && !hasSession(ex)) {
            return NO_SESSION;
        } else if ("set".equals(action) && properties.size() == 1 && first(q, "value") != null) {
            return set(properties.get(0), first(q, "value"));
        } else if ("del".equals(action) && properties.size() == 1) {
            CameraFile f = find(properties.get(0).replace('$', '/'));
            return f != null && files.remove(f) ? OK : ERROR;
        }
        return ERROR;
    }

    /** Every key the camera answers to a get, with its current value. */
    private Map<String, String> values() {
        String flash = flashProgress(); // first, as ending a flash changes the version and mode
        Map<String, String> v = new LinkedHashMap<String, String>();
        v.put("Camera.Record.Total", String.valueOf(recordStart == 0 ? 0 : System.currentTimeMillis() - recordStart)); // ms
        v.put("Camera.MBytes.Remaining", String.valueOf(sdRemaining));
        v.put("Camera.Battery.Level", String.valueOf(batteryLevel));
        v.put("Camera.Menu.Alert", String.valueOf(alertBits | (recordStart == 0 ? 0 : 0x08)));
        v.put("Camera.Menu.FWversion", String.valueOf(fwVersion));
        v.put("Camera.Total.File.Number", String.valueOf(files.size()));
        CameraFile last = files.isEmpty() ? null : files.get(files.size() - 1);
        v.put("Camera.Record.TheLastFileName", last == null ? "" : last.folder + "/" + last.name);
        v.put("Camera.FWUpload.Progress", String.valueOf(uploadProgress));
        v.put("Camera.FWupdate.Progress", flash);
        v.putAll(settings);
        return v;
    }

    private String set(String property, String value) {
        if (property.equals("Video")) {
            return video(value);
        } else if (property.equals("TimeSettings")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
            format.setLenient(false);
            try {
                clockOffset = format.parse(value).getTime() - System.currentTimeMillis();
                return OK;
            } catch (java.text.ParseException e) {
                return ERROR;
            }
        }
        String key = SET_NAMES.containsKey(property) ? SET_NAMES.get(property) : property;
        if (!settings.containsKey(key) || SET_NAMES.containsValue(property) || !offered(key, value) || key.equals("Camera.Menu.UIMode") && recordStart != 0) {
            return ERROR;
        }
        settings.put(key, value);
        return OK;
    }

    private boolean offered(String key, String value) {
        if (CHOICES.containsKey(key)) {
            return CHOICES.get(key).contains(value);
        } else if (key.equals("Buzzer")) {
            return value.matches("\\d{1,3}") && Integer.parseInt(value) <= 100;
        } else if (key.equals("Net.WIFI_AP.SSID")) {
            return value.length() > 0 && value.getBytes(UTF8).length <= 32;
        }
        return value.length() >= 8 && value.length() <= 63; // Net.WIFI_AP.CryptoKey, a WPA2 key
    }

    /** record_start, record_stop and capture, as the mode and the card allow. */
    private String video(String value) {
        String mode = settings.get("Camera.Menu.UIMode");
        if (value.equals("record_start") && recordStart == 0 && Arrays.asList("VIDEO", "TIMELAPSE", "SLOWMOTION").contains(mode)) {
            if (sdRemaining <= 0) {
                return CARD_FULL;
            }
            recordStart = System.currentTimeMillis();
            return OK;
        } else if (value.equals("record_stop") && recordStart != 0) {
            addFile(mode, (int) ((System.currentTimeMillis() - recordStart) / 1000), now());
            recordStart = 0;
            return OK;
        } else if (value.equals("capture") && (recordStart != 0 || mode.equals("CAMERA") || mode.equals("BURST"))) {
            if (sdRemaining <= 0) {
                return CARD_FULL;
            }
            addFile(recordStart != 0 ? "CAMERA" : mode, 0, now());
            return OK;
        }
        return ERROR;
    }

    private void addFile(String mode, int seconds, long time) {
        String letter = LETTERS.get(mode);
        boolean photo = letter.equals("P") || letter.equals("B");
        String name = String.format("%s%04d.%s", letter, nextNumber++, photo ? "JPG" : videoType);
        byte[] data;
        if (photo) {
            data = jpeg(picture(name, mode, 640, 480));
        } else {
            byte[] line = (name + " " + mode + " " + settings.get("Camera.Menu.VideoRes") + " " + seconds + "s\n").getBytes(UTF8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            box(out, "ftyp", "qt  \0\0\0\0qt  ".getBytes(LATIN1));
            ByteArrayOutputStream moov = new ByteArrayOutputStream();
            box(moov, "mvhd", ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, seconds * 1000).array()); // v0: timescale 1000/s, duration
            box(out, "moov", moov.toByteArray());
            box(out, "mdat", line);
            data = out.toByteArray();
        }
        files.add(new CameraFile(FOLDER, name, mode, time, data));
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(LATIN1), 0, 4);
        out.write(payload, 0, payload.length);
    }

    /** One page of the DCIM listing, oldest first, in the XML GetFileInfoRequest reads. */
    private String listing(String format, int from, int count) {
        List<CameraFile> matching = new ArrayList<CameraFile>();
        for (CameraFile f : files) {
            if (format.equals("all") || format.equals(f.isPhoto() ? "jpeg" : "mov")) {
                matching.add(f);
            }
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int amount = 0;
        for (int i = Math.max(from, 0); i < matching.size() && amount < count; i++, amount++) {
            CameraFile f = matching.get(i);
            sb.append("<file><name>").append(f.path()).append("</name><format>").append(f.isPhoto() ? "jpeg" : "mov")
                    .append("</format><mode>").append(f.mode).append("</mode><size>").append(f.data.length)
                    .append("</size><time>").append(timeFormat.format(f.time)).append("</time></file>\n");
        }
        return sb.append("<amount>").append(amount).append("</amount>\n</DCIM>\n").toString();
    }

    private String upload(HttpExchange ex) throws IOException {
        synchronized (this) {
            if (!"UPDATEFW".equals(settings.get("Camera.Menu.UIMode")) || flashStart != 0) {
                return ERROR;
            }
            uploadProgress = 0;
            uploadedImage = null;
        }
        String length = ex.getRequestHeaders().getFirst("Content-Length");
        long total = length == null ? -1 : Long.parseLong(length);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[16384];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            body.write(buffer, 0, n);
            synchronized (this) {
                uploadProgress = total > 0 ? (int) Math.min(99, body.size() * 100L / total) : 0;
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        String delimiter = b < 0 ? null : "--" + type.substring(b + 9).replace("\"", "").trim();
        String all = new String(body.toByteArray(), LATIN1);
        for (int at = delimiter == null ? -1 : all.indexOf(delimiter); at >= 0; at = all.indexOf(delimiter, at + 1)) {
            int headersEnd = all.indexOf("\r\n\r\n", at);
            int end = all.indexOf("\r\n" + delimiter, at + 1);
            if (headersEnd > 0 && end > headersEnd && all.substring(at, headersEnd).contains("name=\"fileupload\"")) {
                synchronized (this) {
                    uploadedImage = all.substring(headersEnd + 4, end).getBytes(LATIN1);
                    uploadProgress = 100;
                }
                return OK;
            }
        }
        return ERROR;
    }

    /** Starts flashing the uploaded image; flashProgress tells how far it has got. */
    private synchronized String flash() {
        if (!"UPDATEFW".equals(settings.get("Camera.Menu.UIMode")) || uploadedImage == null || flashStart != 0) {
            return ERROR;
        }
        flashStart = System.currentTimeMillis();
        flashFails = failNextFlash || !new String(uploadedImage, LATIN1).matches("(?s)\\d{1,9}(\\D.*)?");
        failNextFlash = false;
        return OK;
    }

    /**
     * Camera.FWupdate.Progress: "prepare" for 0.5 s, "verify" for 0.5 s, then 0..100 over 2.5 s
     * and "succeed", when the camera runs the new version in VIDEO mode; or "fail" after verify.
     */
    private String flashProgress() {
        long elapsed = System.currentTimeMillis() - flashStart;
        if (flashStart == 0) {
            return flashResult;
        } else if (elapsed < 500) {
            return "prepare";
        } else if (elapsed < 1000) {
            return "verify";
        } else if (!flashFails && elapsed < 3500) {
            return String.valueOf((elapsed - 1000) * 100 / 2500);
        }
        if (!flashFails) {
            fwVersion = Integer.parseInt(new String(uploadedImage, LATIN1).split("\\D", 2)[0]);
            settings.put("Camera.Menu.UIMode", "VIDEO");
        }
        flashResult = flashFails ? "fail" : "succeed";
        flashStart = 0;
        uploadProgress = 0;
        uploadedImage = null;
        return flashResult;
    }

    private synchronized CameraFile find(String path) {
        for (CameraFile f : files) {
            if (f.path().equals(path)) {
                return f;
            }
        }
        return null;
    }

    /** The file's bytes, or the part a "Range: bytes=a-b" header asks for. */
    private void sendFile(HttpExchange ex, CameraFile f) throws IOException {
        if (f == null) {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = f.isPhoto() ? "image/jpeg" : "video/quicktime";
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] ends = range.substring(6).split("-", -1);
            int length = f.data.length;
            int start = ends[0].isEmpty() ? Math.max(0, length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
            int end = ends[0].isEmpty() || ends[1].isEmpty() ? length - 1 : Math.min(length - 1, Integer.parseInt(ends[1]));
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                reply(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            reply(ex, 206, type, Arrays.copyOfRange(f.data, start, end + 1));
        } else {
            reply(ex, 200, type, f.data);
        }
    }

    /** A plain picture: a colour for the file's mode, with a square in a colour from its name. */
    private static BufferedImage picture(String name, String mode, int width, int height) {
        int[] colours = {0x3366cc, 0x33aa55, 0xee8822, 0x8844bb, 0xcc3333};
        int background = colours[new ArrayList<String>(LETTERS.keySet()).indexOf(mode)];
        int square = name.hashCode() * 0x9e3779b1 & 0xffffff;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = Math.abs(x - width / 2) < height / 4 && Math.abs(y - height / 2) < height / 4;
                image.setRGB(x, y, inside ? square : background);
            }
        }
        return image;
    }

    private static byte[] jpeg(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private synchronized boolean hasSession(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (session != null && cookies != null) {
            for (String cookie : cookies.split(";")) {
                if (cookie.trim().equals("SessionID=" + session)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The camera's clock, which TimeSettings sets. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Sets the camera's clock, as one that was reset or drifted would read. */
    public synchronized void setClock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<String, List<String>>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                    if (!q.containsKey(key)) {
                        q.put(key, new ArrayList<String>());
                    }
                    q.get(key).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : null;
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "text/plain; charset=UTF-8", body.getBytes(UTF8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
