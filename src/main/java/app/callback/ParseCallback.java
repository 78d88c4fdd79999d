package app.callback;

/**
 * Receives the raw body of a SimpleHttpApi call, or null when it failed.
 */
public interface ParseCallback {
    void onResult(String result);
}
