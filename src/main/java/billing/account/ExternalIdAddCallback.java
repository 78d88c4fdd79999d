/*
 * Reports whether adding an external id succeeded, with the response on rejection.
 */
package billing.account;

import app.model.Response2;

public interface ExternalIdAddCallback {
    void onResult(boolean success, Response2 response);
}
