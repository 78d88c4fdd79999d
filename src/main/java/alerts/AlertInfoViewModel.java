/*
 * Keeps alert info for the UI in two LiveData objects: one holds the raw response text and the
 * other a loading flag. refresh serves a copy from WebServiceCache when its stored TIMESTAMP is
 * recent enough. Otherwise it starts a UrlFetchTask whose callback, handleResponse, publishes the
 * text, stamps it and writes it back to the cache. Empty responses schedule delayed retries on the
 * main looper through retryRequest and handleRetryResponse, at most five in a row. The disposed
 * flag, set in onCleared, stops callbacks and retries from changing data after the model is
 * cleared.
 */
package alerts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.MilaFen;
import app.barcode3.UrlFetchTask;
import app.crypto.Clock;
import app.http4.WebServiceCache;

import java.io.File;

import org.json.JSONObject;

public class AlertInfoViewModel extends ViewModel {

    private MutableLiveData infoData;
    private JSONObject cachedInfo = null;
    private MutableLiveData loadingState = null;
    private boolean disposed = false;
    /**
     * Counts retries made since the last good response; scheduleRetry stops at 5, and a successful
     * response resets it to 0.
     */
    private int retryCount = 0;

    /**
     * Loads any cached copy up front so getCachedInfo has data before the first network response
     * arrives.
     */
    public AlertInfoViewModel() {
        JSONObject cachedContent = readCachedInfo();
        if (cachedContent != null && cachedInfo == null) {
            cachedInfo = cachedContent;
        }
    }

    /**
     * Reads the cached alerts JSON, if any.
     */
    private JSONObject readCachedInfo() {
        JSONObject ret = WebServiceCache.getInstance().getJson(cacheFile());
        return ret;
    }

    private File cacheFile() {
        return WebServiceCache.getInstance().getFile("alerts.json");
    }

    private boolean handleResponse(String response) {
        // Loading ends before the disposed check, so even a late callback on a cleared model
        // clears the flag.
        getLoadingState().setValue(false);
        if (disposed) return true;

        if (response == null || response.isEmpty()) {
            // A null or empty body counts as a failed fetch and goes to the delayed retry; a
            // non-empty body that fails to parse is only logged and is not retried.
            scheduleRetry();
        } else {
            retryCount = 0;
            JSONObject json = parseJson(response);
            if (json != null) {
                // Observers get the text exactly as received; TIMESTAMP is added to the same
                // object afterwards, so it ends up only in cachedInfo and the saved file.
                getInfoData().setValue(response);
                cachedInfo = json;
                String timeStamp = Clock.getInstance().currentTimeString();
                try {
                    json.put("TIMESTAMP", timeStamp);
                } catch (Exception ex) {
                    Log.e("ServiceInfoViewModel", "exception putting timestamp into json", ex);
                }
                saveCache(json);
            } else
                Log.e("ServiceInfoViewModel", "parse json failed!");
        }
        return false;
    }

    /**
     * Callback for retried fetches, with the same handling as handleResponse except that
     * retryCount is reset only when the body parses, not on any non-empty body.
     */
    private boolean handleRetryResponse(String response) {
        getLoadingState().setValue(false);
        if (disposed) return true;

        if (response == null || response.isEmpty()){
            scheduleRetry();
        } else {
            JSONObject json = parseJson(response);
            if (json != null) {
                getInfoData().setValue(response);
                cachedInfo = json;
                String timeStamp = Clock.getInstance().currentTimeString();
                retryCount = 0;
                try {
                    json.put("TIMESTAMP", timeStamp);
                } catch (Exception ex) {
                    Log.e("ServiceInfoViewModel", "exception putting timestamp into json", ex);
                }
                saveCache(json);
            } else
                Log.e("ServiceInfoViewModel", "parse json failed!");
        }
        return false;
    }

