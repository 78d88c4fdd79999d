package app.request;

import android.util.Pair;

import app.callback.ItemFilter;
import app.http4.HttpApiTask;
import app.model.Response2;
import app.prefs.ResultCallback;

import java.util.ArrayList;

/**
 * Sends queued requests one after another. The sink gets one response: the first rejected or not
 * accepted one, or else the last one (or the fallback) once every step has passed.
 */
public class RequestChain {
    private int index = 0;
    private ArrayList pending = new ArrayList<>();
    private boolean started = false; // every queue can be started only once
    private ResultCallback sink;
    private boolean strict;
    private Response2 fallback = null; // when set, delivered instead of the last response of the chain

    public RequestChain(ResultCallback sink, boolean strictMode) {
        this.sink = sink;
        strict = strictMode;
    }

    /**
     * index only moves forward, so each pending entry is dispatched at most once.
     */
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
        new HttpApiTask(urlKey, new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                // On acceptance the next entry is dispatched from inside this callback, not from
                // start.
                if (((ResultCallback) entry.second).onResponse(response)) { // accepts
                    Pair pair = nextPending();
                    if (pair == null) { // there is no pending requests
                        // The fallback replaces only the final response after every step was
                        // accepted; a chain that stops early still delivers the actual response.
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
                return true;
            }

            @Override
            public boolean rejects(Response2 response) {
                // A rejected response ends the chain, and later entries are never sent.
                sink.onResponse(response);
                return true;
            }
        }).execute(request);
    }

    public synchronized void add(ApiRequest request) {
        addRequest(request, null);
    }

    /**
     * the provided checker will be used to know whether the result is ok or not.
     *
     * @param request the request to append
     * @param checker  'your result checker', will be called to see if the chain should continue
     */
    public synchronized void addRequest(ApiRequest request, final ResultCallback checker) {
        ResultCallback chk = checker;
        if (checker == null) {
            // default checker: in strict mode only status 1 continues the chain
            chk = new ResultCallback() {
                @Override
                public boolean onResponse(Response2 response) {
                    // Non-strict mode accepts every response, so the chain runs to the end.
                    return !strict || response.getStatusCode() == 1;
                }
            };
        }
        pending.add(Pair.create(request, chk));
    }

    /**
     * insert a new pending request to the beginning of the current pending requests
     */
    public synchronized void insertRequest(ApiRequest request, final ResultCallback checker) {
        ResultCallback chk = checker;
        if (checker == null) {
            // default checker: in strict mode only status 1 continues the chain
            chk = new ResultCallback() {
                @Override
                public boolean onResponse(Response2 response) {
                    return !strict || response.getStatusCode() == 1;
                }
            };
        }
        // Inserting at index places it right after the entry already dispatched, so it runs next.
        pending.add(index, Pair.create(request, chk));
    }

    public synchronized void start(String urlKey) {
        // A second start is ignored, even with a different urlKey.
        if (started) {
            return;
        }
        started = true;
        Pair pair = nextPending();
        // An empty chain never calls the sink.
        if (pair != null) {
            dispatch(urlKey, pair); // try with the first
        }
    }

    public synchronized void setFallback(Response2 fallback) {
        this.fallback = fallback;
    }
}
