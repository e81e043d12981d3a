/*
 * Stand-in for the app's backend server, which can't be had. It serves the app's HTTP API
 * (POST /app/..., GET /app/download, GET /pages/...) from backend-data.json, for the app run
 * under Robolectric and for tests. SMS codes are printed on the console instead of being sent.
 *
 * In-process: BackendServer.start(port). Standalone: main [port] (else -Dbackend.port, else 18089).
 * Data file: -Dbackend.data, default stubs/stub/server/backend-data.json (relative to the working dir).
 */
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    /** AES/ECB/PKCS5Padding key shared with the app (16 UTF-8 bytes). */
    private static final String AES_KEY = "XingChengKa2020!";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String ERR_UUID = "登录信息已失效,请重新登录";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");
    private static final Map<String, String> PAGES = Map.of(
            "/pages/service.html", "服务协议", "/pages/privacy.html", "隐私政策",
            "/pages/guide.html", "行程指南", "/pages/color_rule.html", "色卡规则");
    private static final Map<Integer, BackendServer> RUNNING = new ConcurrentHashMap<>();

    private final int port;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject version;
    private final Map<String, JsonArray> cities = new HashMap<>();    // phone -> cities (read-only)
    private final Map<String, String> contacts = new HashMap<>();     // phone -> contact period (read-only)
    private final Set<String> diagnosed = new HashSet<>();            // read-only
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();       // phone -> last SMS code
    private final Map<String, String> uuidByPhone = new ConcurrentHashMap<>();
    private final Map<String, String> phoneByUuid = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> uploads = new ConcurrentHashMap<>(); // uuid -> items
    private final List<String> sharedKeys = new CopyOnWriteArrayList<>();          // key JSON texts

    public static synchronized BackendServer start(int port) {
        return RUNNING.computeIfAbsent(port, BackendServer::new);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18089);
        start(port);
        System.out.println("[backend] listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private BackendServer(int port) {
        this.port = port;
        try {
            Path file = Path.of(System.getProperty("backend.data", "stubs/stub/server/backend-data.json"));
            JsonObject data = JsonParser.parseString(Files.readString(file, UTF_8)).getAsJsonObject();
            version = data.getAsJsonObject("version");
            for (JsonElement e : data.getAsJsonArray("phones")) {
                cities.put(str(e.getAsJsonObject(), "phone"), e.getAsJsonObject().getAsJsonArray("cities"));
            }
            for (JsonElement e : data.getAsJsonArray("contacts")) {
                contacts.put(str(e.getAsJsonObject(), "phone"), str(e.getAsJsonObject(), "period"));
            }
            data.getAsJsonArray("diagnosed").forEach(e -> diagnosed.add(e.getAsString()));
            data.getAsJsonArray("keys").forEach(e -> sharedKeys.add(e.toString()));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** The SMS code last issued for the phone, or null (for tests). */
    public String smsCode(String phone) {
        return codes.get(phone);
    }

    public void stop() {
        RUNNING.remove(port, this);
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), route = ex.getRequestMethod() + " " + path;
            if (route.equals("GET /app/download")) {
                send(ex, 200, "application/zip", zipKeys());
            } else if (route.startsWith("GET ") && PAGES.containsKey(path)) {
                String title = PAGES.get(path);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + title + "</title></head><body><h1>" + title + "</h1><p>" + title
                        + "(测试服务器页面)。</p></body></html>").getBytes(UTF_8));
            } else {
                JsonObject out = answer(ex, route);
                send(ex, out == null ? 404 : 200, JSON,
                        (out == null ? fail("未找到: " + route) : out).toString().getBytes(UTF_8));
            }
        }
    }

    /** The JSON answer for an API route, null if there is no such route. */
    private JsonObject answer(HttpExchange ex, String route) {
        try {
            JsonObject body = route.startsWith("POST ") ? body(ex) : null;
            return switch (route) {
                case "POST /app/checkVersion" -> checkVersion(body);
                case "POST /app/smsCode" -> smsCode(ex, body);
                case "POST /app/login" -> login(ex, body);
                case "POST /app/oneKeyLogin" -> oneKeyLogin(body);
                case "POST /app/diagnosis" -> diagnosis(ex, body);
                case "POST /app/upload" -> upload(ex, body);
                case "POST /app/download" -> ok("00", new Gson().toJsonTree(sharedKeys));
                default -> null;
            };
        } catch (Exception e) {
            return fail("请求数据错误");
        }
    }

    private JsonObject checkVersion(JsonObject body) {
        String sent = str(body, "version");
        boolean update = compareVersions(sent, str(version, "latest")) < 0;
        boolean forced = compareVersions(sent, str(version, "minimum")) < 0;
        return ok("00", json("is_update", update ? "1" : "0", "force_update", !update ? "0" : forced ? "1" : "2",
                "desc", str(version, "desc")));
    }

    private JsonObject smsCode(HttpExchange ex, JsonObject body) {
        String phone = phone(ex, body);
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail("手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return ok("00", null);
    }

    private JsonObject login(HttpExchange ex, JsonObject body) {
        String phone, verification = str(body, "verification");
        if (verification != null && !verification.isEmpty()) {
            phone = phone(ex, body);
            String code = phone == null ? null : codes.get(phone);
            if (code == null || !code.equals(verification)) {
                return fail("验证码错误");
            }
        } else {
            String uuid = knownUuid(ex, body);
            if (uuid == null) {
                return fail(ERR_UUID);
            }
            phone = phoneByUuid.get(uuid);
        }
        JsonArray record = cities.get(phone);
        String color = "", message = "", contact = "";
        if (record != null) {
            List<String> names = new ArrayList<>();
            boolean high = false, medium = false;
            for (JsonElement e : record) {
                String name = str(e.getAsJsonObject(), "name"), risk = str(e.getAsJsonObject(), "risk");
                high |= "high".equals(risk);
                medium |= "medium".equals(risk);
                names.add("high".equals(risk) ? "<redB>" + name + "<redE>" : name);
            }
            message = String.join(",", names);
            contact = contacts.getOrDefault(phone, "");
            color = !contact.isEmpty() ? "orange" : high ? "red" : medium ? "yellow" : "green";
        }
        return ok(record != null ? "00" : "01", json("uuid", uuidFor(phone), "phone", mask(phone), "color", color,
                "time", LocalDateTime.now().format(TIME), "message", message, "contact", contact));
    }

    private JsonObject oneKeyLogin(JsonObject body) {
        String code = str(body, "code");
        if (code != null && "001".equals(str(body, "operators")) && code.contains("||")) {
            code = code.substring(0, code.indexOf("||"));
        }
        String phone = code == null ? null : decodeBase64(code);
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail("一键登录失败");
        }
        return ok("00", json("phone", mask(phone), "uuid", uuidFor(phone)));
    }

    private JsonObject diagnosis(HttpExchange ex, JsonObject body) {
        String uuid = knownUuid(ex, body);
        if (uuid == null) {
            return fail(ERR_UUID);
        }
        return ok("00", json("diagnosis", diagnosed.contains(phoneByUuid.get(uuid)) ? "1" : "0"));
    }

    private JsonObject upload(HttpExchange ex, JsonObject body) {
        String uuid = knownUuid(ex, body);
        if (uuid == null) {
            return fail(ERR_UUID);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : body.has("dataList") ? body.getAsJsonArray("dataList") : new JsonArray()) {
            items.add((e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()) : e).getAsJsonObject());
        }
        uploads.computeIfAbsent(uuid, u -> new CopyOnWriteArrayList<>()).addAll(items);
        if (diagnosed.contains(phoneByUuid.get(uuid))) {
            items.stream().filter(item -> item.has("content")).forEach(item -> sharedKeys.add(item.toString()));
        }
        return ok("00", null);
    }

    private byte[] zipKeys() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            int n = 1;
            for (String key : sharedKeys) {
                zip.putNextEntry(new ZipEntry("keys/key_" + n++ + ".json"));
                zip.write(key.getBytes(UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private String uuidFor(String phone) {
        return uuidByPhone.computeIfAbsent(phone, p -> {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            phoneByUuid.put(uuid, p);
            return uuid;
        });
    }

    /** Raw phone from the header, else the decrypted body "phone"; null if neither. */
    private static String phone(HttpExchange ex, JsonObject body) {
        String phone = header(ex, "phone"), encrypted = str(body, "phone");
        return phone != null ? phone : encrypted == null ? null : decrypt(encrypted);
    }

    /** The uuid from the header or body (encrypted or plain) if this server issued it, else null. */
    private String knownUuid(HttpExchange ex, JsonObject body) {
        String uuid = header(ex, "uuid") != null ? header(ex, "uuid") : str(body, "uuid");
        if (uuid == null) {
            return null;
        }
        String plain = decrypt(uuid);
        return plain != null && phoneByUuid.containsKey(plain) ? plain : phoneByUuid.containsKey(uuid) ? uuid : null;
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null || value.isBlank() ? null : value.trim();
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.trim().replaceFirst("^[Vv]", "").split("\\.");
        String[] y = b.trim().replaceFirst("^[Vv]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? Integer.parseInt(x[i]) : 0, yi = i < y.length ? Integer.parseInt(y[i]) : 0;
            int d = Integer.compare(xi, yi);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String decodeBase64(String text) {
        try {
            return new String(Base64.getDecoder().decode(text.trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A JSON object of string fields from alternating names and values. */
    private static JsonObject json(String... namesAndValues) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return out;
    }

    private static JsonObject ok(String code, JsonElement result) {
        JsonObject out = json("status", "1", "code", code);
        if (result != null) {
            out.add("result", result);
        }
        return out;
    }

    private static JsonObject fail(String errorDesc) {
        return json("status", "0", "errorDesc", errorDesc);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
