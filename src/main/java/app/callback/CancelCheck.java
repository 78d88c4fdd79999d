package app.callback;

/**
 * Polled by a running request to see whether it should stop; also handed on as the "done" signal of
 * logout and shutdown.
 */
public interface CancelCheck {
    boolean isCancelled();
}
