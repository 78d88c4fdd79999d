// Stand-in for the de.solvaren tracker's event server, which can't be had: a small working replacement
// for the one call that tracker.transmission.EventBatchApi makes, POST /api/event_batches. It listens on
// 127.0.0.1 only, gunzips the body, parses the EventBatch (id, sequential_id, time_ms, events), checks the
// Bearer token with the SDK's stand-in (the tracker's user token that stubs.changers.ChangersServer issued)
// and keeps each accepted batch in memory with the User-Agent it came with. It answers 201 for a batch it
// keeps, 401 for an unknown token, 400 for a body that is no batch. src/main/assets/solvaren-tracker.properties
// points the app at it (port 18100 for the start command).
package stubs.tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class EventServer {

    private final HttpServer http;
    private final Predicate<String> tokens;
    private final List<JSONObject> batches = new ArrayList<>();

    private EventServer(HttpServer http, Predicate<String> tokens) {
        this.http = http;
        this.tokens = tokens;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port), accepting the tokens that the test holds. */
    public static EventServer start(int port, Predicate<String> tokens) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        EventServer server = new EventServer(http, tokens);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base url, http://127.0.0.1:port/. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The batches kept so far, each with its "user_agent". */
    public synchronized List<JSONObject> getBatches() {
        return new ArrayList<>(batches);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!(ex.getRequestMethod() + " " + ex.getRequestURI().getPath()).equals("POST /api/event_batches")) {
            send(ex, 404, "not found");
        } else if (auth == null || !auth.startsWith("Bearer ") || !tokens.test(auth.substring(7))) {
            send(ex, 401, "unknown token");
        } else {
            try {
                JSONObject batch = new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8));
                batch.getString("id");
                batch.getLong("sequential_id");
                batch.getLong("time_ms");
                batch.getJSONArray("events");
                batches.add(batch.put("user_agent", ex.getRequestHeaders().getFirst("User-Agent")));
                send(ex, 201, "");
            } catch (Exception e) {
                send(ex, 400, "no event batch: " + e.getMessage());
            }
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
