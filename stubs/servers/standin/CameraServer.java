/*
 * Stand-in for one IP camera device on the local network (not the real product): a plain JDK
 * program that answers the camera requests the app sends (see shared reference camera.md).
 * One instance per loopback address:
 *  - HTTP on <addr>:80, preemptive Basic auth against the camera's current login/password:
 *    the iPixord XML API (GET reads, POST writes kept in the device state, user_security.lua
 *    changes the password), the EverSpring key=value API (/cgi-bin/param.cgi) and, without auth,
 *    the UPnP device description /upnp/description.xml.
 *  - RTSP on <addr>:554: DESCRIBE with Basic auth -> 200 + SDP (640x360) or 401, then close.
 * Every request received is kept in a log that tests read (requests()).
 * Run: java CameraServer.java address serial login password [model] [extPort]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraServer {

    /** One received request: method, target (path with single slashes + raw query), body, answer status. */
    public record Request(String method, String target, String body, int status) {
        @Override
        public String toString() {
            return method + " " + target + " -> " + status + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** Initial XML configuration of the device; each child of root is one group the API reads and writes. */
    private static final String INITIAL_CONFIG = "<root>"
            + "<AP_List><AP_Num>3</AP_Num>"
            + "<AP><SSID>HomeNet</SSID><Level>-45</Level><Ch>6</Ch><Mode>Infra</Mode><Enc>WPA2-PSK</Enc></AP>"
            + "<AP><SSID>Neighbour</SSID><Level>-70</Level><Ch>11</Ch><Mode>Infra</Mode><Enc>WPA-PSK</Enc></AP>"
            + "<AP><SSID>CafeGuest</SSID><Level>-85</Level><Ch>1</Ch><Mode>Infra</Mode><Enc>NONE</Enc></AP>"
            + "</AP_List>"
            + "<wireless><Wireless_Connection>true</Wireless_Connection><IP_Mode>dhcp</IP_Mode>"
            + "<WIRELESS_MAC>00:11:22:33:44:55</WIRELESS_MAC><WIRELESS_IP>192.168.1.50</WIRELESS_IP>"
            + "<Netmask>255.255.255.0</Netmask><Gateway>192.168.1.1</Gateway><WIRELESS_IP_PRI/><Netmask_PRI/>"
            + "<Gateway_PRI/><Brower_IP/><Brower_Conn/><Wireless_status>yes</Wireless_status>"
            + "<Wireless_Mode>infra</Wireless_Mode><Operation_Mode>station</Operation_Mode><SSID>HomeNet</SSID>"
            + "<Security>wpa2-psk</Security><Domain/><Channel>6</Channel>"
            + "<Adhoc><Mode/><Passive><Type/><Default/><Any/></Passive></Adhoc>"
            + "<wep><WEP_Auth/><WEP_Encryption/><WEP_KeyType/><WEP_SEL/><WEP_Key1/><WEP_Key2/><WEP_Key3/><WEP_Key4/></wep>"
            + "<wpa><Encryption>aes</Encryption><Pre_Shared_Key>homenet-key</Pre_Shared_Key></wpa></wireless>"
            + "<sd_status><message>NO_ERROR</message><status>OK</status><filesystem>vfat</filesystem>"
            + "<total_size>7580</total_size><used_size>100</used_size><free_size>7480</free_size>"
            + "<used_percentage>1</used_percentage><enable_cyclic_storage>1</enable_cyclic_storage></sd_status>"
            + "<snapshot>" + eventGroup("1") + "</snapshot>"
            + "<video>" + eventGroup("0") + "</video>"
            + "<EvtdSnapshot><Enable>on</Enable><Duringonly>on</Duringonly>"
            + "<Schedule><Day>0,1,2,3,4,5,6</Day><StartTime>0:0</StartTime><EndTime>23:59</EndTime></Schedule></EvtdSnapshot>"
            + "<EvtdVideo><Enable>on</Enable><PreRecording>5</PreRecording><Duration>5</Duration><Delay>10</Delay>"
            + "<DuringOnly>on</DuringOnly><Trigger><Type>MOTION</Type><Interval>3</Interval></Trigger>"
            + "<Schedule><Day>0,1,2,3,4,5,6</Day><StartTime>0:0</StartTime><EndTime>23:59</EndTime></Schedule></EvtdVideo>"
            + "<MotionDetection><Enable>on</Enable><W00><Active>on</Active><Name>Default00</Name><Left>12</Left>"
            + "<Top>16</Top><Width>283</Width><Height>195</Height><Sensitivity>90</Sensitivity><Objsize>100</Objsize></W00>"
            + "</MotionDetection>"
            + "<SnapshotEvtRcpt><FTP><Enable>0</Enable><Server/><Port>21</Port><User/><Password/><Path/>"
            + "<Prefix>event</Prefix><Interval>30</Interval></FTP></SnapshotEvtRcpt>"
            + "<Stream1><Template>Default</Template><Fps>30</Fps><Resolution>640x360</Resolution><Codec>h264</Codec></Stream1>"
            + "<system><host>ipcam</host><led>on</led><timezone>UTC-0</timezone><daylightsaving>0</daylightsaving>"
            + "<start_time/><end_time/><time_mode>ntp</time_mode><set_time/><ntp_server_type>0</ntp_server_type>"
            + "<ntp_server>pool.ntp.org</ntp_server><update_interval>24</update_interval><ntp_fromDHCP>0</ntp_fromDHCP></system>"
            + "</root>";

    private static String eventGroup(String sdEnable) {
        return "<ftp><enable>0</enable><server/><port>21</port><user/><interval>30</interval><password/><path/>"
                + "<prefix>event</prefix></ftp><smtp><enable>0</enable></smtp>"
                + "<sd><enable>" + sdEnable + "</enable><cyclic>1</cyclic><path>/event/video</path>"
                + "<freespace>500</freespace></sd><remotedisk><enable>0</enable></remotedisk>";
    }

    private final String address, serial, model;
    private final String login;
    private final Map<String, String> users = new LinkedHashMap<>();   // login -> password
    private final Map<String, String> params = new LinkedHashMap<>();  // EverSpring key=value store
    private final Element config;                                      // iPixord XML configuration (<root>)
    private final List<Request> log = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket rtsp;
    private Thread acceptThread;

    private CameraServer(String address, String serial, String login, String password, String model, String extPort) {
        this.address = address;
        this.serial = serial;
        this.model = model;
        this.login = login;
        users.put(login, password);
        boolean mapped = !extPort.contains("-");
        params.put("rtsp.port", "554");
        params.put("upnp.enable", mapped ? "1" : "0");
        params.put("upnp.rtsp.ext_port", extPort);
        params.put("upnp.http.ext_port", mapped ? "80" : "-");
        params.put("wifi.enable", "1");
        params.put("wifi.ip", address);
        config = parseXml(INITIAL_CONFIG.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts a camera on address:80 (HTTP) and address:554 (RTSP). model may be null (IPX-100), extPort null ("-"). */
    public static CameraServer start(String address, String serial, String login, String password, String model,
                                     String extPort) throws IOException {
        CameraServer cam = new CameraServer(address, serial, login, password,
                model == null ? "IPX-100" : model, extPort == null ? "-" : extPort);
        InetAddress ip = InetAddress.getByName(address);
        cam.rtsp = new ServerSocket();
        cam.rtsp.setReuseAddress(true);
        cam.rtsp.bind(new InetSocketAddress(ip, 554));
        cam.http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        cam.http.createContext("/", cam::handle);
        cam.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-" + address);
            t.setDaemon(true);
            return t;
        });
        cam.http.setExecutor(cam.pool);
        cam.http.start();
        cam.acceptThread = new Thread(cam::acceptRtsp, "camera-rtsp-" + address);
        cam.acceptThread.setDaemon(true);
        cam.acceptThread.start();
        return cam;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            rtsp.close();
            acceptThread.join(2000);   // the port is free only once the blocked accept() has returned
        } catch (IOException | InterruptedException ignored) {
        }
    }

    // ---- getters for tests ----

    public String address() { return address; }

    public String serial() { return serial; }

    public String login() { return login; }

    /** The current password of the camera's login (changed by user_security.lua). */
    public synchronized String password() { return users.get(login); }

    /** An EverSpring value, e.g. param("upnp.rtsp.ext_port"). */
    public synchronized String param(String name) { return params.get(name); }

    /** An iPixord configuration value by path under root, e.g. value("wireless/SSID"), value("SnapshotEvtRcpt/FTP/Server"). */
    public synchronized String value(String path) {
        Element e = config;
        for (String name : path.split("/")) {
            e = e == null ? null : child(e, name);
        }
        return e == null ? null : e.getTextContent();
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Request> requests() { return new ArrayList<>(log); }

    public synchronized void clearRequests() { log.clear(); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String raw = ex.getRequestURI().toString();   // as sent: "//cgi-bin/x?y" keeps its text here
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
            String query = q < 0 ? "" : raw.substring(q + 1);
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] answer;   // {status, content type, body}
            synchronized (this) {
                if (path.equals("/upnp/description.xml")) {
                    answer = ok("text/xml", description());
                } else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                    answer = new String[]{"401", "text/plain", "Unauthorized"};
                } else {
                    answer = route(method, path, query, body);
                }
                log.add(new Request(method, path + (q < 0 ? "" : "?" + query), body, Integer.parseInt(answer[0])));
            }
            if (answer[0].equals("401")) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
            }
            byte[] out = answer[2].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer[1] + "; charset=UTF-8");
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        }
    }

    private boolean authorized(String header) {
        return header != null && header.regionMatches(true, 0, "Basic ", 0, 6)
                && checkUser(header.substring(6).trim());
    }

    /** base64 "user:password" checked against the current accounts. */
    private boolean checkUser(String base64) {
        try {
            String pair = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
            int c = pair.indexOf(':');
            return c > 0 && pair.substring(c + 1).equals(users.get(pair.substring(0, c)));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String[] ok(String type, String body) {
        return new String[]{"200", type, body};
    }

    private static final String[] NOT_FOUND = {"404", "text/plain", "Not Found"};
    private static final String[] BAD_REQUEST = {"400", "text/plain", "Bad Request"};

    private String[] route(String method, String path, String query, String body) {
        boolean post = method.equals("POST");
        switch (path) {
            case "/cgi-bin/admin/wireless_setting.cgi":
                return read("AP_List");
            case "/cgi-bin/admin/wireless.lua":
            case "/cgi-bin/admin/wireless_conn.lua":
                return post ? write("wireless", body) : read("wireless");
            case "/cgi-bin/operator/event_handling.lua":
                if (!query.equals("video") && !query.equals("snapshot")) return NOT_FOUND;
                return post ? write(query, body) : read(query);
            case "/cgi-bin/admin/system.lua":
                return post ? write("system", body) : read("system");
            case "/cgi-bin/admin/vrecord.cgi":
                if (!query.equals("command=sd_status")) return NOT_FOUND;
                return ok("text/xml", "<root>" + inner(child(config, "sd_status")) + "</root>");
            case "/cgi-bin/admin/param.cgi": {   // iPixord: ?action=list&GROUP / ?action=update&GROUP (XML body)
                String[] p = query.split("&");
                if (p.length != 2) return BAD_REQUEST;
                if (p[0].equals("action=list")) return read(p[1]);
                if (p[0].equals("action=update")) return write(p[1], body);
                return BAD_REQUEST;
            }
            case "/cgi-bin/admin/user_security.lua":
                return userSecurity(body);
            case "/cgi-bin/param.cgi":            // EverSpring: ?action=list&NAME / ?action=update&K=V&K2=V2
                return everSpring(query);
            default:
                return NOT_FOUND;
        }
    }

    /** GET answer: <root><GROUP>...</GROUP></root> from the current configuration. */
    private String[] read(String group) {
        Element e = child(config, group);
        return e == null ? NOT_FOUND : ok("text/xml", "<root>" + xml(e) + "</root>");
    }

    /** POST: the body <root><GROUP>...</GROUP></root> is merged into the configuration. */
    private String[] write(String group, String body) {
        Element root;
        try {
            root = parseXml(body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return BAD_REQUEST;
        }
        Element posted = child(root, group);
        if (!root.getTagName().equals("root") || posted == null) return BAD_REQUEST;
        Element current = child(config, group);
        if (current == null) {
            config.appendChild(config.getOwnerDocument().importNode(posted, true));
        } else {
            merge(current, posted);
        }
        return ok("text/xml", "<root>OK</root>");
    }

    /** Leaf values of 'from' replace those of 'into'; elements 'into' lacks are added. */
    private static void merge(Element into, Element from) {
        for (Element c : children(from)) {
            Element t = child(into, c.getTagName());
            if (t == null) {
                into.appendChild(into.getOwnerDocument().importNode(c, true));
            } else if (children(c).isEmpty()) {
                t.setTextContent(c.getTextContent());
            } else {
                merge(t, c);
            }
        }
    }

    /** Body "action=add&group=vaadmin&user=admin&pass=X" (raw; pass is the last field and may hold '&'). */
    private String[] userSecurity(String body) {
        int p = body.indexOf("&pass=");
        Map<String, String> f = new LinkedHashMap<>();
        for (String kv : (p < 0 ? body : body.substring(0, p)).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) f.put(kv.substring(0, e), kv.substring(e + 1));
        }
        String user = f.get("user");
        if (!"add".equals(f.get("action")) || user == null || user.isEmpty() || p < 0) return BAD_REQUEST;
        users.put(user, body.substring(p + 6));
        return ok("text/plain", "OK");
    }

    private String[] everSpring(String query) {
        String[] p = query.replace("%20", " ").split("&");
        StringBuilder out = new StringBuilder();
        if (p[0].equals("action=list")) {
            for (int i = 1; i < p.length; i++) {
                if (!params.containsKey(p[i])) return NOT_FOUND;
                out.append(p[i]).append('=').append(params.get(p[i])).append("\r\n");
            }
            return p.length < 2 ? BAD_REQUEST : ok("text/plain", out.toString());
        }
        if (!p[0].equals("action=update") || p.length < 2) return BAD_REQUEST;
        for (int i = 1; i < p.length; i++) {
            int e = p[i].indexOf('=');
            if (e < 0) return BAD_REQUEST;
            String k = p[i].substring(0, e), v = p[i].substring(e + 1);
            if (k.equals("upnp.enable")) {   // enabling UPnP maps the ports on the router, disabling unmaps them
                boolean on = v.equals("1");
                if (on != "1".equals(params.get(k))) {
                    params.put("upnp.rtsp.ext_port", on ? params.get("rtsp.port") : "-");
                    params.put("upnp.http.ext_port", on ? "80" : "-");
                }
            }
            params.put(k, v);
        }
        return ok("text/plain", "OK\r\n");
    }

    private String description() {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>http://" + address + ":80/</URLBase><device>"
                + "<deviceType>urn:schemas-upnp-org:device:DigitalSecurityCamera:1</deviceType>"
                + "<friendlyName>" + esc(model + " " + serial) + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer>"
                + "<modelDescription>" + esc(model + " IP camera") + "</modelDescription>"
                + "<modelName>" + esc(model) + "</modelName>"
                + "<serialNumber>" + esc(serial) + "</serialNumber>"
                + "<UDN>uuid:" + UUID.nameUUIDFromBytes(serial.getBytes(StandardCharsets.UTF_8)) + "</UDN>"
                + "<presentationURL>http://" + address + "/</presentationURL>"
                + "</device></root>";
    }

    // ---- RTSP ----

    private void acceptRtsp() {
        while (!rtsp.isClosed()) {
            try {
                Socket s = rtsp.accept();
                Thread t = new Thread(() -> answerRtsp(s), "camera-rtsp-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;   // closed by stop()
            }
        }
    }

    /** Reads one request; DESCRIBE rtsp://host:port/stream1 with valid Basic auth gets the SDP. Then closes. */
    private void answerRtsp(Socket s) {
        try (s) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String first = in.readLine();
            if (first == null) return;
            String cseq = "1", auth = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String name = line.substring(0, c).trim(), value = line.substring(c + 1).trim();
                if (name.equalsIgnoreCase("CSeq")) cseq = value;
                if (name.equalsIgnoreCase("Authorization")) auth = value;
            }
            String[] parts = first.split(" ");
            String url = parts.length > 1 ? parts[1] : "";
            String path = url.replaceFirst("^rtsp://[^/]*", "");
            String head, sdp = "";
            int status;
            synchronized (this) {
                if (!parts[0].equals("DESCRIBE")) {
                    status = 501;
                    head = "RTSP/1.0 501 Not Implemented";
                } else if (!authorized(auth)) {
                    status = 401;
                    head = "RTSP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"camera\"";
                } else if (!path.startsWith("/stream1")) {
                    status = 404;
                    head = "RTSP/1.0 404 Not Found";
                } else {
                    status = 200;
                    head = "RTSP/1.0 200 OK";
                    sdp = "v=0\r\no=- 0 0 IN IP4 " + address + "\r\ns=" + model + " stream1\r\nc=IN IP4 " + address
                            + "\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:trackID=1\r\n"
                            + "a=x-dimensions:640,360\r\n";
                }
                log.add(new Request(parts[0], url, "", status));
            }
            String reply = head + "\r\nCSeq: " + cseq + "\r\n"
                    + (sdp.isEmpty() ? "Content-Length: 0\r\n\r\n"
                    : "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);
            OutputStream out = s.getOutputStream();
            out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException ignored) {
        }
    }

    // ---- small XML helpers (JDK DOM) ----

    private static Element parseXml(byte[] bytes) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());   // no "[Fatal Error]" on stderr
            Document d = b.parse(new ByteArrayInputStream(bytes));
            return d.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad XML", e);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    private static Element child(Element e, String name) {
        for (Element c : children(e)) {
            if (c.getTagName().equals(name)) return c;
        }
        return null;
    }

    private static String xml(Element e) {
        return "<" + e.getTagName() + ">" + inner(e) + "</" + e.getTagName() + ">";
    }

    private static String inner(Element e) {
        List<Element> kids = children(e);
        if (kids.isEmpty()) return esc(e.getTextContent());
        StringBuilder sb = new StringBuilder();
        for (Element c : kids) sb.append(xml(c));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** args: address serial login password [model] [extPort]; runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: CameraServer address serial login password [model] [extPort]");
            System.exit(2);
        }
        CameraServer cam = start(args[0], args[1], args[2], args[3],
                args.length > 4 ? args[4] : null, args.length > 5 ? args[5] : null);
        System.out.println("camera " + cam.serial() + " on http://" + cam.address() + ":80 and rtsp://"
                + cam.address() + ":554/stream1");
    }
}
