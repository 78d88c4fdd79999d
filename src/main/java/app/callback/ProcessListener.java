/*
 * Callback contract that filters Response2 values and signals when processing completes.
 */
package app.callback;

import app.model.Response2;

public interface ProcessListener {
    void onComplete();

    boolean shouldProcess(Response2 response2);
}
