// Stand-in for the diary server: a small in-memory replacement that answers the endpoints the app
// calls (EvteToAPI) in the shapes its deserializers read. Loopback only.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class DiaryServer {

    private static class Account {
        long id;
        String email, password, label, pincode, network, created;
        List<Activity> activities = new ArrayList<Activity>();
    }

    private static class Upload {
        long id;
        Account owner;
        byte[] tcx;
        boolean imported;
    }

    private static class Activity {
        long id;
        String sport;
        long start;
        double meters;
        double seconds;
    }

    private final int requestedPort;
    private HttpServer server;
    private final JsonObject networks;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<String, Account>();
    private final Map<String, Account> accountsByPin = new HashMap<String, Account>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private long nextAccountId = 1001, nextUploadId = 5001, nextActivityId = 9001;

    public DiaryServer(int port) {
        this.requestedPort = port;
        InputStream in = DiaryServer.class.getResourceAsStream("/server/networks.json");
        if (in == null) {
            throw new IllegalStateException("/server/networks.json is not on the class path");
        }
        try {
            networks = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + requestedPort, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, error("Server error: " + e, 99));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        DiaryServer s = new DiaryServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("Diary server stand-in listening on http://127.0.0.1:" + s.getPort());
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/image/") && path.endsWith(".png")) {
            sendImage(ex, path.substring(7, path.length() - 4));
            return;
        }
        JsonObject reply;
        if (path.equals("/login")) {
            reply = login(p);
        } else if (path.equals("/register")) {
            reply = register(p);
        } else if (path.equals("/resetpassword")) {
            Account a = accountsByEmail.get(lower(p.get("email")));
            reply = a == null ? error("No account exists for that email address.", 4) : success();
            if (a != null) {
                reply.addProperty("flash", "Instructions to reset your password have been sent to " + a.email + ".");
            }
        } else if (path.equals("/switch")) {
            Account a = accountsByPin.get(p.get("pincode"));
            reply = a == null ? error("Unknown pincode.", 5) : moveToNetwork(a, p.get("net"));
        } else if (path.equals("/upload")) {
            reply = upload(p, type, body);
        } else if (path.equals("/activityimport")) {
            reply = activityImport(p);
        } else if (path.equals("/profileview")) {
            Account a = accountsByPin.get(p.get("pincode"));
            reply = a == null ? error("Unknown pincode.", 5) : profile(a);
        } else if (path.equals("/info")) {
            reply = info(p.get("net"));
        } else {
            send(ex, 404, error("No such endpoint: " + path, 404));
            return;
        }
        send(ex, 200, reply);
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject login(Map<String, String> p) {
        if (p.containsKey("pin")) {
            Account a = accountsByPin.get(p.get("pin"));
            return a == null ? error("That sync pin is not valid.", 5) : accountReply(a);
        }
        if (isEmpty(p.get("email")) || isEmpty(p.get("password"))) {
            return error("Please enter your email and password.", 1);
        }
        Account a = accountsByEmail.get(lower(p.get("email")));
        if (a == null || !a.password.equals(p.get("password"))) {
            return error("The email or password is incorrect.", 2);
        }
        return p.containsKey("net") ? moveToNetwork(a, p.get("net")) : accountReply(a);
    }

    private JsonObject register(Map<String, String> p) {
        String email = lower(p.get("email"));
        if (isEmpty(email) || isEmpty(p.get("password")) || isEmpty(p.get("label"))) {
            return error("Please enter an email, a password and a name.", 1);
        }
        if (accountsByEmail.containsKey(email)) {
            return error("An account already exists for that email address.", 3);
        }
        Account a = new Account();
        a.id = nextAccountId++;
        a.email = email;
        a.password = p.get("password");
        a.label = p.get("label");
        a.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        do {
            a.pincode = String.valueOf(100000000000L + (long) (random.nextDouble() * 900000000000L));
        } while (accountsByPin.containsKey(a.pincode));
        accountsByEmail.put(email, a);
        accountsByPin.put(a.pincode, a);
        return accountReply(a);
    }

    private JsonObject moveToNetwork(Account a, String net) {
        if (net == null || !networks.has(net)) {
            return error("Unknown network: " + net, 8);
        }
        a.network = net;
        return accountReply(a);
    }

    private JsonObject accountReply(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("id", a.id);
        d.addProperty("label", a.label);
        d.addProperty("pincode", a.pincode);
        return success(d);
    }

    // ------------------------------------------------------------------ uploads

    private JsonObject upload(Map<String, String> p, String type, byte[] body) {
        Account a = accountsByPin.get(p.get("pincode"));
        if (a == null) {
            return error("Unknown pincode.", 5);
        }
        byte[] file = multipartPart(type, body, "uploadfile");
        if (file == null || file.length == 0) {
            return error("No file was sent in the part \"uploadfile\".", 6);
        }
        Upload u = new Upload();
        u.id = nextUploadId++;
        u.owner = a;
        u.tcx = file;
        uploads.put(String.valueOf(u.id), u);
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        return success(d);
    }

    private JsonObject activityImport(Map<String, String> p) {
        Account a = accountsByPin.get(p.get("pincode"));
        if (a == null) {
            return error("Unknown pincode.", 5);
        }
        Upload u = uploads.get(p.get("id"));
        if (u == null || u.owner != a) {
            return error("Unknown upload id: " + p.get("id"), 6);
        }
        if (u.imported) {
            return error("Upload " + u.id + " was already imported.", 7);
        }
        Activity act;
        try {
            act = readTcx(u.tcx);
        } catch (Exception e) {
            return error("The file is not a readable TCX file: " + e.getMessage(), 7);
        }
        act.id = nextActivityId++;
        a.activities.add(act);
        u.imported = true;
        JsonObject d = new JsonObject();
        d.addProperty("id", act.id);
        d.addProperty("uploadid", u.id);
        d.addProperty("sport", act.sport);
        d.addProperty("starttime", act.start);
        d.addProperty("distance", act.meters);
        d.addProperty("duration", act.seconds);
        return success(d);
    }

    /** Start from Activity/Id (else the first Lap StartTime), totals summed over the laps. */
    private static Activity readTcx(byte[] tcx) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(tcx));
        NodeList acts = doc.getElementsByTagNameNS("*", "Activity");
        if (acts.getLength() == 0) {
            throw new IllegalArgumentException("no Activity element");
        }
        Element actE = (Element) acts.item(0);
        Activity act = new Activity();
        act.sport = actE.getAttribute("Sport");
        NodeList laps = actE.getElementsByTagNameNS("*", "Lap");
        Long start = parseTime(childText(actE, "Id"));
        if (start == null && laps.getLength() > 0) {
            start = parseTime(((Element) laps.item(0)).getAttribute("StartTime"));
        }
        if (start == null) {
            throw new IllegalArgumentException("no start time");
        }
        act.start = start;
        for (int i = 0; i < laps.getLength(); i++) {
            Element lap = (Element) laps.item(i);
            String t = childText(lap, "TotalTimeSeconds");
            String d = childText(lap, "DistanceMeters");
            act.seconds += t == null ? 0 : Double.parseDouble(t);
            act.meters += d == null ? 0 : Double.parseDouble(d);
        }
        return act;
    }

    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    private static Long parseTime(String s) {
        if (isEmpty(s)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SZ", "yyyy-MM-dd'T'HH:mm:ss.SXXX", "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ssXXX"};
        for (String pattern : patterns) {
            ParsePosition pos = new ParsePosition(0);
            Date d = new SimpleDateFormat(pattern, Locale.US).parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d.getTime();
            }
        }
        return null;
    }

    /** The body of the named part of a multipart/form-data request, or null. */
    private static byte[] multipartPart(String type, byte[] body, String name) {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), at + delim.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"" + name + "\"")) {
                byte[] part = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ profile and networks

    private JsonObject profile(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("id", a.id);
        d.addProperty("label", a.label);
        d.addProperty("avatar", "http://127.0.0.1:" + getPort() + "/image/user" + a.id + ".png");
        d.addProperty("created", a.created);
        d.addProperty("description", "");
        d.addProperty("approve", 1);
        d.addProperty("weight", 0);
        String[][] units = {{"unitelevation", "m"}, {"unitfrequency", "bpm"}, {"unitheight", "cm"},
                {"unitlength", "km"}, {"unitmass", "kg"}, {"unitpace", "min/km"}, {"unitpower", "W"},
                {"unitspeed", "km/h"}, {"unittemperature", "C"}, {"unittime", "h:mm:ss"}};
        for (String[] u : units) {
            d.addProperty(u[0], u[1]);
        }
        JsonArray stats = new JsonArray();
        int[] fields = {Calendar.DAY_OF_WEEK, Calendar.DAY_OF_MONTH, Calendar.DAY_OF_YEAR};
        int[] steps = {Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
        String[] ranges = {"week", "month", "year"};
        for (int r = 0; r < ranges.length; r++) {
            Calendar from = Calendar.getInstance();
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);
            from.set(Calendar.MILLISECOND, 0);
            from.set(fields[r], r == 0 ? from.getFirstDayOfWeek() : 1);
            Calendar to = (Calendar) from.clone();
            to.add(steps[r], 1);
            stats.add(statistic(a, ranges[r], from.getTimeInMillis(), to.getTimeInMillis()));
        }
        d.add("activitystatisticlist", stats);
        return success(d);
    }

    private static JsonObject statistic(Account a, String range, long from, long to) {
        long count = 0;
        double meters = 0, seconds = 0;
        for (Activity act : a.activities) {
            if (act.start >= from && act.start < to) {
                count++;
                meters += act.meters;
                seconds += act.seconds;
            }
        }
        double km = meters / 1000.0;
        JsonObject s = new JsonObject();
        s.addProperty("range", range);
        s.addProperty("activitycount", count);
        s.addProperty("activitycountunitlabel", count == 1 ? "activity" : "activities");
        s.addProperty("distance", String.format(Locale.US, "%.2f", km));
        s.addProperty("distanceunitlabel", "km");
        s.addProperty("duration", clock(Math.round(seconds), true));
        s.addProperty("durationunitlabel", "h:mm:ss");
        s.addProperty("speed", String.format(Locale.US, "%.1f", seconds > 0 ? km / (seconds / 3600.0) : 0));
        s.addProperty("speedunitlabel", "km/h");
        s.addProperty("pace", clock(km > 0 ? Math.round(seconds / km) : 0, false));
        s.addProperty("paceunitlabel", "min/km");
        s.addProperty("followcount", 0);
        s.addProperty("followcountunitlabel", "followers");
        s.addProperty("leadercount", 0);
        s.addProperty("leadercountunitlabel", "leaders");
        return s;
    }

    private static String clock(long seconds, boolean withHours) {
        if (withHours) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private JsonObject info(String net) {
        if (net == null || !networks.has(net)) {
            return error("Unknown network: " + net, 8);
        }
        JsonObject n = networks.getAsJsonObject(net);
        JsonObject style = n.getAsJsonObject("style").deepCopy();
        style.addProperty("id", net);
        if (style.has("image2src") && style.get("image2src").getAsString().startsWith("/")) {
            style.addProperty("image2src", "http://127.0.0.1:" + getPort() + style.get("image2src").getAsString());
        }
        JsonObject network = new JsonObject();
        network.addProperty("id", net);
        network.add("label", n.get("label"));
        network.add("google", n.get("google"));
        JsonObject d = new JsonObject();
        d.add("network", network);
        d.add("style", style);
        return success(d);
    }

    /** A generated square PNG (avatars and club images), its colour taken from the name. */
    private static void sendImage(HttpExchange ex, String key) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        sendBytes(ex, 200, "image/png", out.toByteArray());
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject success(JsonElement... data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (data.length > 0) {
            JsonArray arr = new JsonArray();
            for (JsonElement e : data) {
                arr.add(e);
            }
            o.add("data", arr);
        }
        return o;
    }

    private static JsonObject error(String message, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.addProperty("errorcode", code);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        sendBytes(ex, status, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<String, String>();
        if (isEmpty(s)) {
            return m;
        }
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.US);
    }
}
