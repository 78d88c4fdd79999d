/*
 * Shows a route-guide web page in the map view inherited from MapViewActivity. The page URL is the
 * Digitransit URL with the session language put in place of "{language}". onPause stores the
 * current page URL in the "frontPageState" preferences, and onCreate reopens it. The route URL is
 * loaded instead when nothing is stored or the session language differs from the stored one. When
 * SHOW_MAP_WARNING is enabled, a warning dialog appears once per process.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.MilaFen;
import config.FeatureFlags;
import app.dialog.MessageDialog;

import net.milafen.paikkuri.R;

public class RouteViewActivity extends MapViewActivity {
    private String routeUrl;
    /**
     * Static, so the warning is shown once per process, not once per screen.
     */
    private static boolean mapWarningShown;

    /**
     * Stores the session language and returns true when it differs from the stored one, including
     * a first run with nothing stored, e.g. stored "" and session "fi".
     */
    private boolean updateStoredLanguage() {
        SharedPreferences countryPref = getSharedPreferences("frontPageState", MODE_PRIVATE);

        String consumerLanguage = countryPref.getString("consumerLanguage", "");
        String currentConsumerLanguage =
                MilaFen.getInstance().getConsumerSession().getLanguage();
        if (!consumerLanguage.equals(currentConsumerLanguage)) {

            SharedPreferences.Editor editor = countryPref.edit();
            editor.putString("consumerLanguage", currentConsumerLanguage);
            editor.apply();
            return true;
        }
        return false;
    }

    private void onRouteButtonClicked(View view) {
        loadUrlIfConnected(routeUrl);
    }

    private void loadUrlIfConnected(String url) {
        // Without network nothing is loaded; the retry button calls this again.
        if (isNetworkAvailable()) {
            binding.mapView.loadUrl(url);
            showContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences countryPref = getSharedPreferences("frontPageState", MODE_PRIVATE);

        String frontPageUrl = countryPref.getString("frontpageUrl", "");

        if(!mapWarningShown && FeatureFlags.getInstance().isEnabled("SHOW_MAP_WARNING")) {
            mapWarningShown = true;
            MessageDialog.show(getSupportFragmentManager(), R.string.moving_to_route_quide_service, 0);
        }

        String langCode = MilaFen.getInstance().getConsumerSession().getLanguage();
        routeUrl = MilaFen.getInstance().getDigitransitUrl();
        if (!routeUrl.isEmpty()) {
            routeUrl = routeUrl.replace("{language}", langCode);
        }

        binding.noNetworkRetryButton.setOnClickListener(this::onRouteButtonClicked);

        boolean languageUpdated = updateStoredLanguage();
        // A language change forces the route URL, so a stored page in the old language is not
        // reopened.
        if (frontPageUrl.isEmpty() || languageUpdated) {
            binding.mapView.loadUrl(routeUrl);
        } else {
            binding.mapView.loadUrl(frontPageUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences pref = getSharedPreferences("frontPageState", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Saves the currently shown page so the next onCreate can reopen it.
        editor.putString("frontpageUrl", binding.mapView.getUrl());
        editor.apply();
    }
}
