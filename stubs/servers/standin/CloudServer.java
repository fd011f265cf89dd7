/*
 * Stand-in for the camera app's cloud service, written for tests and runs (not the real service).
 * JDK only. It serves, on 127.0.0.1:
 *   8380  the JSON API the app calls (accounts, cameras, motion list, notifications, profile, ...)
 *   3003  the image repository  /camera_<uid>/<uid>/<SERIAL>/<file> and .../<SERIAL>/thumbnails_<SERIAL>/<file>
 *   4001  the video repository  /<SERIAL>/record/<file>.mp4
 *   8554  the RTSP relay        DESCRIBE rtsp://host:8554/relay/<uid>/<md5(uid)>/<SERIAL>
 * State is read from <dataDir>/seed.txt at each start; files come from <dataDir>/images and <dataDir>/videos.
 * Every JSON answer is one line: the app reads only the first line of most answers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final int API_PORT = 8380, IMAGE_PORT = 3003, VIDEO_PORT = 4001, RELAY_PORT = 8554;

    /** Keys of a camera record, in the order the form POST sends them (CamSN and UserId apart). */
    private static final String[] CAM_KEYS = {"CamName", "LoginCam", "PasswordCam", "IpExt", "IpInt", "PortExt",
            "PortInt", "WifiName", "WifiCode", "WifiIp", "ModelName", "ModelDesc", "SDCard", "GatewayMac", "PortHttpExt"};

    static class User {
        int id;
        String email, password, registrationKey;
        boolean notifications;
        Map<String, Object> profile = new LinkedHashMap<>();
    }

    static class Cam {
        int owner;
        boolean online;
        Map<String, Object> rec = new LinkedHashMap<>();
    }

    static class Motion {
        String id, serial, date, photoName;
    }

    private final Path dataDir;
    private final Map<Integer, String> countries = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Cam> cams = new LinkedHashMap<>();
    private final List<Motion> motions = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();

    private final List<HttpServer> servers = new ArrayList<>();
    private ServerSocket relay;
    private ExecutorService pool;

    private CloudServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static CloudServer start(Path dataDir) throws IOException {
        CloudServer s = new CloudServer(dataDir);
        s.load(dataDir.resolve("seed.txt"));
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        try {
            s.serve(API_PORT, s::api);
            s.serve(IMAGE_PORT, s::image);
            s.serve(VIDEO_PORT, s::video);
            s.relay = new ServerSocket(RELAY_PORT, 50, InetAddress.getByName("127.0.0.1"));
            s.pool.execute(s::relayLoop);
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        for (HttpServer h : servers) h.stop(0);
        servers.clear();
        try {
            if (relay != null) relay.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/servers/cloud-data");
        start(dir);
        System.out.println("Cloud stand-in on 127.0.0.1: API " + API_PORT + ", images " + IMAGE_PORT
                + ", videos " + VIDEO_PORT + ", RTSP relay " + RELAY_PORT + " (data " + dir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- read access for tests

    public synchronized String registrationKey(int userId) {
        User u = users.get(userId);
        return u == null ? null : u.registrationKey;
    }

    public synchronized String password(int userId) {
        User u = users.get(userId);
        return u == null ? null : u.password;
    }

    public synchronized boolean notificationsOn(int userId) {
        User u = users.get(userId);
        return u != null && u.notifications;
    }

    /** The user as the login answer gives it (Results), or null. */
    public synchronized Map<String, Object> profile(int userId) {
        User u = users.get(userId);
        return u == null ? null : loginResult(u);
    }

    /** The camera record as the camera list gives it, or null. */
    public synchronized Map<String, Object> camera(String serial) {
        Cam c = cams.get(serial);
        return c == null ? null : new LinkedHashMap<>(c.rec);
    }

    /** The account the camera is on: 0 when on none, -1 when the cloud does not know it. */
    public synchronized int cameraOwner(String serial) {
        Cam c = cams.get(serial);
        return c == null ? -1 : c.owner;
    }

    /** UserNotificationIDs of the camera's motion events still stored. */
    public synchronized List<String> motionIds(String serial) {
        List<String> ids = new ArrayList<>();
        for (Motion m : motions) if (m.serial.equals(serial)) ids.add(m.id);
        return ids;
    }

    /** E-mails a password reset was requested for, in order. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- seed

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "country":
                    countries.put(Integer.parseInt(f[1]), f[2]);
                    break;
                case "user": {
                    User u = new User();
                    u.id = Integer.parseInt(f[1]);
                    u.email = f[2];
                    u.password = f[3];
                    u.notifications = f[15].equals("on");
                    Map<String, Object> p = u.profile;
                    p.put("Name", f[4]);
                    p.put("LastName", f[5]);
                    p.put("PhotoName", null);
                    p.put("Gender", f[6]);
                    p.put("Town", f[7]);
                    p.put("ZipCode", f[8]);
                    p.put("CountryId", Integer.parseInt(f[9]));
                    p.put("PhoneNumber", null);
                    p.put("Birthday", f[10]);
                    p.put("Adress", f[11]);
                    p.put("TimeZone", f[12]);
                    p.put("LoginFtp", f[13]);
                    p.put("PwdFTP", f[14]);
                    users.put(u.id, u);
                    break;
                }
                case "cam": {
                    Cam c = newCam(f[1]);
                    c.owner = Integer.parseInt(f[2]);
                    c.rec.put("CamName", f[3]);
                    c.rec.put("LoginCam", f[4]);
                    c.rec.put("PasswordCam", f[5]);
                    c.rec.put("IpExt", f[6]);
                    c.rec.put("IpInt", f[7]);
                    c.rec.put("PortExt", f[8]);
                    c.rec.put("PortInt", f[9]);
                    c.rec.put("ModelName", f[10]);
                    c.online = Boolean.parseBoolean(f[11]);
                    break;
                }
                case "motion": {
                    Motion m = new Motion();
                    m.id = f[1];
                    m.serial = f[2];
                    m.date = f[3];
                    m.photoName = f[4];
                    motions.add(m);
                    break;
                }
                default:
                    throw new IOException("unknown seed record: " + line);
            }
        }
    }

    private Cam newCam(String serial) {
        Cam c = new Cam();
        c.rec.put("CamSN", serial);
        for (String k : CAM_KEYS) c.rec.put(k, "");
        c.rec.put("SDCard", false);
        cams.put(serial, c);
        return c;
    }

    // ---------------------------------------------------------------- JSON API (8380)

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) p.putAll(params(new String(body, StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            switch (path) {
                case "/api/account/Login": answer = login(p); break;
                case "/api/account/GetCountries": answer = countries(); break;
                case "/api/account/UpdateProfile": answer = updateProfile(p); break;
                case "/api/account/ChangePassword": answer = changePassword(p); break;
                case "/api/account/ResetPassword": answer = resetPassword(p); break;
                case "/api/cam/GetCamList": answer = camList(p); break;
                case "/api/cam/GetCamStatus": answer = camStatus(p); break;
                case "/api/cam/AddCamPluginMobile": answer = addCamBySerial(p); break;
                case "/api/cam/AddUpdateCam": answer = addUpdateCam(p); break;
                case "/api/cam/RemoveCam": answer = removeCam(p); break;
                case "/api/cam/GetCamNotifications": answer = motionList(p); break;
                case "/api/cam/DeletePictureNotyification": answer = deletePicture(p); break;
                case "/api/cam/GetExternalIp": answer = externalIp(p); break;
                case "/api/notification/Register": answer = registerPush(p); break;
                case "/api/notification/GetState": answer = notifState(p); break;
                case "/api/notification/SetState": answer = setNotifState(p); break;
                default: answer = null;
            }
        }
        if (answer == null)
            send(ex, 404, "application/json", fail("Not found"));
        else
            send(ex, 200, "application/json; charset=utf-8", answer);
    }

    private String login(Map<String, String> p) {
        User u = userByEmail(p.get("email"));
        if (u == null || !u.password.equals(p.get("password"))) return fail("Invalid e-mail or password");
        return ok(loginResult(u));
    }

    private Map<String, Object> loginResult(User u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("UserId", u.id);
        r.putAll(u.profile);
        r.put("Country", countries.get((Integer) u.profile.get("CountryId")));
        r.put("Email", u.email);
        return r;
    }

    private String countries() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : countries.entrySet())
            list.add(obj("CountryID", e.getKey(), "CountryName", e.getValue()));
        return ok(list);
    }

    private String updateProfile(Map<String, String> p) {
        User u = user(p.get("userid"));
        Integer country = toInt(p.get("countryId"));
        LocalDate birth;
        try {
            birth = LocalDate.parse(p.getOrDefault("birthDate", "").trim(), DateTimeFormatter.ofPattern("uuuu-M-d"));
        } catch (RuntimeException e) {
            birth = null;
        }
        if (u == null || country == null || !countries.containsKey(country) || birth == null) return null;
        u.profile.put("Name", p.get("name"));
        u.profile.put("LastName", p.get("lastName"));
        u.profile.put("Gender", "true".equals(p.get("gender")) ? "1" : "0");
        u.profile.put("Adress", p.get("adress"));
        u.profile.put("Town", p.get("town"));
        u.profile.put("ZipCode", p.get("zipCode"));
        u.profile.put("Birthday", birth + "T00:00:00");
        u.profile.put("CountryId", country);
        return ok(loginResult(u));
    }

    private String changePassword(Map<String, String> p) {
        User u = user(p.get("userId"));
        String now = p.get("newPassword");
        String message = null;
        if (u == null) message = "Unknown account";
        else if (!u.password.equals(p.get("oldPassword"))) message = "The current password is wrong";
        else if (now == null || now.isEmpty() || !now.equals(p.get("confirmPassword"))) message = "The new passwords differ";
        if (message != null) return json(obj("Success", false, "Errors", List.of(message), "Results", message));
        u.password = now;
        return ok("Password changed");
    }

    private String resetPassword(Map<String, String> p) {
        User u = userByEmail(p.get("email"));
        if (u == null) return fail("No account uses this e-mail address");
        passwordResets.add(u.email);
        return ok(null);
    }

    private String camList(Map<String, String> p) {
        User u = user(p.get("userId"));
        if (u == null) return fail("Unknown account");
        List<Object> list = new ArrayList<>();
        for (Cam c : cams.values()) if (c.owner == u.id) list.add(c.rec);
        return ok(list);
    }

    private String camStatus(Map<String, String> p) {
        Cam c = cams.get(serial(p.get("camSN")));
        return c == null ? fail("Unknown camera") : ok(c.online);
    }

    /** Errors[0]: 0 unknown serial, 1 already on this account, 2 on another account, 3 unknown account. */
    private String addCamBySerial(Map<String, String> p) {
        User u = user(p.get("userId"));
        String sn = serial(p.get("camSN"));
        Cam c = cams.get(sn);
        int code = u == null ? 3 : c == null ? 0 : c.owner == u.id ? 1 : c.owner != 0 ? 2 : -1;
        if (code >= 0) return json(obj("Success", false, "Errors", List.of(code), "Results", null));
        c.owner = u.id;
        c.rec.put("CamName", p.getOrDefault("camName", ""));
        c.rec.put("PasswordCam", "Pw" + md5(sn + ":" + u.id).substring(0, 8));
        return ok(c.rec);
    }

    private String addUpdateCam(Map<String, String> p) {
        User u = user(p.get("UserId"));
        String sn = serial(p.get("CamSN"));
        if (u == null || sn.isEmpty()) return fail("Unknown account or camera");
        Cam c = cams.get(sn);
        if (c != null && c.owner != 0 && c.owner != u.id) return fail("The camera is on another account");
        if (c == null) {
            c = newCam(sn);
            c.online = true;
        }
        c.owner = u.id;
        for (String k : CAM_KEYS)
            if (p.containsKey(k)) c.rec.put(k, k.equals("SDCard") ? (Object) Boolean.parseBoolean(p.get(k)) : p.get(k));
        return ok(c.rec);
    }

    private String removeCam(Map<String, String> p) {
        Cam c = cams.get(serial(p.get("camSN")));
        if (c == null || c.owner == 0) return null;
        c.owner = 0;
        c.rec.put("CamName", "");
        c.rec.put("PasswordCam", "admin");
        return ok(null);
    }

    private String motionList(Map<String, String> p) {
        String sn = serial(p.get("camSN"));
        Cam c = cams.get(sn);
        User u = user(p.get("userId"));
        if (c == null || u == null || c.owner != u.id) return fail("Not a camera of this account");
        List<Object> list = new ArrayList<>();
        for (Motion m : motions)
            if (m.serial.equals(sn))
                list.add(obj("UserNotificationID", m.id, "UserID", "" + u.id, "IsRead", false, "Date", m.date,
                        "Message", "Motion detected", "TypeID", "1", "PhotoName", m.photoName));
        return ok(obj("PageNumber", 1, "CamNotificationlist", list));
    }

    private String deletePicture(Map<String, String> p) {
        String sn = serial(p.get("camSN"));
        boolean removed = motions.removeIf(m -> m.serial.equals(sn) && m.id.equals(p.get("userNotificationID")));
        return removed ? ok(true) : null;
    }

    private String externalIp(Map<String, String> p) {
        Cam c = cams.get(serial(p.get("camSN")));
        return c == null ? null : json(c.rec.get("IpExt"));
    }

    private String registerPush(Map<String, String> p) {
        User u = user(p.get("UserID"));
        String key = p.get("Registrationkey");
        if (u == null || key == null || key.isEmpty()) return fail("Unknown account or empty key");
        u.registrationKey = key;
        return ok(true);
    }

    private String notifState(Map<String, String> p) {
        User u = user(p.get("userID"));
        return u == null ? fail("Unknown account") : ok(u.notifications);
    }

    private String setNotifState(Map<String, String> p) {
        User u = user(p.get("userId"));
        String state = p.get("state");
        if (u == null || !("true".equals(state) || "false".equals(state))) return fail("Unknown account or state");
        u.notifications = Boolean.parseBoolean(state);
        return ok(u.notifications);
    }

    private User user(String id) {
        Integer i = toInt(id);
        return i == null ? null : users.get(i);
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private static String serial(String s) {
        return s == null ? "" : s.replace(":", "").trim().toUpperCase();
    }

    private static Integer toInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- image (3003) and video (4001) repositories

    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] s = path.split("/");
        User u;
        Cam c;
        synchronized (this) {
            u = s.length >= 5 && s[1].equals("camera_" + s[2]) ? user(s[2]) : null;
            c = u == null ? null : cams.get(s[3]);
            if (c != null && c.owner != u.id) c = null;
        }
        if (c == null) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        // The push notification fetches the full picture without credentials (GCMIntentService):
        // only that path is served without an Authorization header.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        boolean allowed = auth == null ? s.length == 5 : authorized(auth, u, c);
        if (!allowed) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"repository\"");
            send(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        sendFile(ex, dataDir.resolve("images"), path, "image/jpeg");
    }

    /** Basic uid:md5(uid) of the folder's user, or the login and password of the folder's camera. */
    private synchronized boolean authorized(String header, User u, Cam c) {
        if (!header.startsWith("Basic ")) return false;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return pair.equals(u.id + ":" + md5("" + u.id)) || pair.equals(c.rec.get("LoginCam") + ":" + c.rec.get("PasswordCam"));
    }

    private void video(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] s = path.split("/");
        boolean known;
        synchronized (this) {
            known = s.length >= 4 && cams.containsKey(s[1]) && s[2].equals("record") && path.endsWith(".mp4");
        }
        if (!known) send(ex, 404, "text/plain", "Not found");
        else sendFile(ex, dataDir.resolve("videos"), path, "video/mp4");
    }

    private void sendFile(HttpExchange ex, Path root, String path, String type) throws IOException {
        Path f = root.resolve(path.substring(1)).normalize();
        if (!f.startsWith(root.normalize()) || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "Not found");
        else send(ex, 200, type, Files.readAllBytes(f));
    }

    // ---------------------------------------------------------------- RTSP relay (8554)

    private void relayLoop() {
        while (!relay.isClosed()) {
            try {
                Socket sock = relay.accept();
                pool.execute(() -> describe(sock));
            } catch (Exception e) {
                // closed by stop()
            }
        }
    }

    private void describe(Socket sock) {
        try (Socket so = sock) {
            so.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine(), cseq = "1", line;
            while ((line = in.readLine()) != null && !line.isEmpty())
                if (line.toLowerCase().startsWith("cseq:")) cseq = line.substring(5).trim();
            String[] r = request == null ? new String[0] : request.split(" ");
            String status;
            String sdp = null;
            if (r.length < 2 || !r[0].equals("DESCRIBE")) {
                status = "405 Method Not Allowed";
            } else {
                String serial = relayedSerial(r[1]);
                status = serial == null ? "404 Not Found" : "200 OK";
                if (serial != null)
                    sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=relay " + serial + "\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
                            + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=x-dimensions:640,360\r\na=control:trackID=1\r\n";
            }
            String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n";
            if (sdp != null) head += "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n";
            OutputStream out = so.getOutputStream();
            out.write((head + "\r\n" + (sdp == null ? "" : sdp)).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException ignored) {
        }
    }

    /** The serial of rtsp://host:port/relay/<uid>/<md5(uid)>/<SERIAL> when it is a camera of that user, else null. */
    private synchronized String relayedSerial(String url) {
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        String[] s = slash < 0 ? new String[0] : url.substring(slash + 1).split("/");
        if (s.length != 4 || !s[0].equals("relay")) return null;
        User u = user(s[1]);
        Cam c = cams.get(s[3]);
        return u != null && c != null && c.owner == u.id && s[2].equals(md5("" + u.id)) ? s[3] : null;
    }

    // ---------------------------------------------------------------- HTTP and JSON helpers

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private void serve(int port, Handler h) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ex -> {
            try {
                h.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", "Error: " + e);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(pool);
        server.start();
        servers.add(server);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Query string or form body: name=value pairs joined by '&', each decoded once. */
    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(Object results) {
        return json(obj("Success", true, "Errors", List.of(), "Results", results));
    }

    private static String fail(String message) {
        return json(obj("Success", false, "Errors", List.of(message), "Results", null));
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean || o instanceof Number) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(e));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
