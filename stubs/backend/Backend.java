package backend;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Replacement backend: stands in for the maker's servers, which cannot be had. One HTTP server on a
 * loopback port; each route parses what the SDK sends, keeps it, and answers from what it keeps.
 * Tests and the example host start it and point the SDK's settings at it.
 *
 * Routes: /events and /events/adv (the event collector; GET lists the stored events);
 * /push/broadcast/binddevice (push token binding; GET lists the bindings); /files/NAME (the files
 * of the folder the backend is given, with ETag and byte ranges); /crash (the crash collector; GET lists the reports);
 * /cloud/sync (cloud configuration, from the folder's cloud/APP_ID/ files); /update (the newest
 * release in the folder's releases/ for a package); /privacy/records (consent records).
 */
public class Backend {

    public final HttpServer server;

    /** Every event the collector accepted, with "collector" set to "product" or "adv". */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    /** Every push token binding accepted. */
    public final List<JSONObject> bindings = new CopyOnWriteArrayList<>();

    /** Every crash report accepted, with its decoded log. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    /** Every cloud sync request read: app_id, client_id, package and the versions it had. */
    public final List<JSONObject> syncs = new CopyOnWriteArrayList<>();

    /** Every consent record frame read: the app it names and the payload it carried. */
    public final List<JSONObject> privacyFrames = new CopyOnWriteArrayList<>();

    /** Every update check: its query parameters. */
    public final List<JSONObject> updateChecks = new CopyOnWriteArrayList<>();

    /** Every range of a file served, as "NAME START-END". */
    public final List<String> rangeRequests = new CopyOnWriteArrayList<>();

    /** The folder whose files /files/ serves. */
    public final File files;

    public Backend(int port, File files) throws IOException {
        this.files = files;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/events", exchange -> handle(exchange, this::events));
        server.createContext("/push/broadcast/binddevice", exchange -> handle(exchange, this::bind));
        server.createContext("/files/", exchange -> handle(exchange, this::files));
        server.createContext("/crash", exchange -> handle(exchange, this::crash));
        server.createContext("/cloud/sync", exchange -> handle(exchange, this::cloudSync));
        server.createContext("/update", exchange -> handle(exchange, this::update));
        server.createContext("/privacy/records", exchange -> handle(exchange, this::privacyRecords));
        server.start();
    }

    /** A backend on a free port, serving the files of a new temporary folder. */
    public static Backend start() throws IOException {
        return new Backend(0, Files.createTempDirectory("backend").toFile());
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // ---- the event collector

    private void events(HttpExchange exchange) throws Exception {
        if ("GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, new JSONObject().put("events", new JSONArray(events)).toString());
            return;
        }
        JSONObject event;
        try {
            event = new JSONObject(new String(readBody(exchange), "UTF-8"));
        } catch (Exception e) {
            answerCode(exchange, 1, "malformed event");
            return;
        }
        if (!event.has("event_id") || !event.has("logger") || !(event.opt("params") instanceof JSONObject)) {
            answerCode(exchange, 2, "event_id, logger and params are required");
            return;
        }
        event.put("collector", exchange.getRequestURI().getPath().endsWith("/adv") ? "adv" : "product");
        events.add(event);
        answerCode(exchange, 0, "ok");
    }

    // ---- push token binding

    private void bind(HttpExchange exchange) throws Exception {
        if ("GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, new JSONObject().put("bindings", new JSONArray(bindings)).toString());
            return;
        }
        JSONObject binding;
        try {
            binding = new JSONObject(new String(readBody(exchange), "UTF-8"));
        } catch (Exception e) {
            answerCode(exchange, 1, "malformed binding");
            return;
        }
        for (String key : new String[]{"registrationId", "appId", "sp", "platform"}) {
            if (binding.optString(key).isEmpty()) {
                answerCode(exchange, 2, key + " is required");
                return;
            }
        }
        binding.put("user_agent", exchange.getRequestHeaders().getFirst("User-Agent"));
        binding.put("x_version", exchange.getRequestHeaders().getFirst("X-version"));
        bindings.add(binding);
        answerCode(exchange, 0, "bound");
    }

    // ---- the crash collector: POST URL?p=B64(query) with the body B64(log)@B64(userdata), where
    // B64 is URL-safe base64 without padding and the query names the product, device and type

    private void crash(HttpExchange exchange) throws Exception {
        if ("GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, new JSONObject().put("reports", new JSONArray(reports)).toString());
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        JSONObject report = new JSONObject();
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery == null || !rawQuery.startsWith("p=")) {
                throw new IllegalArgumentException("p is required");
            }
            String query = new String(Base64.getUrlDecoder().decode(rawQuery.substring(2)), "UTF-8");
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    report.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            for (String key : new String[]{"sp", "o", "i", "v", "c", "t", "n"}) {
                if (!report.has(key)) {
                    throw new IllegalArgumentException(key + " is required");
                }
            }
            if (!"android".equals(report.getString("o"))) {
                throw new IllegalArgumentException("o must be android");
            }
            Long.parseLong(report.getString("t"));
            for (String type : new String[]{"java", "native", "silent"}) {
                if (md5(report.getString("sp") + "_" + type + "_mobile").equals(report.getString("n"))) {
                    report.put("type", type);
                }
            }
            if (!report.has("type")) {
                throw new IllegalArgumentException("n names no type");
            }
            String body = new String(readBody(exchange), "UTF-8");
            int at = body.indexOf('@');
            if (at < 0 || body.indexOf('@', at + 1) >= 0) {
                throw new IllegalArgumentException("the body is log@userdata");
            }
            report.put("log", new String(Base64.getUrlDecoder().decode(body.substring(0, at)), "UTF-8"));
            report.put("userdata", new String(Base64.getUrlDecoder().decode(body.substring(at + 1)), "UTF-8"));
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, String.valueOf(e.getMessage()));
            return;
        }
        report.put("user_agent", exchange.getRequestHeaders().getFirst("User-Agent"));
        report.put("id", reports.size() + 1);
        reports.add(report);
        answer(exchange, 200, new JSONObject().put("id", report.getInt("id")).toString());
    }

    public static String md5(String text) throws Exception {
        return md5(text.getBytes("UTF-8"));
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    // ---- cloud configuration. The request frame: int 8216, type 6, a zero byte, then length, CRC
    // and data (XOR 0x65); its payload is a FlatBuffers table (slot 1 app_id, 2 client_id,
    // 3 package, 6 known: [{0 key, 1 value}] file versions). The answer frame (type 6) holds a
    // table {1 count:int, 3 flag:ubyte = 1, 4 {0 server_time:long, 1 files:[{0 key, 1 version:long,
    // 2 content:[ubyte], 3 attrs:[{0 key, 1 value}]}]}} with the files whose version differs.
    // A file's attributes come from NAME.properties beside it; its version is the CRC32 of both.

    private void cloudSync(HttpExchange exchange) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readBody(exchange)));
        byte[] payload = null;
        try {
            if (in.readInt() == 8216 && in.readByte() == 6 && in.readByte() == 0) {
                payload = readFrameData(in, (byte) 0x65);
            }
        } catch (IOException e) {
            payload = null;
        }
        if (payload == null) {
            answer(exchange, 400, "bad frame");
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        Fields request = new Fields().at(buffer.getInt(0), buffer);
        String appId = request.string(1);
        JSONObject known = new JSONObject();
        for (int j = 0; j < request.length(6); j++) {
            Fields entry = request.element(6, j);
            known.put(entry.string(0), entry.string(1));
        }
        syncs.add(new JSONObject().put("app_id", appId).put("client_id", request.string(2))
                .put("package", request.string(3)).put("known", known));

        FlatBufferBuilder b = new FlatBufferBuilder();
        List<Integer> entries = new ArrayList<>();
        File[] folder = new File(files, "cloud/" + appId).listFiles();
        for (File file : folder == null ? new File[0] : folder) {
            if (!file.isFile() || file.getName().endsWith(".properties")) {
                continue;
            }
            byte[] content = Files.readAllBytes(file.toPath());
            File attributesFile = new File(file.getPath() + ".properties");
            byte[] attributes = attributesFile.isFile() ? Files.readAllBytes(attributesFile.toPath()) : new byte[0];
            CRC32 crc = new CRC32();
            crc.update(content);
            crc.update(attributes);
            if (String.valueOf(crc.getValue()).equals(known.optString(file.getName(), null))) {
                continue;
            }
            Properties properties = new Properties();
            properties.load(new ByteArrayInputStream(attributes));
            int[] pairs = new int[properties.size()];
            int i = 0;
            for (String name : properties.stringPropertyNames()) {
                int key = b.createString(name);
                int value = b.createString(properties.getProperty(name));
                b.startTable(2);
                b.addOffset(0, key, 0);
                b.addOffset(1, value, 0);
                pairs[i++] = b.endTable();
            }
            int attrs = b.createVectorOfTables(pairs);
            int key = b.createString(file.getName());
            int data = b.createByteVector(content);
            b.startTable(4);
            b.addOffset(0, key, 0);
            b.addLong(1, crc.getValue(), 0);
            b.addOffset(2, data, 0);
            b.addOffset(3, attrs, 0);
            entries.add(b.endTable());
        }
        int[] offsets = new int[entries.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = entries.get(i);
        }
        int fileVector = b.createVectorOfTables(offsets);
        b.startTable(2);
        b.addLong(0, System.currentTimeMillis(), 0);
        b.addOffset(1, fileVector, 0);
        int list = b.endTable();
        b.startTable(5);
        b.addInt(1, offsets.length, 0);
        b.addByte(3, (byte) 1, 0);
        b.addOffset(4, list, 0);
        b.finish(b.endTable());
        answer(exchange, 200, "application/octet-stream", frame((byte) 6, (byte) 0x65, b.sizedByteArray()));
    }

    /** Reads a FlatBuffers table's fields by slot. */
    public static class Fields extends Table {

        public Fields at(int position, ByteBuffer buffer) {
            __reset(position, buffer);
            return this;
        }

        public String string(int slot) {
            int o = __offset(4 + 2 * slot);
            return o != 0 ? __string(o + bb_pos) : null;
        }

        public int length(int slot) {
            int o = __offset(4 + 2 * slot);
            return o != 0 ? __vector_len(o) : 0;
        }

        public Fields element(int slot, int j) {
            int position = __vector(__offset(4 + 2 * slot)) + j * 4;
            return new Fields().at(position + bb.getInt(position), bb);
        }
    }

    // ---- consent records. The request frame: type 5, length, CRC32 of the data, CRC32 of the
    // app's package (which X-Package names), the app's version code, then the data (XOR 0x05). Its
    // payload is JSON; the answer (type 5) lists under "results" the records it holds.

    private void privacyRecords(HttpExchange exchange) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readBody(exchange)));
        String pkg = exchange.getRequestHeaders().getFirst("X-Package");
        JSONObject frame = new JSONObject();
        try {
            if (in.readByte() != 5) {
                throw new IOException("not a record frame");
            }
            int length = in.readInt();
            int crc = in.readInt();
            int packageCrc = in.readInt();
            frame.put("package", pkg).put("version_code", in.readInt());
            CRC32 expected = new CRC32();
            expected.update(String.valueOf(pkg).getBytes("UTF-8"));
            if ((int) expected.getValue() != packageCrc) {
                throw new IOException("the frame names another app");
            }
            byte[] data = new byte[length];
            in.readFully(data);
            CRC32 actual = new CRC32();
            actual.update(data);
            if ((int) actual.getValue() != crc) {
                throw new IOException("bad CRC");
            }
            frame.put("payload", new JSONObject(new String(inflateXor(data, (byte) 5), "UTF-8")));
        } catch (Exception e) {
            answer(exchange, 400, String.valueOf(e.getMessage()));
            return;
        }
        privacyFrames.add(frame);
        JSONArray results = frame.getJSONObject("payload").optJSONArray("results");
        byte[] answer = new JSONObject().put("results", results == null ? new JSONArray() : results).toString().getBytes("UTF-8");
        answer(exchange, 200, "application/octet-stream", frame((byte) 5, (byte) 5, answer));
    }

    // ---- app updates: GET /update?pkg=PACKAGE&vc=VERSION_CODE answers the newest release file
    // releases/PACKAGE_CODE_NAME.apk newer than the caller's version (version, MD5, size, download
    // URL, texts from an optional FILE.properties), or {} when there is none.

    private void update(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String pkg = query.get("pkg");
        int current;
        try {
            current = Integer.parseInt(query.get("vc"));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "pkg and vc are required");
            return;
        }
        updateChecks.add(new JSONObject(query));
        File newest = null;
        int newestCode = current;
        String newestName = null;
        File[] releases = new File(files, "releases").listFiles();
        for (File file : releases == null ? new File[0] : releases) {
            Matcher matcher = Pattern.compile(Pattern.quote(String.valueOf(pkg)) + "_(\\d+)_(.+)\\.apk").matcher(file.getName());
            if (matcher.matches() && Integer.parseInt(matcher.group(1)) > newestCode) {
                newest = file;
                newestCode = Integer.parseInt(matcher.group(1));
                newestName = matcher.group(2);
            }
        }
        JSONObject info = new JSONObject();
        if (newest != null) {
            byte[] data = Files.readAllBytes(newest.toPath());
            Properties texts = new Properties();
            File textsFile = new File(newest.getPath() + ".properties");
            if (textsFile.isFile()) {
                try (InputStream in = new FileInputStream(textsFile)) {
                    texts.load(in);
                }
            }
            info.put("packageName", pkg).put("versionCode", newestCode).put("versionName", newestName)
                    .put("downloadUrl", url("/files/releases/" + newest.getName())).put("md5", md5(data)).put("fileSize", data.length)
                    .put("flags", Integer.parseInt(texts.getProperty("flags", "1")))
                    .put("title", texts.getProperty("title", "Version " + newestName))
                    .put("description", texts.getProperty("description", ""));
            for (String name : texts.stringPropertyNames()) {
                if (!info.has(name)) {
                    info.put(name, texts.getProperty(name));
                }
            }
        }
        answer(exchange, 200, info.toString());
    }

    // ---- files

    private void files(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(files, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            answer(exchange, 404, "no such file");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        CRC32 crc = new CRC32();
        crc.update(data);
        exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(crc.getValue()) + "\"");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            answer(exchange, 200, contentType(name), data);
            return;
        }
        Matcher matcher = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        long start = matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
        long end = matcher.matches() && !matcher.group(2).isEmpty() ? Math.min(Long.parseLong(matcher.group(2)), data.length - 1) : data.length - 1;
        if (start < 0 || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            answer(exchange, 416, "");
            return;
        }
        rangeRequests.add(name + " " + start + "-" + end);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        answer(exchange, 206, contentType(name), Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    public static String contentType(String name) {
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (name.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (name.endsWith(".ts")) {
            return "video/mp2t";
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    // ---- packed frames: a type byte, the data's length and CRC32 (big-endian ints), the data;
    // the data is a raw deflate of the payload with every byte XORed with a key

    public static byte[] frame(byte type, byte key, byte[] payload) throws IOException {
        byte[] data = deflateXor(payload, key);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeByte(type);
        dataOut.writeInt(data.length);
        dataOut.writeInt((int) crc.getValue());
        dataOut.write(data);
        return out.toByteArray();
    }

    public static byte[] deflateXor(byte[] payload, byte key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(9, true);
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(out, deflater)) {
            deflate.write(payload);
        }
        deflater.end();
        byte[] data = out.toByteArray();
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key;
        }
        return data;
    }

    public static byte[] inflateXor(byte[] data, byte key) throws IOException {
        byte[] plain = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            plain[i] = (byte) (data[i] ^ key);
        }
        return readAll(new InflaterInputStream(new ByteArrayInputStream(plain), new Inflater(true)));
    }

    /**
     * Reads a frame after its header: checks the length and CRC and returns the payload, or null
     * when they do not match.
     */
    public static byte[] readFrameData(DataInputStream in, byte key) throws IOException {
        int length = in.readInt();
        int crc = in.readInt();
        if (length < 0 || length > 16 * 1024 * 1024) {
            return null;
        }
        byte[] data = new byte[length];
        in.readFully(data);
        CRC32 actual = new CRC32();
        actual.update(data);
        return (int) actual.getValue() == crc ? inflateXor(data, key) : null;
    }

    // ---- shared helpers

    public interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static void handle(HttpExchange exchange, Route route) throws IOException {
        try {
            route.handle(exchange);
        } catch (Exception e) {
            try {
                answer(exchange, 500, String.valueOf(e));
            } catch (IOException answered) {
                // the answer was already under way, or the client has gone
            }
        } finally {
            exchange.close();
        }
    }

    /** The request body, un-gzipped when the client says it is gzipped. */
    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(new ByteArrayInputStream(readAll(in)));
        }
        return readAll(in);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The plain JSON answer the SDK's JSON requests read: error_code 0 means accepted. */
    public static void answerCode(HttpExchange exchange, int code, String message) throws Exception {
        answer(exchange, 200, new JSONObject().put("error_code", code).put("error_msg", message).toString());
    }

    public static void answer(HttpExchange exchange, int status, String text) throws IOException {
        answer(exchange, status, "application/json; charset=utf-8", text.getBytes("UTF-8"));
    }

    public static void answer(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
