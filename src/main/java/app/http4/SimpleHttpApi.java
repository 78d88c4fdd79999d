/*
 * Posts a JSON body through a NetworkClient on a shared background pool and hands the response
 * text to a ParseCallback on the main thread. Callers build an instance with the body and
 * callback, may call configure to set the token and connect timeout, then call execute; configure
 * has to come first because the background task reads token only when it runs. runInBackground
 * stores the outcome in result, and deliverResult reads it after a post to the main looper. Any
 * failure leaves result null, sets errorCode to 1 and reaches the callback as null.
 */
package app.http4;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.callback.ParseCallback;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.crypto.NetworkClient;

import errors.RequestFailedException;

import org.json.JSONObject;


public class SimpleHttpApi {
    /**
     * Set to 1 by every failure path: cancellation, a non-ok status, an exception, or a null or
     * empty result at delivery.
     */
    private int errorCode = 0;
    private String token = "";
    private NetworkClient api;
    private int timeoutMillis = 5000;
    private boolean secure = false;
    private boolean cancelled = false;

    private String result;
    private String requestBody;
    private String url = "";
    private ParseCallback callback = null;

    private boolean checkCancelled() {
        if (cancelled) {
            errorCode = 1;
            Log.e("SimpleHttpApi", "task cancelled.. exit.");
            return true;
        }
        return false;
    }

    private boolean isCancelled() {
        return cancelled;
    }


    private String sendRequest(String requestBody) {
        String responseBody = null;
        try {
            if (checkCancelled()) {
                Log.e("SimpleHttpApi", " sendRequest cancelled "+cancelled);
                return null;
            }

            // first element is the status, second the response body
            List<String> response = api.postJson(token, requestBody);

            // Only an exact "ok" status yields the body; an empty response list throws
            // IndexOutOfBoundsException, which the catch below turns into a null return.
            if (response.get(0).equals("ok")) {
                responseBody = response.get(1);
            }

            if (responseBody == null) {

                errorCode = 1;

                if (api.getException() != null) {
                    throw api.getException();
                }

                throw new RequestFailedException(api.getResponseCode() + " " + api.getErrorMessage());

            }
        } catch (Exception e) {
            new StringBuilder().append("sendRequest Exception : ").append(e.getMessage());
            // Exceptions never leave this method, so the caller sees only a null return and
            // errorCode 1.
            errorCode = 1;

        }

        return responseBody;

    }

    public SimpleHttpApi(JSONObject json, ParseCallback callback) {
        // The client receives isCancelled as a method reference, so whenever it calls it, it reads
        // the current flag, not a copy taken at construction.
        api = new NetworkClient(this::isCancelled);
        result = null;
        // The body is serialized once here, so later changes to the JSONObject are not sent, and a
        // null json throws NullPointerException.
        requestBody = json.toString();
        this.callback = callback;
    }

    protected void runInBackground() {
        result = null;
        try {
            result = sendRequest(requestBody);
        } catch (Exception e) {
            Log.e("SimpleHttpApi", "Exception in doInBackground", e);
        }

        // Reached on success and on failure alike, so the callback runs on the main thread with
        // either the body or null.
        new Handler(Looper.getMainLooper()).post(this::deliverResult);
    }

    public void execute() {
        executor.execute(this::runInBackground);
    }

    public void configure(String url, int timeoutMillis, boolean secure, String token) {
        this.url = url;
        this.timeoutMillis = timeoutMillis;
        this.secure = secure;
        this.token = token;
        api.setUserAgent(url);
        api.setConnectTimeout(this.timeoutMillis);
    }

    protected void deliverResult() {
        // An empty body is treated as a failure, the same as null.
        if (result != null && !result.isEmpty()) {
            callback.onResult(result);
        } else {
            errorCode = 1;
            callback.onResult(null);
        }
    }

    /**
     * Shared by every instance; because the LinkedBlockingQueue is unbounded it never fills, so
     * the pool stays at its two core threads and further requests wait in the queue.
     */
    private static final Executor executor = new ThreadPoolExecutor(
            2, // core pool size
            4, // maximum pool size
            0L, TimeUnit.MILLISECONDS, // keep alive
            new LinkedBlockingQueue<>()
    );
}
