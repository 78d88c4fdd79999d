/*
 * Shows the consumer web page from MilaFen in the web view set up by MapViewActivity. When the
 * SHOW_MAP_WARNING feature flag is on, a warning dialog is shown once. The offline view's retry
 * button reloads the same page.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.MilaFen;
import app.dialog.MessageDialog;

import net.milafen.paikkuri.R;

import config.FeatureFlags;

import app.barcode3.LanguageUpdater;

public class MapNearbyActivity extends MapViewActivity {
    /**
     * Static, so the warning appears at most once per process, not once per activity instance.
     */
    private static boolean warningShown = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!warningShown && FeatureFlags.getInstance().isEnabled("SHOW_MAP_WARNING")) {
            warningShown = true;
            MessageDialog.show(getSupportFragmentManager(), R.string.moving_to_route_quide_service, 0);
        }

        final String consumerUrl = MilaFen.getInstance().getConsumerUrl();
        binding.noNetworkRetryButton.setOnClickListener(view-> onNavigateClick(consumerUrl, view));
        binding.mapView.loadUrl(consumerUrl);
    }

    private void onNavigateClick(String url, View view) {
        loadRoute(url);
    }

    /**
     * Does nothing while offline, which leaves the error view in place; showContent only changes
     * views if an error is currently shown.
     */
    private void loadRoute(String url) {
        if (isNetworkAvailable()) {
            binding.mapView.loadUrl(url);
            showContent();
        }
    }
}
