// Stand-in for the com.zenrania SDK's server (Changers), which can't be had: a small working replacement
// for the calls that com.zenrania.sdk.app.Changers makes. It listens on 127.0.0.1 only and keeps its state
// in memory: the registered clients (stubs/changers/changers.properties), the client tokens and user tokens
// it issued, and the users (uuid, id, Pusher user id, referees, the tracker's user token that the event
// server stand-in, stubs.tracker.EventServer, accepts). Every answer is {"data": ..., "status": n},
// status 0 for success; a refused call has another status and an HTTP error code. GET / serves the web
// app's plain page, stubs/changers/index.html. Files are read from the directory named by the system
// property "changers.dir" (default "stubs/changers", relative to the project root).
// Start: java -cp target/classes:<android-all jar> stubs.changers.ChangersServer [port]
package stubs.changers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

public class ChangersServer {

    private static final class User {
        final String uuid = UUID.randomUUID().toString();
        final int id;
        final String pusherUserId = UUID.randomUUID().toString();
        final List<String> referees = new ArrayList<>();
        String token;
        String trackerToken;

        User(int id) {
            this.id = id;
        }
    }

    private final HttpServer http;
    private final Properties settings;
    private final Map<String, String> clientTokens = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> userTokens = new HashMap<>();
    private final Map<String, User> trackerTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ChangersServer(HttpServer http, Properties settings) {
        this.http = http;
        this.settings = settings;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with the settings of stubs/changers. */
    public static ChangersServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ChangersServer server = new ChangersServer(http, settings());
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    private static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(Paths.get(dir(), "changers.properties").toFile())) {
            settings.load(in);
        }
        return settings;
    }

    private static String dir() {
        return System.getProperty("changers.dir", "stubs/changers");
    }

    public void stop() {
        http.stop(0);
    }

    /** The base url, http://127.0.0.1:port/. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The user token last issued to the user with this uuid, null for an unknown uuid. */
    public synchronized String getUserToken(String uuid) {
        User user = users.get(uuid);
        return user == null ? null : user.token;
    }

    /** Whether this stand-in issued the token to a user as the tracker's user token (the event server asks). */
    public synchronized boolean isTrackerToken(String token) {
        return trackerTokens.containsKey(token);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(settings().getProperty("port", "18090"));
        System.out.println("Stand-in SDK server on " + start(port).getUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            User user = userTokens.get(token);
            if (call.equals("GET /")) {
                byte[] page = Files.readAllBytes(Paths.get(dir(), "index.html"));
                send(ex, 200, "text/html; charset=utf-8", page);
            } else if (call.equals("POST /oauth/token")) {
                String secret = settings.getProperty("client." + body.optString("client_id"));
                if (!"client_credentials".equals(body.optString("grant_type")) || secret == null
                        || !secret.equals(body.optString("client_secret"))) {
                    answer(ex, 401, null, "unknown client");
                } else {
                    String access = newToken();
                    clientTokens.put(access, body.optString("client_id"));
                    answer(ex, 200, new JSONObject().put("token_type", "Bearer").put("expires_in", 3600).put("access_token", access), null);
                }
            } else if (call.startsWith("POST /api/users") && !call.startsWith("POST /api/users/me/") && !clientTokens.containsKey(token)) {
                answer(ex, 401, null, "client token needed");
            } else if (call.equals("POST /api/users")) {
                User created = new User(users.size() + 1);
                users.put(created.uuid, created);
                answer(ex, 200, new JSONObject().put("token", issue(created)).put("uuid", created.uuid), null);
            } else if (call.equals("POST /api/users/login")) {
                User known = users.get(body.optString("uuid"));
                if (known == null) {
                    answer(ex, 404, null, "unknown user");
                } else {
                    answer(ex, 200, new JSONObject().put("new_token", issue(known)).put("uuid", known.uuid), null);
                }
            } else if (call.startsWith("POST /api/users/me/") || call.startsWith("GET /api/users/me/")) {
                if (user == null) {
                    answer(ex, 401, null, "user token needed");
                } else if (call.equals("POST /api/users/me/referees") && !body.optString("referee_id").isEmpty()) {
                    user.referees.add(body.optString("referee_id"));
                    answer(ex, 200, new JSONObject().put("referee_id", body.optString("referee_id")), null);
                } else if (call.equals("GET /api/users/me/tracker_token")) {
                    if (user.trackerToken == null) {
                        user.trackerToken = newToken();
                        trackerTokens.put(user.trackerToken, user);
                    }
                    answer(ex, 200, new JSONObject().put("access_token", user.trackerToken).put("motion_tag_user_id", user.uuid), null);
                } else if (call.equals("GET /api/users/me/notifications")) {
                    answer(ex, 200, new JSONObject().put("id", user.id).put("pusher_user_id", user.pusherUserId), null);
                } else {
                    answer(ex, 404, null, "not found");
                }
            } else {
                answer(ex, 404, null, "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", ("stand-in SDK server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A new user token for the user; the one it had stops working. */
    private String issue(User user) {
        userTokens.remove(user.token);
        user.token = newToken();
        userTokens.put(user.token, user);
        return user.token;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A ResponseData: the data with status 0, or the HTTP code as status and the message. */
    private static void answer(HttpExchange ex, int code, JSONObject data, String message) throws Exception {
        JSONObject reply = new JSONObject().put("data", data == null ? JSONObject.NULL : data).put("status", code == 200 ? 0 : code);
        if (message != null) {
            reply.put("message", message);
        }
        send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
