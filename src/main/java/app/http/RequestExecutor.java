/*
 * Turns an HttpRequest into a Fuel Response. RequestListener offers hooks for start, connection,
 * response-stream interception and I/O failure.
 */
package app.http;

import com.github.kittinunf.fuel.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public interface RequestExecutor {
    Response execute(HttpRequest request);

    public interface RequestListener {
        void onStart(HttpRequest request);

        InputStream interceptResponse(HttpRequest request, InputStream in);

        void onFailure(HttpRequest request, IOException exception);

        void onConnected(HttpURLConnection connection, HttpRequest request);
    }
}
