/*
 * Reports whether the server accepted the updated external id list.
 */
package billing.account;

import app.model.Response2;

public interface ExternalIdRemoveCallback {
    void onResult(boolean removed, Response2 response);
}
