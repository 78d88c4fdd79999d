/*
 * Base activity for screens that show a web page in a WebView, with a loading overlay and an
 * offline view. onCreate checks connectivity once, shows either the content or the error view, and
 * configures the WebView with a custom user agent, JavaScript and DOM storage. The WebViewClient
 * tracks the current URL: links on the same host load in place, links to another host go to an
 * external app, and geolocation is granted only for the current host. Subclasses load the first
 * page and call showContent or showError to switch between the views.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.PermissionConstants;
import app.databinding.MapViewBinding;

import java.net.URI;

import net.milafen.paikkuri.R;

public abstract class MapViewActivity extends AppCompatActivity {
    /**
     * Public so that subclasses can load URLs and wire the retry button themselves.
     */
    public MapViewBinding binding;
    private WebView webView;
    private LinearLayout overlayView;
    private boolean overlayDisabled = false;
    /**
     * Set to the first URL seen by onPageStarted or shouldOverrideUrlLoading, then updated on
     * every same-host navigation; all host comparisons use it.
     */
    private String currentUrl;
    /**
     * Guards showContent and showError so that each acts only when the visible state actually
     * changes.
     */
    private boolean errorShown = false;
    private boolean offlineMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        binding = MapViewBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        webView = binding.mapView;
        overlayView = binding.progressSpinner.loadingLayout;

        // The network is checked only here; a later loss or recovery does not change offlineMode.
        if(!isNetworkAvailable())
            offlineMode = true;

        // Because errorShown starts false, the showContent branch changes nothing and the web view
        // keeps its layout visibility.
        if(offlineMode)
            showError(null);
        else
            showContent();

        configureWebView();
    }

    /**
     * Counts the network as available only when there is an active network that reports the
     * internet capability; a null active network or null capabilities gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    protected void showContent() {
        if (errorShown) {
            if (binding.offlineView != null)
                binding.offlineView.setVisibility(View.GONE);
            if (binding.mapView != null)
                binding.mapView.setVisibility(View.VISIBLE);
            errorShown = false;
        }
    }

    /**
     * A null or empty description leaves the error text without a suffix in parentheses; the
     * initial offline call passes null.
     */
    protected void showError(String description) {
        if (!errorShown) {
            showConnectionError(description);
            if (binding.mapView != null)
                binding.mapView.setVisibility(View.GONE);
            if (binding.offlineView != null)
                binding.offlineView.setVisibility(View.VISIBLE);
            errorShown = true;
        }
    }

    private void showOverlay() {
        if (!overlayDisabled)
            if(overlayView!=null)
                overlayView.setVisibility(View.VISIBLE);
    }

    private void hideOverlay() {
        if (overlayView != null)
            overlayView.setVisibility(View.GONE);
    }

    private void showConnectionError(String description) {
        if (binding.offlineView != null)
        {
            if (binding.offlineViewErrorTxt != null)
            {
                String text = getString(R.string.webview_connection_failure_text);

                // Example: the description "timeout" yields the failure text followed by "
                // (timeout)".
                if (description != null && !description.isEmpty())
                    text += " (" + description + ")";

                binding.offlineViewErrorTxt.setText(text);
            }
        }
    }

    private void configureWebView(){
        // The user agent is a fixed app name and version, followed by the Android version in
        // parentheses.
        String customUserAgent = String.format("%s/%s (Android/%s)",
                "TransitApp",
                "3.4.15",
                PermissionConstants.androidVersion);

        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(customUserAgent);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation only to origins on the same host as the loaded page. The grant
                // is not retained, so each request is checked again.
                callback.invoke(origin, !isDifferentDomain(origin), false);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideOverlay();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the first page start sets the URL; later starts keep the host set by
                // navigation.
                if (currentUrl == null) {
                    currentUrl = url;
                }
                showOverlay(); // Show overlay when the page starts loading
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String requestedUrl = url.toString();

                if (currentUrl == null) {
                    currentUrl = requestedUrl;
                }

                if (isDifferentDomain(requestedUrl)) {
                    // Intent to open the URL externally
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                    return true; // We handle the URL, preventing default WebView behavior
                } else {
                    // Update the current URL for internal navigation
                    currentUrl = requestedUrl;
                    return false;
                }
            }
        });
    }

    /**
     * Returns the host parsed by java.net.URI, or an empty string when the input is null or fails
     * to parse.
     */
    public String extractHost(String urlString) {
        String domain = "";
        if (urlString != null) {
            try {
                URI url = new URI(urlString);
                domain = url.getHost();
            } catch (Exception ex) {
                Log.e("MapViewActivity", "Error parsing URL ", ex);
            }
        }
        return domain;
    }

    private boolean isDifferentDomain(String requestedUrl) {
        // Until a URL is known, every request counts as same host, so the first load always stays
        // in the WebView.
        if (currentUrl == null) return false;

        String requestedDomain = extractHost(requestedUrl);
        String targetDomain = extractHost(currentUrl);

        return !targetDomain.equals(requestedDomain);
    }
}
