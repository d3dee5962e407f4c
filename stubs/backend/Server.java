// Stands in for the class-brand backend (https, /eccShow/eclasscard/...), which can't be had here.
// Written from the app's callers: BaseHttpTask's OA form posts (one field remoteParam, encoded like
// RemoteCallUtils: hex MD5 of MD5(text) + text, then gzip + Base64) with replies encoded the same
// way, HttpPostUtil's multipart uploads, FloatingView's and DownLoadDocTask's GETs and the page.
// Devices, schedules, face groups, logs and uploads live in memory, seeded from data.properties.
// The files a test names in `chunked` go out without a length (chunked), as a server may send them.
// Run from the project root, after stubs/backend/setup.sh: java stubs/backend/Server.java [files dir]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    static final String BASE = "/eccShow/eclasscard/";
    static final String APP_PATH = "app/download/", FACE_PATH = "face/image/";

    static class Device {
        String cardId, deviceNumber, unitIdentify, factoryType, wpversion, onlineType, className;
        String schedule = "", face, faces = "";
        boolean cleanAll;
        long lastSync;
    }

    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final List<String> schools = new ArrayList<>();
    static final List<String> logs = new ArrayList<>();
    static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    static final List<String> chunked = new ArrayList<>();
    static final Properties data = new Properties();
    static File files;

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/backend/files"));
        System.out.println("backend replacement on https://127.0.0.1:443, files from " + files);
    }

    /** Loads the seed, then serves on 127.0.0.1:443 with target/backend/keystore.p12. */
    public static synchronized void start(File filesDir) throws Exception {
        files = filesDir;
        files.mkdirs();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/backend/data.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        for (String s : data.getProperty("schools", "").split(",")) schools.add(s.trim());
        for (String key : data.stringPropertyNames()) {
            if (!key.startsWith("device.")) continue;
            String[] f = data.getProperty(key).split(",", 6);
            Device d = new Device();
            d.cardId = key.substring(7);
            d.deviceNumber = f[0]; d.unitIdentify = f[1]; d.factoryType = f[2];
            d.wpversion = f[3]; d.onlineType = f[4]; d.className = f[5];
            d.schedule = data.getProperty("schedule." + d.cardId, "");
            d.face = data.getProperty("face." + d.cardId);
            d.faces = data.getProperty("faces." + d.cardId, "");
            d.cleanAll = Boolean.parseBoolean(data.getProperty("cleanAll." + d.cardId));
            devices.put(d.cardId, d);
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend/keystore.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", Server::handle);
        server.start();
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!path.startsWith(BASE)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = path.substring(BASE.length());
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith(APP_PATH) || path.startsWith(FACE_PATH)) {
                File f = new File(files, new File(path).getName());
                if (f.isFile() && chunked.contains(f.getName())) {
                    ex.sendResponseHeaders(200, 0);
                    ex.getResponseBody().write(Files.readAllBytes(f.toPath()));
                } else if (f.isFile()) send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("showIndex")) {
                showIndex(ex, query);
            } else if (path.equals("face/pictures/url")) {
                String group = facePictures(query.getOrDefault("cardId", ""));
                if (group == null) send(ex, 404, "text/plain", "no such card".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json", group.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("upload/clientlog")) {
                send(ex, 200, "application/json", upload(ex.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
                boolean oa = p.containsKey("remoteParam");
                if (oa) p = params(decode(p.get("remoteParam")));
                String reply = call(path, p);
                if (reply == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "text/plain", (oa ? encode(reply) : reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** What sendlog has kept so far ("sendlog cardId [type] remark"), for a test that runs the replacement in its JVM. */
    public static synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** The OA form calls; null for an unknown path. */
    static synchronized String call(String path, Map<String, String> p) {
        String cardId = p.getOrDefault("cardId", "");
        Device d = devices.get(cardId);
        switch (path) {
            case "saveParam": {
                String number = p.get("deviceNumber"), unit = p.get("unitIdentify");
                if (number == null || unit == null) return refuse("设备号和学校标识不能为空");
                if (!schools.contains(unit)) return refuse("学校标识不存在: " + unit);
                d = find(number, unit);
                if (d == null) {
                    d = new Device();
                    d.cardId = String.valueOf(1001 + devices.size());
                    while (devices.containsKey(d.cardId)) d.cardId = String.valueOf(Integer.parseInt(d.cardId) + 1);
                    d.deviceNumber = number; d.unitIdentify = unit; d.onlineType = "2"; d.className = number;
                    devices.put(d.cardId, d);
                }
                d.factoryType = p.getOrDefault("factoryType", d.factoryType);
                d.wpversion = p.getOrDefault("wpversion", d.wpversion);
                System.out.println("saveParam: " + number + "@" + unit + " -> cardId " + d.cardId);
                return ok("{\"id\":" + q(d.cardId) + "}");
            }
            case "getCardId": {
                Device found = find(p.get("deviceNumber"), p.get("unitIdentify"));
                if (found == null) return refuse("设备未注册");
                return ok("{\"id\":" + q(found.cardId) + "}");
            }
            case "app/versiondg": {
                String apk = data.getProperty("app.apk", "");
                return ok("{\"version\":" + data.getProperty("app.version", "0") + ",\"versionShow\":" + q(data.getProperty("app.versionShow", ""))
                        + ",\"content\":" + q(data.getProperty("app.content", "")) + ",\"downloadUrl\":" + q("https://update.example" + BASE + APP_PATH + apk) + "}");
            }
        }
        if (d == null) {
            if (!path.matches("getFactoryType|sendCardVersion|openClose/time|openClose/sendlog|getpdd|face/threshold")) return null;
            return refuse(cardId.isEmpty() ? "cardId不能为空" : "设备不存在: " + cardId);
        }
        switch (path) {
            case "getFactoryType":
                return ok("{\"factoryType\":" + q(d.factoryType) + "}");
            case "sendCardVersion":
                // A board reports its version from a fresh start: that ends a pending restart.
                if (p.containsKey("wpvistion")) {
                    d.wpversion = p.get("wpvistion");
                    d.onlineType = "2";
                }
                return ok("{\"wpversion\":" + q(d.wpversion) + ",\"onlineType\":" + q(d.onlineType) + "}");
            case "openClose/time": {
                // The days in Calendar order, Sunday first, as the app counts them, whatever the data file's order.
                List<String> week = List.of("SUN", "MON", "TUES", "WED", "THUR", "FRI", "SAT"), days = new ArrayList<>(List.of(d.schedule.split(";")));
                days.sort(Comparator.comparingInt(day -> week.indexOf(day.trim().split("-")[0])));
                StringBuilder sb = new StringBuilder("[");
                for (String day : days) {
                    String[] t = day.trim().split("[-:]");
                    if (t.length != 5) continue;
                    if (sb.length() > 1) sb.append(',');
                    sb.append("{\"code\":").append(q(t[0])).append(",\"openTime\":{\"hour\":").append(Integer.parseInt(t[1]))
                            .append(",\"minus\":").append(Integer.parseInt(t[2])).append("},\"closeTime\":{\"hour\":")
                            .append(Integer.parseInt(t[3])).append(",\"minus\":").append(Integer.parseInt(t[4])).append("}}");
                }
                System.out.println("openClose/time: " + cardId + " at " + p.get("nowCardTime"));
                return ok(sb.append(']').toString());
            }
            case "openClose/sendlog": {
                String remark = p.get("timeRemark"), type = p.getOrDefault("type", p.get("logType"));
                if (remark == null) return ok("{\"msg\":\"error0\"}");
                if (type == null) return ok("{\"msg\":\"error1\"}");
                String entry = "sendlog " + cardId + " [" + type + "] " + remark;
                logs.add(entry);
                System.out.println(entry);
                return ok("{\"msg\":\"success\"}");
            }
            case "getpdd":
                if (d.face == null) return refuse("未开启人脸识别");
                return ok("{}");
            case "face/threshold": {
                if (d.face == null) return refuse("未开启人脸识别");
                String[] t = d.face.split(",");
                return ok("{\"control\":" + Float.parseFloat(t[0]) + ",\"distinguish\":" + Float.parseFloat(t[1]) + "}");
            }
        }
        return null;
    }

    static Device find(String number, String unit) {
        for (Device d : devices.values()) {
            if (d.deviceNumber.equals(number) && d.unitIdentify.equals(unit)) return d;
        }
        return null;
    }

    static String ok(String json) {
        return "{\"result_status\":\"1\",\"result_str\":\"\",\"result_json\":" + json + "}";
    }

    static String refuse(String why) {
        return "{\"result_status\":\"0\",\"result_str\":" + q(why) + "}";
    }

    /** The card's face group (null for an unknown card); a face whose image changed since the card's last sync is marked updated; isCleanAll when the seed says the card's library is to be rebuilt. */
    static synchronized String facePictures(String cardId) {
        Device d = devices.get(cardId);
        if (d == null) return null;
        StringBuilder sb = new StringBuilder("{\"groupId\":").append(q(cardId)).append(",\"isCleanAll\":").append(d.cleanAll).append(",\"currentFaceInfos\":[");
        long now = System.currentTimeMillis();
        if (d.face != null) {
            boolean first = true;
            for (String face : d.faces.split(";")) {
                String[] f = face.split(":");
                if (f.length != 3) continue;
                File image = new File(files, f[2]);
                if (!first) sb.append(',');
                first = false;
                sb.append("{\"faceId\":").append(q(f[0])).append(",\"faceName\":").append(q(f[1]))
                        .append(",\"faceUrl\":").append(q(BASE + FACE_PATH + f[2]))
                        .append(",\"isUpdate\":").append(d.lastSync > 0 && image.lastModified() > d.lastSync).append('}');
            }
            d.lastSync = now;
        }
        return sb.append("],\"failedFaceInfos\":[],\"lastLowerTime\":").append(now).append('}').toString();
    }

    static void showIndex(HttpExchange ex, Map<String, String> query) throws Exception {
        Device d = devices.get(query.getOrDefault("cardId", ""));
        String page = d == null
                ? "<html><body><h1>设备不存在</h1></body></html>"
                : "<html><head><meta charset=\"utf-8\"><title>" + d.className + "</title></head><body class=\"view-"
                + query.getOrDefault("view", "") + "\"><h1>" + d.className + "</h1><p>" + d.deviceNumber + "</p></body></html>";
        send(ex, d == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** multipart/form-data: text fields cardId, filename, fileType and one file part. */
    static synchronized String upload(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return "{\"success\":false,\"message\":\"not multipart\"}";
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] content = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attribute(head, "name"), file = attribute(head, "filename");
            if (name == null) continue;
            if (file != null) {
                fileName = file;
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String cardId = fields.getOrDefault("cardId", "");
        if (!devices.containsKey(cardId)) return "{\"success\":false,\"message\":" + q("设备不存在: " + cardId) + "}";
        if (content == null) return "{\"success\":false,\"message\":\"no file\"}";
        String name = cardId + "/" + fields.getOrDefault("filename", fileName);
        uploads.put(name, content);
        System.out.println("upload " + name + " (fileType " + fields.getOrDefault("fileType", "1") + ", " + content.length + " bytes)");
        String text = new String(content, StandardCharsets.UTF_8);
        System.out.println(text.length() > 2000 ? text.substring(0, 2000) + "..." : text);
        return "{\"success\":true}";
    }

    static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    // RemoteCallUtils: a 32-digit digest, then the text gzipped and in Base64.
    static String encode(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return md5(md5(text) + text) + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static String decode(String s) throws Exception {
        byte[] zipped = Base64.getMimeDecoder().decode(s.substring(32));
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return new String(gz.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The fields of {"params":{...}}: a flat object of strings (other values kept as their text). */
    static Map<String, String> params(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        int at = json.indexOf("\"params\"");
        at = json.indexOf('{', at < 0 ? 0 : at) + 1;
        while (at > 0 && at < json.length()) {
            at = skip(json, at);
            if (json.charAt(at) == '}') break;
            if (json.charAt(at) == ',') {
                at++;
                continue;
            }
            int[] end = new int[1];
            String key = string(json, at, end);
            at = skip(json, end[0]) + 1;
            at = skip(json, at);
            String value;
            if (json.charAt(at) == '"') {
                value = string(json, at, end);
                at = end[0];
            } else {
                int stop = at;
                while (",}".indexOf(json.charAt(stop)) < 0) stop++;
                value = json.substring(at, stop).trim();
                at = stop;
                if (value.equals("null")) continue;
            }
            map.put(key, value);
        }
        return map;
    }

    static int skip(String s, int at) {
        while (Character.isWhitespace(s.charAt(at))) at++;
        return at;
    }

    static String string(String s, int at, int[] end) {
        StringBuilder sb = new StringBuilder();
        for (int i = at + 1; ; i++) {
            char c = s.charAt(i);
            if (c == '"') {
                end[0] = i + 1;
                return sb.toString();
            }
            if (c == '\\') {
                c = s.charAt(++i);
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
    }

    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
