package app.request;

import android.util.Log;
import android.util.Pair;

import app.MilaFen;
import app.account.ParserFactory;
import app.callback.ParseCallback;
import app.crypto.Clock;
import app.http4.ResponseCache;
import app.http4.SimpleHttpApi;
import app.http4.WebServiceCache;
import app.model.Response2;
import app.prefs.ResultCallback;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Same flow as RequestChain, but each step is answered from ResponseCache when possible and
 * otherwise sent through SimpleHttpApi.
 */
public class NoPipeRequestQueue {
    private int index = 0;
    private ArrayList pending = new ArrayList<>();
    private boolean started = false; // every queue can be started only once
    private ResultCallback sink;
    private boolean strict;
    private Response2 fallback = null; // when set, delivered instead of the last response of the queue

    public NoPipeRequestQueue(ResultCallback sink, boolean strictMode) {
        this.sink = sink;
        strict = strictMode;
    }

    /**
     * Returns null when parsing fails; the exception is only logged. A response with status 1 is
     * cached under getOverrideCommand().
     */
    private Response2 buildResponse(ApiRequest request, final String responseAsString) {
        Response2 response = null;
        try {
            String keyRequest = request.getOverrideCommand();
            response = ParserFactory.parseResponse(request, responseAsString);
            JSONObject jsonObject = new JSONObject(responseAsString);
            // The server JSON also updates the shared Clock, even when the status is not 1.
            Clock.getInstance().updateFromJson(jsonObject);
            if (response.getStatusCode() == 1) {
                response.setSession(request);
                WebServiceCache.getInstance().putResponse(keyRequest, response);// add successful response to the cache
            }
        } catch (Exception ex) {
            Log.e("ApiMsgQNoPipe", "buildResponse " + ex);
        }
        return response;
    }

    /**
     * Returns null when building or parsing the body fails.
     */
    private JSONObject parseRequestBody(ApiRequest request) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(request.buildBody());
        } catch (Exception ex) {
            Log.e("ApiMsgQNoPipe", String.valueOf(ex.getMessage()));
        }
        return jsonObject;
    }

    private synchronized Pair nextPending() {
        if (pending.size() > index) {
            Pair p = (Pair) pending.get(index);
            index++;
            return p;
        } else {
            return null;
        }
    }

    private synchronized void dispatch(final String urlKey, final Pair entry) {
        final ApiRequest request = (ApiRequest) entry.first;
        final ResultCallback callback = (ResultCallback) entry.second;
        SimpleHttpApi httpApi = null;
        // A cache hit is handled synchronously within this call, so consecutive hits recurse
        // through dispatch without any network request.
        Response2 response = ResponseCache.getFromCache(request);
        if (response == null) {
            JSONObject body = parseRequestBody(request);
            if (body == null) {
                sink.onResponse(new Response2(request.getOverrideCommand(), 1, ""));
                return;
            }
            httpApi = new SimpleHttpApi(body, new ParseCallback() {
                @Override
                public void onResult(String result) {
                    Response2 response = buildResponse(request, result);
                    if (callback.onResponse(response)) { // accepts
                        Pair pair = nextPending();
                        if (pair == null) { // there is no pending requests
                            if(fallback != null){
                                sink.onResponse(fallback);
                            } else {
                                sink.onResponse(response);
                            }
                        } else { // there are more pending requests
                            dispatch(urlKey, pair);
                        }
                    } else { // not accepted
                        sink.onResponse(response);
                    }
                }
            });
        } else {
            //mark it as retrieved from cache
            response.setSession(request);
            response.setStatus("accept");

            if (callback.onResponse(response)) { // accepts
                Pair pair = nextPending();
                if (pair == null) { // there is no pending requests
                    if(fallback != null){
                        sink.onResponse(fallback);
                    } else {
                        sink.onResponse(response);
                    }
                } else { // there are more pending requests
                    dispatch(urlKey, pair);
                }
            } else { // not accepted
                sink.onResponse(response);
            }
        }
        // Only a cache miss reaches the network. Failures while configuring or executing are
        // logged, and the sink then receives the same error response as a failed connection.
        if(httpApi != null){
            try {
                httpApi.configure(MilaFen.getInstance().getUserAgent(), 6000, false, urlKey);
                httpApi.execute();
            } catch (Exception ex) {
                Log.e("ApiMsgQNoPipe", "Exception when executing", ex);
                sink.onResponse(new Response2(request.getOverrideCommand(), 1, ""));
            }
        }
    }

    public synchronized void add(ApiRequest request) {
        addRequest(request, null);
    }

    /**
     * the provided checker will be used to know whether the result is ok or not.
     *
     * @param request the request to append
     * @param checker  'your result checker', will be called to see if the queue should continue
     */
    public synchronized void addRequest(ApiRequest request, final ResultCallback checker) {
        ResultCallback chk = checker;
        if (checker == null) {
            // default checker: a missing response or, in strict mode, only status 1 continues the queue
            chk = new ResultCallback() {
                @Override
                public boolean onResponse(Response2 response) {
                    // A parse failure does not stop the queue; if it was the last step and no
                    // fallback is set, the sink receives null.
                    return response == null || !strict || response.getStatusCode() == 1;
                }
            };
        }
        pending.add(Pair.create(request, chk));
    }

    public synchronized void start(String urlKey) {
        // Calling start again does nothing.
        if (started) return;

        started = true;
        Pair pair = nextPending();
        if (pair != null) {
            dispatch(urlKey, pair); // try with the first
        }
    }
}
