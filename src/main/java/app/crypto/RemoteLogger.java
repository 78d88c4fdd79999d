/*
 * Queues log lines and sends them as one request. log() adds a tagged, timestamped line only while
 * enabled and a consumer identity exists, then calls flushIfDue. flushIfDue sends when the
 * identity changes, when ten minutes have passed since the last send, or when more than 100 lines
 * wait. Otherwise it re-posts the flusher on the main-looper handler. setEnabled(true) or
 * configure while enabled must create the flusher before any periodic flush can be scheduled.
 */
package app.crypto;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.MilaFen;
import app.account.ParserFactory;
import app.callback.ParseCallback;
import app.http4.SimpleHttpApi;
import app.request.ApiRequest;

/**
 * Class to handle sending logs to the server
 * Current implementation 100 logs can be collected before sending them to server but 1 log alone will be sent after 10 minutes
 */
public class RemoteLogger {
    private String serverUrl = "";
    private String authKey = "";
    private String loginIdentity = "";
    /**
     * Clock time of the last send; starting at 0 makes the first flushIfDue with any real epoch
     * time see ten minutes as elapsed.
     */
    private long lastSendTime = 0;

    // all lines waiting to be sent
    private ArrayList loglines = new ArrayList();

    /**
     * Stays null until setEnabled(true), or configure while enabled, creates it; until then no
     * delayed flush is posted.
     */
    private Runnable flusher = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled = false;

    /**
     * Each line is a map of tag, text and timestamp; on an exception the line is dropped and only
     * logged.
     */
    private void addMessage (String tag, String msg, ArrayList lines) {
        try {

            String ts = Clock.getInstance().currentTimeString();
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("tag",tag);
            m.put("text",msg);
            m.put("timestamp",ts);

            lines.add (m);

        }
        catch (Exception e) {
            Log.e ("ExampleLogger","Exception in addMessage",e);
        }
    }

    private void sendLogs() {
        synchronized (this) {
            if (loglines.isEmpty()) {
                return;
            }
        }

        ApiRequest request = new ApiRequest("logger", ParserFactory.newInfoParser(), ParserFactory.newDefaultParser(), "force_skip_cache", null);
        request.putParam("login_identity", loginIdentity);

        synchronized (this) {
            request.putParam("loglines", loglines);
        }

        // The body is built before the queue is cleared, while the lines are still in the list; it
        // is JSON text, parsed back at 770.
        String reqURL = request.buildBody();

        synchronized (this) {
            // Lines are discarded before the request runs, so a failed send does not re-queue
            // them.
            loglines.clear();
        }

        try {
            JSONObject params = new JSONObject(reqURL);
            SimpleHttpApi logger = new SimpleHttpApi(params, new ParseCallback() {
                @Override
                public void onResult(String response ) {

                    try {
                        new JSONObject(response);
                    } catch(Exception e){
                        Log.e ("ExampleLogger", e.getMessage());
                    }
                }
            });

            // Set before execute, so the ten-minute window restarts even if the request then
            // fails.
            lastSendTime = Clock.getInstance().currentTime();
            logger.configure(authKey, 5000, true, serverUrl);
            logger.execute();
        }
        catch (Exception e) {
            Log.e ("ExampleLogger","Exception in sendLogs",e );
        }
    }

    public synchronized void flushIfDue() {
        if (!enabled) {
            if (flusher != null) {
                handler.removeCallbacks(flusher);
            }
            return;
        }

        // A null identity is compared as "", so a session without identity counts as a change only
        // from a non-empty one.
        String newLoginId = MilaFen.getInstance().getConsumerSession().getConsumerIdentity();
        if (newLoginId == null) {
            newLoginId = "";
        }
        boolean needFlush = false;


        // check if login identity changed. If it did then need flush
        if (!loginIdentity.equals(newLoginId)) {
            // lines already queued belong to the previous identity
            sendLogs();
            loginIdentity = newLoginId;
            needFlush = true;
        }

        // check if 10 minutes have lapsed since last send
        if (lastSendTime + (600000) < Clock.getInstance().currentTime()) {
            needFlush = true;
        }

        // flush also when more than 100 lines are waiting
        if (loglines.size() > 100) {
            needFlush = true;
        }

        if (needFlush) {
            sendLogs();
        }
        else {
            if (flusher != null) {
                // Removing before posting keeps a single pending flusher run instead of stacking
                // one per call.
                handler.removeCallbacks(flusher);
                handler.postDelayed(flusher, (600000));  // send logs every 10 minutes
            }

        }
    }

    /**
     * Creates the flusher only if already enabled; when disabled it just stores key and URL for
     * the next send.
     */
    public void configure(String key, String url) {
        authKey = key;
        serverUrl = url;
        if (enabled) {
            flusher = new Runnable() {
                @Override
                public void run() {
                    flushIfDue();
                }
            };
        }
    }

    public void log(String tag, String msg) {
        synchronized (this) {

            if (!enabled) {
                return;
            }

            String identity = MilaFen.getInstance().getConsumerSession().getConsumerIdentity ();
            if (identity == null || identity.isEmpty()) {
                // no log processing if identity not present .. not even adding them to log messages
                return;
            }

            // Flushing before adding the new line sends older lines under the previous identity,
            // so the new line is queued under the current one.
            if (!loginIdentity.equals(identity)) {
                flushIfDue();
            }

            // Nested lock on the same monitor; Java locks are reentrant, so this does not block.
            synchronized (this) {
                addMessage(tag, msg, loglines);
            }

            flushIfDue();

        }

    }

    public void setEnabled(boolean en) {
        enabled = en;
        if (en) {
            // Replaces any earlier flusher without removing its pending posts; it runs only once
            // flushIfDue posts it.
            flusher = new Runnable() {
                @Override
                public void run() {
                    flushIfDue();
                }
            };
        }
        else {
            cancelFlush();
        }
    }



    /**
     * Removes pending runs but keeps the flusher, so a later flushIfDue can post it again.
     */
    public void cancelFlush () {

        if (flusher != null) {
            handler.removeCallbacks(flusher);
        }

    }

}
