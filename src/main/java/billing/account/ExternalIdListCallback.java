/*
 * Receives fetched external id entries, or null with an optional failure response.
 */
package billing.account;

import app.model.Response2;

import org.json.JSONArray;

public interface ExternalIdListCallback {
    void onResult(JSONArray entries, Response2 response);
}
