package app.prefs;

import app.model.Response2;

/**
 * One server response for the caller; the returned flag tells a RequestChain whether to go on.
 */
public interface ResultCallback {
    boolean onResponse(Response2 response);
}
