// Stand-in for the app's shop server, which can't be had: a small working replacement that speaks the
// protocol the client (app.MilaFen, app.request.ApiRequest, app.http4.HttpApiTask) sends. It listens on
// 127.0.0.1 only and keeps its state in memory. Settings: stubs/shop/shop.properties; catalogue and shop
// data: stubs/shop/catalogue.json. Both are read from the file system, from the directory named by the
// system property "shop.dir" (default "stubs/shop", relative to the working directory = the project root).
// Start: java -cp target/classes:<android-all jar> stubs.shop.ShopServer [port]
// (org.json comes from android-all, which is a real implementation and also runs in a plain JVM).
package stubs.shop;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {

    private final HttpServer http;
    private final Shop shop;

    private ShopServer(HttpServer http, Shop shop) {
        this.http = http;
        this.shop = shop;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with the settings and data of stubs/shop. */
    public static ShopServer start(int port) throws IOException {
        String dir = System.getProperty("shop.dir", "stubs/shop");
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(Paths.get(dir, "shop.properties").toFile())) {
            settings.load(in);
        }
        JSONObject catalogue;
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(dir, "catalogue.json")), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad catalogue.json: " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ShopServer server = new ShopServer(http, new Shop(settings.getProperty("shop.id"), settings.getProperty("shop.password"), catalogue));
        http.createContext("/", server::handle);
        http.start();
        server.shop.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** SMS gateway stand-in: the last code sent to this telephone number (or e-mail address), null if none. */
    public String getLastSmsCode(String number) {
        return shop.lastCode(number);
    }

    /** Test hook only: makes the payment provider report payments as paid. The stand-in answers unpaid by default. */
    public void setPaid(boolean paid) {
        shop.paid = paid;
    }

    /** The park and ride facility (not rebuilt): its camera reads the plate at the gate, which starts the consumer's parking. */
    public void plateReadAtTheLot(String login, String plate) throws Exception {
        shop.startParking(login, plate);
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(Paths.get(System.getProperty("shop.dir", "stubs/shop"), "shop.properties").toFile())) {
            settings.load(in);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(settings.getProperty("port", "18080"));
        ShopServer server = start(port);
        System.out.println("Stand-in shop server on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.endsWith("/ping")) {
                JSONObject pong = new JSONObject().put("status", "accept").put("timestamp", timestamp(System.currentTimeMillis()));
                send(ex, 200, "application/json; charset=utf-8", pong.toString());
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/payment/")) {
                // The payment provider's page (a billing service, not rebuilt): payments stay unpaid.
                send(ex, 200, "text/html; charset=utf-8", "<html><body><p>Payment provider stand-in: payment "
                        + path.substring(9).replaceAll("[^A-Za-z0-9_-]", "") + " can't be paid here.</p></body></html>");
            } else if ("GET".equals(ex.getRequestMethod()) && page(path) != null) {
                // Plain pages and data that the shop info's and server info's addresses name (stubs/shop/pages).
                String name = page(path).getFileName().toString();
                send(ex, 200, name.endsWith(".json") ? "application/json; charset=utf-8" : name.endsWith(".pdf")
                        ? "application/pdf" : "text/html; charset=utf-8", new String(Files.readAllBytes(page(path)),
                        StandardCharsets.UTF_8).replace("{self}/", shop.baseUrl));
            } else if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", answer(body));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "stand-in shop server error: " + e);
        }
    }

    /**
     * The file under stubs/shop/pages that a GET asks for, or null: /app/<command>/... (the server info's app_url)
     * is pages/<command>.html, any other path the file of that name.
     */
    private static java.nio.file.Path page(String path) {
        String[] parts = path.split("/");
        String name = parts.length > 2 && parts[1].equals("app") ? parts[2] + ".html" : path.substring(1);
        if (name.isEmpty() || name.contains("..")) {
            return null;
        }
        java.nio.file.Path file = Paths.get(System.getProperty("shop.dir", "stubs/shop"), "pages", name);
        return Files.isRegularFile(file) ? file : null;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Checks the envelope and the hash, runs the command and signs the answer with the request's shop password. */
    String answer(String body) throws Exception {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (org.json.JSONException e) {
            return Shop.error("E0101 body: not a JSON object").put("timestamp", timestamp(System.currentTimeMillis())).toString();
        }
        String password = shop.passwordOf(request.optString("shop"));
        JSONObject reply;
        if (password == null) {
            reply = Shop.error("E0103 shop: unknown shop");
        } else if (request.optString("hash").isEmpty()) {
            reply = Shop.error("E0103 hash: missing hash");
        } else if (!request.optString("hash").equals(sign(request, password))) {
            reply = Shop.error("E0103 hash: wrong hash");
        } else {
            reply = shop.run(request);
        }
        reply.put("timestamp", timestamp(System.currentTimeMillis()));
        // The client checks the hash over the reply as it parses it, so the hash is taken over the parsed text.
        JSONObject parsed = new JSONObject(reply.toString());
        if (password != null) {
            parsed.put("hash", sign(parsed, password));
        }
        return parsed.toString();
    }

    static String timestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Lowercase hex HMAC-SHA512 of the canonical form, keyed by the shop password. */
    static String sign(JSONObject json, String password) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
        byte[] digest = mac.doFinal(canonical(json).trim().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Sorted keys without "hash", "rp-api-*" and "iq-api-*", parts joined by "*": "key=value"; a nested
     * object, and each object of an array of objects, gives its own canonical form without the key; other
     * arrays give "key=" and their items joined by ",".
     */
    static String canonical(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        List<String> parts = new ArrayList<>();
        for (String key : keys) {
            if (key.equals("hash") || key.startsWith("rp-api-") || key.startsWith("iq-api-")) {
                continue;
            }
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                parts.add(canonical((JSONObject) value));
            } else if (value instanceof JSONArray && onlyObjects((JSONArray) value)) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    parts.add(canonical(array.optJSONObject(i)));
                }
            } else if (value instanceof JSONArray) {
                parts.add(key + "=" + items((JSONArray) value));
            } else {
                parts.add(key + "=" + text(value));
            }
        }
        return String.join("*", parts);
    }

    private static boolean onlyObjects(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            if (!(array.opt(i) instanceof JSONObject)) {
                return false;
            }
        }
        return array.length() > 0;
    }

    private static String items(JSONArray array) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (i > 0) {
                out.append(',');
            }
            if (item instanceof JSONObject) {
                out.append(canonical((JSONObject) item));
            } else if (item instanceof JSONArray) {
                out.append(items((JSONArray) item));
            } else {
                out.append(text(item));
            }
        }
        return out.toString();
    }

    private static String text(Object value) {
        return value == null || JSONObject.NULL.equals(value) ? "null" : value.toString();
    }
}
