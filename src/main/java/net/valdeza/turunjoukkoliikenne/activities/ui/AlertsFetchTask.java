/*
 * Checks, off the main thread, whether a freshly fetched alerts document holds more alerts than
 * the cached copy, and sets the view model's alertsUpdated LiveData through its mainHandler, since
 * setValue must run on the main thread.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class AlertsFetchTask implements Runnable {
    private static final String TAG = "MainActivityVM";

    AlertsFetchTask(final TransactionViewModel viewModel1,  final String jsonString) {
        viewModel = viewModel1;
        alertsJson = jsonString;
    }

    final TransactionViewModel viewModel;
    final String alertsJson;


    @Override
    public void run() {
        if (alertsJson == null || alertsJson.isEmpty())
        {
            return;
        }

        JSONObject json = viewModel.parseResponse(alertsJson);
        if (json != null)
        {
            JSONObject stored = viewModel.loadAlerts();
            // A missing cache, or a cache with no alerts array, also sets alertsUpdated to true.
            if (stored == null) {
                viewModel.mainHandler.post(() -> notifyLoadFailed());
                return;
            }
            JSONArray array = stored.optJSONArray("alerts");
            if (array == null) {
                viewModel.mainHandler.post(() -> notifyStoredAlertsMissing());
                return;
            }
            JSONArray otherArray = json.optJSONArray("alerts");
            // Signals only when the fetched array is strictly longer: 3 stored and 4 fetched posts
            // a signal, while 4 and 4 does not.
            if (otherArray != null && otherArray.length() > array.length()) {
                viewModel.mainHandler.post(() -> notifyNewAlerts());
            }
        }
        else
        {
            Log.e(TAG, "parse json failed!");
        }
    }

    private void notifyNewAlerts()
    {
        viewModel.getAlertsUpdated().setValue(true);
    }

    private void notifyStoredAlertsMissing()
    {
        viewModel.getAlertsUpdated().setValue(true);
    }

    private void notifyLoadFailed()
    {
        viewModel.getAlertsUpdated().setValue(true);
    }
}
