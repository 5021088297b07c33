/*
 * Stand-in for the app's HTTP server: serves the endpoints the app declares, from the data folder
 * beside it; not the real service; sign-in is a plain stand-in, no real accounts.
 *
 * Run:   java -cp <gson-2.10.1.jar> stubs/server/stubs/server/StubServer.java [port] [dataDir]
 *        (defaults 8080 and stubs/server/data; port 0 = any free port; binds to loopback only)
 * Tests: StubServer s = StubServer.start(0, dataDir); s.port(); s.lastCode(account); s.stop();
 *
 * Every API call is a POST with a JSON object body and answers HTTP 200 with
 * {"errorCode":200,"errorMsg":"","data":...}; a failure answers another errorCode, a plain
 * errorMsg and no data. GET /files/<path> serves <dataDir>/files/<path>, and /files/uploads/<name>
 * the files uploaded since start (kept in a temp folder, deleted by stop()).
 * Users, tokens and codes live in memory only; the catalogue (data.json) is read once at start.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class StubServer {
    private static final Gson GSON = new Gson();
    private static final String[] USER_FIELDS = {"userMobile", "birthday", "nickName", "realName", "userPic",
            "userEmail", "sex", "deviceToken", "invitationCode", "myInvitationCode", "agreementUrl", "deviceId"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path files;
    private final Path uploads;
    private final SecureRandom random = new SecureRandom();

    // catalogue, read once from data.json
    private final JsonArray areas;
    private final List<JsonObject> suits = new ArrayList<>();
    private final Map<String, List<JsonObject>> suitModels = new HashMap<>();
    private final Map<String, JsonObject> models = new HashMap<>();
    private final Map<Integer, JsonObject> firmware = new LinkedHashMap<>();

    // accounts: guarded by "this"
    private final Map<String, String> pendingCodes = new HashMap<>(); // account -> unused code
    private final Map<String, String> lastCodes = new HashMap<>();    // account -> last code issued
    private final Map<String, JsonObject> users = new HashMap<>();    // account -> UserInfo
    private final Map<String, JsonObject> tokens = new HashMap<>();   // token -> UserInfo
    private int nextUserId = 1000001;
    private int nextUploadId = 1;

    /** An answer with an errorCode other than 200. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer(int port, Path dataDir) throws IOException {
        files = dataDir.resolve("files").toAbsolutePath().normalize();
        JsonObject root = JsonParser.parseString(Files.readString(dataDir.resolve("data.json"))).getAsJsonObject();
        areas = root.has("areas") ? root.getAsJsonArray("areas") : new JsonArray();
        for (JsonElement e : root.getAsJsonArray("suits")) loadSuit(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("firmware")) loadFirmware(e.getAsJsonObject());
        uploads = Files.createTempDirectory("stub-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on loopback; port 0 picks a free port. */
    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code issued for this account (used or not), or null. */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    /** Stops serving and deletes the uploaded files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> walk = Files.walk(uploads)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a temp folder left behind is harmless
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stub server on http://localhost:" + server.port() + "/ serving " + data.toAbsolutePath());
    }

    // ---- catalogue ----

    private void loadSuit(JsonObject suit) {
        JsonElement list = suit.remove("models");
        fill(suit, "type", 0, "cacheId", "", "name", "", "pic", "", "banner", "", "logo", "",
                "resourceBundle", "", "comments", "");
        String suitId = suit.get("cacheId").getAsString();
        List<JsonObject> own = new ArrayList<>();
        if (list != null) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject m = loadModel(e.getAsJsonObject(), suitId);
                own.add(m);
                models.put(m.get("cacheId").getAsString(), m);
            }
        }
        suits.add(suit);
        suitModels.put(suitId, own);
    }

    /** Fills the defaults, the child cacheIds (parent id + 2-digit index) and the links the app keys on. */
    private static JsonObject loadModel(JsonObject m, String suitId) {
        String id = m.get("cacheId").getAsString();
        fill(m, "comments", "", "name", "", "pic", "");
        m.addProperty("suitId", suitId);
        int i = 0;
        for (JsonObject step : children(m, "modelStepList")) {
            String n = String.valueOf(++i);
            fill(step, "type", 0, "cacheId", id + String.format("%02d", i), "name", "Step " + n, "pic", "",
                    "comments", "", "programParam", "", "instruct", "", "seq", n, "status", "1");
            step.addProperty("suitId", suitId);
            step.addProperty("modelId", id);
        }
        i = 0;
        for (JsonObject program : children(m, "modelProgramList")) {
            fill(program, "type", 0, "cacheId", id + "p" + (++i), "name", "", "pic", "", "comments", "",
                    "programParam", "");
            program.addProperty("modelId", id);
        }
        i = 0;
        for (JsonObject remote : children(m, "remoteControlList")) {
            String rid = id + "r" + (++i);
            fill(remote, "type", 0, "cacheId", rid, "comments", "", "instruct", "", "name", "", "pic", "");
            remote.addProperty("suitId", suitId);
            remote.addProperty("modelId", id);
            rid = remote.get("cacheId").getAsString();
            int j = 0;
            for (JsonObject item : children(remote, "remoteControlItemList")) {
                fill(item, "type", 0, "cacheId", rid + String.format("%02d", ++j), "comments", "", "instruct", "",
                        "name", "", "pic", "");
                item.addProperty("remoteControlId", rid);
            }
        }
        return m;
    }

    /** An UpdateBean with every field set; "file" (under files/) gives downloadUrl and appSize. */
    private void loadFirmware(JsonObject f) throws IOException {
        int type = f.get("type").getAsInt();
        JsonElement file = f.remove("file");
        if (file != null) {
            String rel = file.getAsString();
            f.addProperty("downloadUrl", "/files/" + rel);
            f.addProperty("appSize", String.valueOf(Files.size(files.resolve(rel))));
        }
        fill(f, "appSize", "0", "appVersion", "1.00", "comments", "", "downloadUrl", "", "exJson", "", "isHot", 0,
                "isSure", 0, "note", "", "packageName", "com.ixtania.syrobot", "versionNum", 100,
                "versionType", String.valueOf(type));
        firmware.put(type, f);
    }

    /** The child list under key, created empty when absent. */
    private static List<JsonObject> children(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonArray()) parent.add(key, new JsonArray());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : parent.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Sets each key/value pair the object lacks (or holds as null). */
    private static void fill(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            String k = (String) pairs[i];
            if (o.has(k) && !o.get(k).isJsonNull()) continue;
            Object v = pairs[i + 1];
            if (v instanceof Number) o.addProperty(k, (Number) v);
            else o.addProperty(k, (String) v);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String method = x.getRequestMethod();
            if (path.startsWith("/files/") && ("GET".equals(method) || "HEAD".equals(method))) {
                serveFile(x, path.substring("/files/".length()));
                return;
            }
            if (!path.startsWith("/api/v1/")) {
                send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(method)) {
                send(x, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = x.getRequestBody().readAllBytes();
            JsonObject reply = new JsonObject();
            try {
                JsonElement data = api(path.substring("/api/v1/".length()), x, body);
                if (data == null) {
                    send(x, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply.addProperty("errorCode", 200);
                reply.addProperty("errorMsg", "");
                reply.add("data", data);
            } catch (Fail f) {
                reply.addProperty("errorCode", f.code);
                reply.addProperty("errorMsg", f.getMessage());
            }
            send(x, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveFile(HttpExchange x, String rel) throws IOException {
        Path base = rel.startsWith("uploads/") ? uploads : files;
        Path p = base.resolve(rel.startsWith("uploads/") ? rel.substring("uploads/".length()) : rel).normalize();
        if (!p.startsWith(base) || !Files.isRegularFile(p)) {
            send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = p.getFileName().toString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? "image/jpeg" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        send(x, 200, type, Files.readAllBytes(p));
    }

    /** The data of a successful call, a Fail for an error answer, or null for an unknown endpoint. */
    private synchronized JsonElement api(String name, HttpExchange x, byte[] raw) throws IOException {
        if (name.equals("file/upload")) return upload(x, raw);
        JsonObject body = parseBody(raw);
        switch (name) {
            case "user/getVerificationCode": return issueCode(text(body, "account"));
            case "user/login": return login(text(body, "loginAccount"), text(body, "loginPassword"));
            case "user/logout": return logout(x, text(body, "userId"));
            case "user/getUserInfo": return view(userOf(x), token(x));
            case "user/updateUserInfo": return updateUser(x, body);
            case "user/getAreas": return areas.deepCopy();
            case "appinfo/getFirmware": return firmware(number(body, "type", null));
            case "appinfo/getAppUpgrade": return firmware(101);
            case "robot/getSuitList": return page(suits, body, false);
            case "robot/getModelList":
                return page(suitModels.getOrDefault(require(body, "id"), List.of()), body, true);
            case "robot/getModelDetail": {
                JsonObject m = models.get(require(body, "id"));
                if (m == null) throw new Fail(404, "model not found");
                return m.deepCopy();
            }
            default: return null;
        }
    }

    private static JsonObject parseBody(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        try {
            return JsonParser.parseString(s).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "request body is not a JSON object");
        }
    }

    /** A parameter as text (numbers too), or null when absent. */
    private static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String require(JsonObject body, String key) {
        String v = text(body, key);
        if (v == null || v.isBlank()) throw new Fail(400, key + " is required");
        return v;
    }

    /** An int parameter sent as a number or a string; fallback when absent (null = required). */
    private static int number(JsonObject body, String key, Integer fallback) {
        String v = text(body, key);
        if (v == null || v.isBlank()) {
            if (fallback == null) throw new Fail(400, key + " is required");
            return fallback;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " is not a number");
        }
    }

    /** One page (pageNo from 1); model list items leave out programs and remote controls. */
    private static JsonArray page(List<JsonObject> all, JsonObject body, boolean modelItems) {
        int no = Math.max(1, number(body, "pageNo", 1));
        int size = Math.max(1, number(body, "pageSize", 10));
        JsonArray out = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
            JsonObject o = all.get(i).deepCopy();
            if (modelItems) {
                o.add("modelProgramList", new JsonArray());
                o.add("remoteControlList", new JsonArray());
            }
            out.add(o);
        }
        return out;
    }

    private JsonObject firmware(int type) {
        JsonObject f = firmware.get(type);
        if (f == null) throw new Fail(404, "no firmware of type " + type);
        return f.deepCopy();
    }

    // ---- accounts ----

    private JsonObject issueCode(String account) {
        if (account == null || account.isBlank()) throw new Fail(400, "account is required");
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(account, code);
        lastCodes.put(account, code);
        System.out.println("code for " + account + ": " + code);
        return new JsonObject();
    }

    private JsonObject login(String account, String code) {
        if (account == null || account.isBlank()) throw new Fail(400, "loginAccount is required");
        if (code == null || !code.equals(pendingCodes.get(account))) throw new Fail(400, "wrong verification code");
        pendingCodes.remove(account);
        JsonObject user = users.computeIfAbsent(account, a -> {
            JsonObject u = new JsonObject();
            u.addProperty("userId", String.valueOf(nextUserId++));
            for (String f : USER_FIELDS) u.addProperty(f, "");
            u.addProperty("userEmail", a);
            u.addProperty("sex", "0");
            return u;
        });
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), user);
        return view(user, token.toString());
    }

    private static String token(HttpExchange x) {
        String t = x.getRequestHeaders().getFirst("token");
        return t == null ? "" : t.trim();
    }

    private JsonObject userOf(HttpExchange x) {
        JsonObject user = tokens.get(token(x));
        if (user == null) throw new Fail(401, "token invalid");
        return user;
    }

    /** A copy of the user carrying the given token. */
    private static JsonObject view(JsonObject user, String token) {
        JsonObject v = user.deepCopy();
        v.addProperty("userToken", token);
        return v;
    }

    private JsonObject updateUser(HttpExchange x, JsonObject body) {
        JsonObject user = userOf(x);
        for (String f : new String[]{"birthday", "nickName", "sex", "userPic"}) {
            String v = text(body, f);
            if (v != null) user.addProperty(f, v);
        }
        return view(user, token(x));
    }

    /** Ends every token of that user (default: the caller's); an unknown user has none to end. */
    private JsonObject logout(HttpExchange x, String userId) {
        if (userId == null) userId = userOf(x).get("userId").getAsString();
        JsonObject found = null;
        for (var it = tokens.entrySet().iterator(); it.hasNext(); ) {
            JsonObject u = it.next().getValue();
            if (u.get("userId").getAsString().equals(userId)) {
                found = u;
                it.remove();
            }
        }
        for (JsonObject u : users.values()) {
            if (u.get("userId").getAsString().equals(userId)) found = u;
        }
        return found == null ? new JsonObject() : view(found, "");
    }

    // ---- upload ----

    private JsonObject upload(HttpExchange x, byte[] raw) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type == null || !type.toLowerCase().startsWith("multipart/") || !b.find()) {
            throw new Fail(400, "multipart body expected");
        }
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        String fileName = null;
        String partType = null;
        byte[] data = null;
        for (int at = indexOf(raw, delim, 0); at >= 0; ) {
            int start = at + delim.length + 2;                  // past the delimiter and its CRLF
            int next = indexOf(raw, delim, start);
            int headEnd = indexOf(raw, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher fn = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"").matcher(head);
            Matcher nm = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(head);
            boolean isFile = fn.find();
            // the first part with a file name, preferring the one named "file"
            if (isFile && (data == null || (nm.find() && nm.group(1).equals("file")))) {
                fileName = fn.group(1);
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                partType = ct.find() ? ct.group(1) : "application/octet-stream";
                data = Arrays.copyOfRange(raw, headEnd + blank.length, next - 2); // minus CRLF before delimiter
            }
            at = next;
        }
        if (data == null) throw new Fail(400, "no file part");
        String id = String.valueOf(nextUploadId++);
        String safe = Path.of(fileName.isBlank() ? "file" : fileName).getFileName().toString()
                .replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = id + "_" + safe;
        Files.write(uploads.resolve(stored), data);
        JsonObject user = tokens.get(token(x));
        String host = x.getRequestHeaders().getFirst("Host");
        String url = "/files/uploads/" + stored;
        JsonObject bean = new JsonObject();
        bean.addProperty("completeUrl", "http://" + (host != null ? host : "localhost:" + port()) + url);
        bean.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bean.addProperty("fileName", fileName);
        bean.addProperty("fileSize", data.length);
        bean.addProperty("fileType", partType);
        bean.addProperty("id", id);
        bean.addProperty("url", url);
        bean.addProperty("userId", user == null ? "" : user.get("userId").getAsString());
        return bean;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
