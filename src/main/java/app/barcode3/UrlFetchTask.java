/*
 * Downloads one URL on a background pool and passes the outcome to a Validator on the main thread.
 * execute queues doInBackground, which calls NetworkClient.get and reads the returned list as a
 * status word followed by a body. Success and failure are both posted to the main looper and end
 * in the same validate call. The static init installs the client's response cache from a Context.
 */
package app.barcode3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.crypto.NetworkClient;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UrlFetchTask {
    private final String url;
    private final Validator callback;
    private final NetworkClient client;
    private final boolean cancelled = false;
    /**
     * Each task owns its own pool; because core threads may time out after 1 ms idle, threads end
     * soon after the fetch.
     */
    private final Executor executor = new ThreadPoolExecutor(
            2,
            4,
            1L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>()
    );
    {
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }
    private int status = 0;

    public UrlFetchTask(
            String aUrl,
            Validator aCallback
    ) {
        // The client is given a cancel check bound to this task's flag.
        client = new NetworkClient(() -> UrlFetchTask.this.isCancelled());
        url = aUrl;
        callback = aCallback;
    }

    public static void init(
            Context aContext
    ) {
        NetworkClient.installResponseCache(aContext);
    }

    /**
     * The varargs are not read; the URL comes from the constructor. Success needs a list starting
     * with "ok", a non-empty body and response code 200. Otherwise the validator gets the body
     * when it arrived with another code, and null when the status is not "ok", the list is short
     * or get throws.
     */
    protected void doInBackground(String... urls) {
        String result = null;
        // 70 000 ms, a 70-second connect timeout.
        client.setConnectTimeout(70000);

        Log.d("FilesDownloadedTask", "get url : " + url);
        try {
            List<String> response = client.get(url);
            if (response.get(0).equals("ok")) {
                result = response.get(1);
            }
            if (result != null && !result.isEmpty()) {
                if (client.getResponseCode() == 200) {
                    Log.d("FilesDownloadedTask", "http ok. result: "  +result);
                    String finalResult = result;
                    new Handler(Looper.getMainLooper()).post(()-> deliverSuccess(finalResult));
                    return;
                }
            } else {
                Throwable exception = client.getException();
                if (null != exception)
                    status = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        if (status == 0) {
            status = 1;
        }
        String failedResult = result;
        new Handler(Looper.getMainLooper()).post(()-> deliverFailure(failedResult));
    }

    public void execute() {
        executor.execute(()-> doInBackground());
    }


    protected void deliver(String result) {
        callback.validate(result);
    }

    private void deliverSuccess(String result) {
        deliver(result);
    }

    private void deliverFailure(String result) {
        deliver(result);
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Enabled allows 2 retries; disabled allows none.
     */
    public void setRetryEnabled(boolean isEnabled) {
        client.setMaxRetries(isEnabled ? 2 : 0);
    }
}