    private void retryRequest() {
        StringBuilder logSb = new StringBuilder();
        logSb.append("onError request ")
                .append(retryCount);

        // Incremented before the fetch, so the limit in scheduleRetry counts attempts made,
        // whatever their outcome.
        retryCount++;
        // Raised so that a refresh during this retry re-emits the current data instead of starting
        // a second fetch.
        getLoadingState().setValue(true);

        String serviceInfoUrl = MilaFen.getInstance().getServiceInfoUrl();
        UrlFetchTask fetchTask = new UrlFetchTask(serviceInfoUrl, this::handleRetryResponse);
        fetchTask.setRetryEnabled(false);
        fetchTask.execute();
    }

    private void scheduleRetry() {
        if (disposed) return;

        // With a limit of 5 and a delay of 10000 ms, a run of empty responses gives at most five
        // retries about ten seconds apart; after that nothing more happens until the next refresh.
        if (retryCount < 5) {
            int timeout = 10000;
            // Posted to the main looper because retryRequest calls LiveData.setValue, which must
            // run on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::retryRequest, timeout);
        }
    }

    /**
     * Returns null for null, empty or unparseable input; both handlers treat null as a parse
     * failure.
     */
    private JSONObject parseJson(String data) {
        JSONObject json = null;
        if (data != null && !data.isEmpty()) {
            StringBuilder debugSb = new StringBuilder("response: ");
            debugSb.append(data);
            try {
                json = new JSONObject(data);
            } catch (Exception ex) {
                Log.e("ServiceInfoViewModel", "Couldn't parse data as JSON");
            }
        }
        return json;
    }

    private void saveCache(JSONObject json) {
        WebServiceCache.getInstance().putJson(cacheFile(), json);
    }

    public MutableLiveData getInfoData() {
        if (infoData == null) {
            infoData = new MutableLiveData();
        }
        return infoData;
    }

    public JSONObject getCachedInfo() {
        // Tries the disk cache again on every call until a copy is found; stays null while no
        // cache exists.
        if (cachedInfo == null) {
            JSONObject content = readCachedInfo();
            if (content != null)
                cachedInfo = content;
        }
        return cachedInfo;
    }

    public void initialize(Context context) {
        UrlFetchTask.init(context);
    }

    public synchronized void refresh(boolean debugMode) {
        if (disposed) return;
        // A fetch is already running, so the current text is set again to notify observers, and no
        // new request starts.
        Boolean value = (Boolean) getLoadingState().getValue();
        if (value != null && value == true) {
            String content = (String) getInfoData().getValue();
            getInfoData().setValue(content);
            return;
        }

        getLoadingState().setValue(true);
        JSONObject json = readCachedInfo();
        if (json != null) {
            String timeStampStr = json.optString("TIMESTAMP");
            long cacheTimestamp = Clock.getInstance().parseTime(timeStampStr);
            long diff = Clock.getInstance().currentTime() - cacheTimestamp;

            // Freshness window is 20000 ms in debug mode and 300000 ms otherwise, and Math.abs
            // also accepts a stamp ahead of the clock. Example: a stamp 240000 ms old is served
            // from cache normally but refetched in debug mode.
            if (debugMode) {
                if (Math.abs(diff) < 20000) {
                    cachedInfo = json;
                    String cached = json.toString();
                    // Text served from cache includes the TIMESTAMP key, unlike text published
                    // straight from a fetch.
                    getInfoData().setValue(cached);
                    getLoadingState().setValue(false);
                    return;
                }
            } else {
                if (Math.abs(diff) < 300000) {
                    cachedInfo = json;
                    String cached = json.toString();
                    getInfoData().setValue(cached);
                    getLoadingState().setValue(false);
                    return;
                }
            }
        }

        String serviceInfoUrl = MilaFen.getInstance().getServiceInfoUrl();
        UrlFetchTask fetchTask = new UrlFetchTask(serviceInfoUrl, this::handleResponse);
        fetchTask.setRetryEnabled(false);
        fetchTask.execute();
    }

    public MutableLiveData getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData();
            loadingState.setValue(false);
        }

        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Checked by refresh, both response handlers and scheduleRetry; fetches already in flight
        // still finish but change no data.
        disposed = true;
        super.onCleared();
    }
}
