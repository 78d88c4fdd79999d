/*
 * Contract for deciding whether a Response2 is accepted or rejected.
 */
package app.callback;

import app.model.Response2;

public interface ItemFilter {
    boolean accepts(Response2 response2);

    boolean rejects(Response2 response2);
}
