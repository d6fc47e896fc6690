// Stand-in for the game's own server, the host behind network/Api.java: a small HTTP server on
// 127.0.0.1 (an ephemeral port) written from the app's callers, answering each endpoint in the shape
// they parse, from its own small data and from what the request carries. It is not the game's real
// server. The app is pointed at it through Api's base-URL setting (see the README).
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {

    /**
     * The balance this server hands out: a game day of 2.5 s and the roulette from age 16, in the
     * files and shapes GameManager reads from the balance directory.
     */
    private static final Map<String, String> BALANCE_FILES = new LinkedHashMap<>();
    static {
        BALANCE_FILES.put("day_length.json", "{\"value\": 2.5}");
        BALANCE_FILES.put("game_params.json", "[{\"stat_identifier\": \"roulette_age\", \"rate\": 16}]");
    }
    private static final String BALANCE_GROUP = "B";
    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);
    /** The last day of the daily bonus; a longer streak stays on it. */
    private static final int BONUS_DAYS = 15;

    private static final String[] SOCIAL_IDS = {"facebook_id", "vkontakte_id"};

    /** Daily check-ins per player key: the days collected in a row and when the last one was. */
    private final Map<String, long[]> checkIns = new ConcurrentHashMap<>();
    /** Linked social accounts ("vkontakte_id:42") and the account key each was given. */
    private final Map<String, String> socialLinks = new ConcurrentHashMap<>();

    private HttpServer server;
    private String baseUrl;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address the server answers on; it stays readable after stop(), and then refuses. */
    public String getBaseUrl() {
        return baseUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", "Basic credentials required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            JsonObject defs = defs(exchange.getRequestURI().getRawQuery());
            if (path.equals("/get_device_key")) {
                sendJson(exchange, deviceKey(defs));
            } else if (path.equals("/ab_balance")) {
                JsonObject balance = new JsonObject();
                balance.addProperty("path", balancePath());
                balance.addProperty("version", balanceVersion());
                balance.addProperty("balance", BALANCE_GROUP);
                sendJson(exchange, balance);
            } else if (path.equals(balancePath())) {
                send(exchange, 200, "application/zip", balanceZip());
            } else if (path.equals("/update_char")) {
                sendJson(exchange, checkIn(defs));
            } else if (path.equals("/social/connect")) {
                sendJson(exchange, connect(defs));
            } else if (path.equals("/social/disconnect")) {
                sendJson(exchange, disconnect(defs));
            } else if (path.startsWith("/share/msb_default_") && path.endsWith(".png")) {
                String lang = path.substring("/share/msb_default_".length(), path.length() - 4);
                send(exchange, 200, "image/png", png(64, 32, 0xFF000000 | lang.hashCode() & 0xFFFFFF));
            } else {
                send(exchange, 404, "text/plain", ("No " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A Basic header of the form the app sends: "Basic " and the Base64 of user:password. */
    private static boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            return pair.indexOf(':') > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The "defs" query parameter: URL-safe Base64 of a JSON object, padding dropped. */
    private static JsonObject defs(String rawQuery) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("defs=")) {
                    String value = URLDecoder.decode(pair.substring(5), "UTF-8");
                    String json = new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
                    return JsonParser.parseString(json).getAsJsonObject();
                }
            }
        }
        return new JsonObject();
    }

    private JsonObject deviceKey(JsonObject defs) {
        String deviceId = text(defs, "device_id");
        if (deviceId == null) {
            return response("error", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("di", deviceId);
        data.addProperty("uk", hash("device:" + deviceId));
        data.addProperty("country_code", text(defs, "countryCode"));
        return response("success", data);
    }

    /** The key a request speaks for: its unique_key, or else the key its device id gets. */
    private static String player(JsonObject defs) {
        String key = text(defs, "unique_key");
        String deviceId = text(defs, "device_id");
        return key != null ? key : deviceId != null ? hash("device:" + deviceId) : null;
    }

    /**
     * A check-in collects the day's bonus when a day has passed since the last one (the streak
     * restarts after two), and otherwise tells how long until the next. bonus_day is the number
     * of days collected in a row.
     */
    private JsonObject checkIn(JsonObject defs) {
        String player = player(defs);
        if (player == null || text(defs, "session_name") == null) {
            return response("error", null);
        }
        long now = System.currentTimeMillis();
        long[] state = checkIns.computeIfAbsent(player, key -> new long[2]);
        JsonObject data = new JsonObject();
        synchronized (state) {
            long sinceLast = now - state[1];
            if (state[1] == 0 || sinceLast >= DAY_MS) {
                state[0] = sinceLast > 2 * DAY_MS ? 1 : Math.min(state[0] + 1, BONUS_DAYS);
                state[1] = now;
                data.addProperty("bonus", 1000 * state[0]);
            } else if ("1".equals(text(defs, "with_next_pick_time"))) {
                data.addProperty("next_pick_time", (DAY_MS - sinceLast) / 1000.0);
            }
            data.addProperty("bonus_day", state[0]);
        }
        return response("success", data);
    }

    /** Links the account to the player; the answer's uk is the account's own key. */
    private JsonObject connect(JsonObject defs) {
        String account = socialAccount(defs);
        if (account == null || player(defs) == null) {
            return response("error", null);
        }
        String key = hash("account:" + account);
        socialLinks.put(account, key);
        JsonObject data = new JsonObject();
        data.addProperty("uk", key);
        return response("success", data);
    }

    /** Unlinks a linked account; the answer's uk is the device's own key again. */
    private JsonObject disconnect(JsonObject defs) {
        String account = socialAccount(defs);
        String deviceId = text(defs, "device_id");
        if (account == null || deviceId == null) {
            return response("error", null);
        }
        if (socialLinks.remove(account) == null) {
            return response("not_connected", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("uk", hash("device:" + deviceId));
        return response("success", data);
    }

    private static String socialAccount(JsonObject defs) {
        for (String name : SOCIAL_IDS) {
            String id = text(defs, name);
            if (id != null) {
                return name + ":" + id;
            }
        }
        return null;
    }

    private static String balancePath() {
        return "/balance/" + balanceVersion() + ".zip";
    }

    /** Changes whenever the balance files do. */
    private static String balanceVersion() {
        CRC32 crc = new CRC32();
        for (Map.Entry<String, String> file : BALANCE_FILES.entrySet()) {
            crc.update((file.getKey() + file.getValue()).getBytes(StandardCharsets.UTF_8));
        }
        return "1_0_" + Long.toHexString(crc.getValue());
    }

    /** The balance files under one top-level folder, which the app's unpacking drops. */
    private static byte[] balanceZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : BALANCE_FILES.entrySet()) {
                zip.putNextEntry(new ZipEntry("balance/" + file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int width, int height, int argb) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0);
            for (int x = 0; x < width; x++) {
                rows.write(argb >> 16 & 0xFF);
                rows.write(argb >> 8 & 0xFF);
                rows.write(argb & 0xFF);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            rows.writeTo(deflater);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(header);
        fields.writeInt(width);
        fields.writeInt(height);
        fields.write(new byte[] {8, 2, 0, 0, 0});

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static JsonObject response(String code, JsonObject data) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        if (data != null) {
            inner.add("data", data);
        }
        JsonObject outer = new JsonObject();
        outer.add("response", inner);
        return outer;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
