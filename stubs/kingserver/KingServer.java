/*
 * Small working replacement of the app's server, which can't be had here (JDK HttpServer + Gson).
 * It serves every endpoint of KingService in the BaseEntity envelope, keeps its state in memory,
 * seeded from a JSON file (stubs/seed.json), and pages lists by `page` from 0. SMS and login are a
 * plain stand-in for a sign-in service: the code is kept and printed to the log, never sent.
 * Run: java kingserver.KingServer PORT SEED_FILE
 */
package kingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class KingServer implements HttpHandler {

    public static final int PAGE_SIZE = 5;
    private static final String[] KINDS = {"users", "leagues", "players", "topics", "comments", "likes", "hotlines"};

    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final File imageDir;
    private final String base;
    private final HttpServer server;
    private final Random random = new Random();

    private KingServer(int port, File seedFile) throws IOException {
        base = "http://127.0.0.1:" + port;
        imageDir = new File(seedFile.getParentFile(), "images");
        String seed = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8).replace("{server}", base);
        JsonObject root = JsonParser.parseString(seed).getAsJsonObject();
        for (String kind : KINDS) {
            Map<Integer, JsonObject> table = new LinkedHashMap<>();
            if (root.has(kind)) {
                for (JsonElement row : root.getAsJsonArray(kind)) {
                    table.put(row.getAsJsonObject().get("id").getAsInt(), row.getAsJsonObject());
                }
            }
            tables.put(kind, table);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /**
     * Starts a server on loopback at port with the state of seedFile.
     */
    public static KingServer start(int port, File seedFile) throws IOException {
        KingServer kingServer = new KingServer(port, seedFile);
        kingServer.server.start();
        log("listening on " + kingServer.base);
        return kingServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    private static void log(String message) {
        System.out.println("[king-server] " + message);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("/images/")) {
                byte[] image = image(path.substring("/images/".length()));
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            JsonObject reply;
            synchronized (this) {
                reply = route(method, path, query, body, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            log(method + " " + exchange.getRequestURI() + " -> code " + reply.get("code"));
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log(method + " " + path + " failed: " + e);
            send(exchange, 200, "application/json; charset=utf-8", error(500, String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String method, String path, Map<String, String> q, byte[] body, String contentType) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String name = parts[0];
        int id = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int page = intParam(q, "page");
        if ("GET".equals(method)) {
            switch (name) {
                case "topics":
                    return page(withOwners(newestFirst(table("topics").values())), page);
                case "topic":
                    JsonObject topic = table("topics").get(id);
                    return topic == null ? error(404, "话题不存在") : ok(0, withOwner(topic));
                case "userTopics":
                    return page(withOwners(newestFirst(userTopics(intParam(q, "userId")))), page);
                case "topicComments":
                    return page(comments(intParam(q, "topicId"), intParam(q, "userId")), page);
                case "leagues":
                    return parts.length > 1 ? page(leagues(id, true), page) : page(leagues(intParam(q, "userId"), false), page);
                case "players":
                    return page(players(intParam(q, "leagueId")), page);
                case "sendSms":
                    return sendSms(q.get("phoneNo"));
                case "login":
                    return login(q.get("phoneNo"), q.get("smsCode"));
                default:
                    break;
            }
        } else if ("POST".equals(method)) {
            JsonObject in = json(body);
            switch (name) {
                case "hotline":
                    return ok(0, insert("hotlines", in));
                case "topicComment":
                    return addComment(in);
                case "topicLike":
                    in.addProperty("status", in.has("status") ? in.get("status").getAsInt() : 1);
                    addLikes(in.get("commentId").getAsInt(), in.get("status").getAsInt());
                    return ok(0, insert("likes", in));
                case "player":
                    return ok(0, withUser(insert("players", defaults(in, "winCount", "totalCount"))));
                default:
                    break;
            }
        } else if ("PUT".equals(method)) {
            switch (name) {
                case "user":
                    return update("users", id, json(body));
                case "topicLike":
                    return updateLike(id, json(body));
                case "player":
                    JsonObject player = table("players").get(id);
                    if (player == null) {
                        return error(404, "报名记录不存在");
                    }
                    player.add("status", json(body).get("status"));
                    return ok(0, withUser(player));
                case "uploadUserImage":
                    return uploadImage(id, body, contentType);
                default:
                    break;
            }
        }
        return error(404, "未知接口 " + method + " " + path);
    }

    // ---- users, SMS and login

    private JsonObject sendSms(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return error(1, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return ok(0, JsonNull.INSTANCE);
    }

    private JsonObject login(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return error(2, "验证码错误");
        }
        smsCodes.remove(phone);
        JsonObject user = null;
        for (JsonObject candidate : table("users").values()) {
            if (phone.equals(str(candidate, "cellNo"))) {
                user = candidate;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("cellNo", phone);
            user.addProperty("nickName", "用户" + phone.substring(7));
            insert("users", user);
        }
        user.addProperty("token", UUID.randomUUID().toString());
        return ok(0, user);
    }

    private JsonObject uploadImage(int userId, byte[] body, String contentType) {
        JsonObject user = table("users").get(userId);
        byte[] image = multipartPart(body, contentType, "image");
        if (user == null || image == null) {
            return error(1, user == null ? "用户不存在" : "没有收到图片");
        }
        String name = "portrait_" + userId + "_" + System.currentTimeMillis() + ".jpg";
        images.put(name, image);
        user.addProperty("portrait", base + "/images/" + name);
        return ok(0, user);
    }

    private byte[] image(String name) throws IOException {
        if (images.containsKey(name)) {
            return images.get(name);
        }
        File file = new File(imageDir, name);
        return file.isFile() && file.getParentFile().equals(imageDir) ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- leagues and players

    private List<JsonObject> leagues(int userId, boolean joinedOnly) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject league : table("leagues").values()) {
            JsonObject copy = league.deepCopy();
            JsonObject player = playerOf(userId, league.get("id").getAsInt());
            if (player != null) {
                copy.add("player", player);
            }
            if (!joinedOnly || player != null) {
                result.add(copy);
            }
        }
        return result;
    }

    private JsonObject playerOf(int userId, int leagueId) {
        for (JsonObject player : table("players").values()) {
            if (intOf(player, "userId") == userId && intOf(player, "leagueId") == leagueId) {
                return player;
            }
        }
        return null;
    }

    private List<JsonObject> players(int leagueId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject player : table("players").values()) {
            if (intOf(player, "leagueId") == leagueId) {
                result.add(withUser(player));
            }
        }
        return result;
    }

    // ---- topics, comments and likes

    private List<JsonObject> userTopics(int userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject topic : table("topics").values()) {
            boolean commented = false;
            for (JsonObject comment : table("comments").values()) {
                commented |= intOf(comment, "topicId") == intOf(topic, "id") && intOf(comment, "userId") == userId;
            }
            if (intOf(topic, "ownerId") == userId || commented) {
                result.add(topic);
            }
        }
        return result;
    }

    private List<JsonObject> comments(int topicId, int userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject comment : newestFirst(table("comments").values())) {
            if (intOf(comment, "topicId") != topicId) {
                continue;
            }
            JsonObject copy = withUser(comment);
            JsonObject replied = table("comments").get(intOf(comment, "replyCommentId"));
            if (replied != null) {
                copy.add("replyComment", withUser(replied));
            }
            for (JsonObject like : table("likes").values()) {
                if (intOf(like, "commentId") == intOf(comment, "id") && intOf(like, "userId") == userId) {
                    copy.add("like", like);
                }
            }
            result.add(copy);
        }
        return result;
    }

    private JsonObject addComment(JsonObject comment) {
        JsonObject topic = table("topics").get(intOf(comment, "topicId"));
        if (topic == null) {
            return error(404, "话题不存在");
        }
        comment.addProperty("likeCount", 0);
        comment.addProperty("pubTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        insert("comments", comment);
        topic.addProperty("replyCount", intOf(topic, "replyCount") + 1);
        return ok(0, withUser(comment));
    }

    private JsonObject updateLike(int likeId, JsonObject in) {
        JsonObject like = table("likes").get(likeId);
        if (like == null) {
            return error(404, "点赞记录不存在");
        }
        int status = intOf(in, "status");
        if (status != intOf(like, "status")) {
            addLikes(intOf(like, "commentId"), status == 1 ? 1 : -1);
        }
        like.addProperty("status", status);
        return ok(0, like);
    }

    private void addLikes(int commentId, int delta) {
        JsonObject comment = table("comments").get(commentId);
        if (comment != null) {
            comment.addProperty("likeCount", Math.max(0, intOf(comment, "likeCount") + delta));
        }
    }

    // ---- helpers

    private Map<Integer, JsonObject> table(String kind) {
        return tables.get(kind);
    }

    private JsonObject insert(String kind, JsonObject row) {
        int id = table(kind).isEmpty() ? 1 : Collections.max(table(kind).keySet()) + 1;
        row.addProperty("id", id);
        table(kind).put(id, row);
        return row;
    }

    private JsonObject update(String kind, int id, JsonObject changes) {
        JsonObject row = table(kind).get(id);
        if (row == null) {
            return error(404, "记录不存在");
        }
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            if (!"id".equals(change.getKey())) {
                row.add(change.getKey(), change.getValue());
            }
        }
        return ok(0, row);
    }

    private JsonObject withUser(JsonObject row) {
        return withUser(row, "userId", "user");
    }

    private JsonObject withOwner(JsonObject topic) {
        return withUser(topic, "ownerId", "owner");
    }

    /** A copy of the row with the user whose id stands under idKey added as field. */
    private JsonObject withUser(JsonObject row, String idKey, String field) {
        JsonObject copy = row.deepCopy();
        JsonObject user = table("users").get(intOf(row, idKey));
        if (user != null) {
            copy.add(field, user);
        }
        return copy;
    }

    private List<JsonObject> withOwners(List<JsonObject> topics) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject topic : topics) {
            result.add(withOwner(topic));
        }
        return result;
    }

    private static List<JsonObject> newestFirst(Iterable<JsonObject> rows) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows) {
            result.add(0, row);
        }
        return result;
    }

    private static JsonObject defaults(JsonObject row, String... keys) {
        for (String key : keys) {
            if (!row.has(key)) {
                row.addProperty(key, 0);
            }
        }
        return row;
    }

    private static JsonObject page(List<JsonObject> rows, int page) {
        JsonArray data = new JsonArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < rows.size() && i < (page + 1) * PAGE_SIZE; i++) {
            data.add(rows.get(i));
        }
        return ok(rows.size(), data);
    }

    private static JsonObject ok(int total, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        reply.addProperty("total", total);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static int intOf(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : 0;
    }

    private static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    private static int intParam(Map<String, String> query, String key) {
        String value = query.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static JsonObject json(byte[] body) {
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * The content of the multipart/form-data part with the given name, or null.
     */
    static byte[] multipartPart(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
