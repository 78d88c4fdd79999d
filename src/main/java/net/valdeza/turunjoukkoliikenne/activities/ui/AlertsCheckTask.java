/*
 * Compares a freshly fetched alerts JSON document with the cached alerts file and reports the
 * outcome through the view model's LiveData. It runs on the worker thread that checkAlerts starts,
 * so parsing and reading the cache happen off the main thread. Each LiveData update is posted to
 * viewModel.mainHandler because LiveData.setValue must run on the main thread. There are three
 * outcomes: new alerts with a count, pending alerts with a count, or a plain update flag when
 * nothing is cached.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class AlertsCheckTask implements Runnable {

    final MainViewModel viewModel;
    final String json;

    AlertsCheckTask(MainViewModel viewModel, String json) {
        this.viewModel = viewModel;
        this.json = json;
    }

    private void notifyNewAlerts(int alertCount) {
        viewModel.getAlertsLiveData().setValue(true);
        viewModel.getNewAlertCountLiveData().setValue(alertCount);
    }

    private void notifyPendingAlerts(int alertCount) {
        viewModel.getAlertsLiveData().setValue(true);
        viewModel.getNewAlertCountLiveData().setValue(alertCount);
    }

    private void notifyAlertsUpdated() {
        viewModel.getAlertsLiveData().setValue(true);
    }

    @Override
    public void run() {
        // A null or empty body does nothing, and no LiveData changes.
        if (json != null && !json.isEmpty()) {
            JSONObject root = viewModel.parseResponse(json);
            if (root != null) {
                // A null result means no cached alerts file could be read, so only the updated
                // flag is raised, without a count.
                JSONObject oldJson = viewModel.readAlertsJson();
                if (oldJson != null) {
                    JSONArray oldArray = oldJson.optJSONArray("alerts");
                    JSONArray newArray = root.optJSONArray("alerts");
                    // The cache has no "alerts" array, so every entry in the new array counts as
                    // new. For example, 4 new entries post a count of 4, and a missing new array
                    // posts 0.
                    if (oldArray == null) {
                        int numberOfNewAlerts = newArray != null ? newArray.length() : 0;
                        viewModel.mainHandler.post(() -> { notifyNewAlerts(numberOfNewAlerts); });
                    } else if (newArray != null && newArray.length() >= oldArray.length()) {
                        int numberOfNewAlerts = viewModel.countNewAlerts(oldArray, newArray);
                        // A count of zero posts nothing.
                        if (numberOfNewAlerts > 0) {
                            viewModel.mainHandler.post(() -> {
                                notifyPendingAlerts(numberOfNewAlerts);
                            });
                        }
                    }
                } else {
                    viewModel.mainHandler.post(() -> {
                        notifyAlertsUpdated();
                    });
                }
            } else {
                Log.e("MainActivityVM", "parse json failed!");
            }
        }
    }
}
