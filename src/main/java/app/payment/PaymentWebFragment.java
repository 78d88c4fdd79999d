/*
 * Shows a payment page in a WebView with a fixed user agent, JavaScript, DOM storage and cookies,
 * including third-party cookies. A progress indicator tracks page loads, and an offline message
 * replaces the page when the main URL fails. loadUrl can be called before the view exists: the URL
 * is kept and loaded at the end of onCreateView. Geolocation is granted only to the origin of the
 * last requested URL, and every cookie is cleared when the fragment is destroyed.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import app.PermissionConstants;

import net.milafen.paikkuri.R;

public class PaymentWebFragment extends Fragment {
    private ProgressBar progressBar;
    private LinearLayout progressContainer;
    private TextView offlineText;
    private WebView webView;
    /**
     * Cleared by a main-page error so that the following onPageFinished keeps the offline view.
     * Reset when the next page starts.
     */
    private boolean webVisibleOnLoad = true;
    /**
     * Static and shared by all instances. It is set in onCreateView, so a header sent before the
     * first view exists carries an empty string.
     */
    private static String userAgent = "";
    /**
     * Holds a URL requested while webView was still null, for onCreateView to load.
     */
    private String pendingUrl = "";
    /**
     * The last URL passed to loadUrl. It is used to decide which origin may get geolocation.
     */
    private String requestedUrl = "";

    private boolean isRequestedOrigin(String origin) {
        if (origin == null || requestedUrl == null || requestedUrl.isEmpty()) {
            return false;
        }
        Uri requested = Uri.parse(requestedUrl);
        Uri requesting = Uri.parse(origin);
        // Scheme and host are compared without regard to case, and ports must match exactly. Uri
        // returns -1 for a missing port, so an origin with an explicit default port differs from a
        // URL without one.
        return requested.getScheme() != null && requested.getScheme().equalsIgnoreCase(requesting.getScheme())
                && requested.getHost() != null && requested.getHost().equalsIgnoreCase(requesting.getHost())
                && requested.getPort() == requesting.getPort();
    }

    private void showWebView() {
        offlineText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showOfflineView() {
        webView.setVisibility(View.GONE);
        offlineText.setVisibility(View.VISIBLE);
    }

    public void clearCookies(Context context) {
        // Removes cookies for every site, not only the payment page. flush writes the removal to
        // persistent storage. The context argument is not used.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public void loadUrl(String url) {
        HashMap<String,String> urlHeaders = new HashMap<String,String>();
        urlHeaders.put("User-Agent", userAgent);
        // Recorded before loading, so geolocation checks for the new page compare against it.
        requestedUrl = url;
        if (webView == null) {
            pendingUrl = url;
        } else {
            webView.loadUrl(url, urlHeaders);
        }
    }

    public void configureWebViewStorage() {
        webView.setWillNotCacheDrawing(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        // Geolocation data goes under the app's private files directory. This needs an attached
        // activity.
        webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_webpayment, container, false);
        // Get reference to the views.
        // The progress bar indicates page load progress.
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressIndicator);
        this.progressContainer = (LinearLayout) view.findViewById(R.id.progressIndicatorView);
        // Initialize the progress bar.
        this.progressBar.setMax(100);
        this.progressBar.setProgress(0);
        this.progressContainer.setVisibility(View.VISIBLE);

        this.offlineText = (TextView)view.findViewById(R.id.offlineViewErrorTxt);



        this.webView = (WebView)view.findViewById(R.id.webView);
        // The user agent must be built before the first load below, because both the header and
        // the settings use it.
        userAgent = String.format("%s/%s (Android/%s)", "iQ-Paikkuri", "3.4.15", PermissionConstants.androidVersion);
        this.webView.setWebViewClient( new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String message = "mWebView.onPageFinished(" + url + ")";
                // progressBar is nulled in onDestroy. This guard stops late callbacks from
                // touching the progress views after that.
                if (progressBar == null)
                    return;
                progressBar.setProgress(100);

                progressContainer.setVisibility(View.GONE);
                progressBar.setProgress(0);
                if(webVisibleOnLoad)
                    showWebView();
            }

            @Override
            public void  onPageStarted(WebView view, String url, Bitmap favicon) {
                String message = "mWebView.onPageStarted(" + url + ")";

                progressContainer.setVisibility(View.VISIBLE);
                webVisibleOnLoad = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String message = "mWebView.onReceivedError(" + errorCode + ") " + description + " " + failingUrl;
                if (progressBar == null)
                    return;
                // Only a failure of the page currently shown switches to the offline view. Errors
                // for sub-resources leave the page visible.
                if(failingUrl.equals(view.getUrl()))
                {

                    progressBar.setProgress(100);
                    progressContainer.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    webVisibleOnLoad = false;
                    showOfflineView();
                }
            }

            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
            {
                // The newer callback forwards main-frame failures to the older overload, so both
                // API levels share one handling path.
                if(request.getUrl().toString().equals(view.getUrl()))
                    this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());

            }
        });
        webView.getSettings().setUserAgentString(userAgent);
        // Enable JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // Enable/disable zoom controls.
        webView.getSettings().setSupportZoom(false);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);




        webView.clearFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // The drawing-cache and geolocation-path settings are applied only on Android N and
        // earlier.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
        {
            configureWebViewStorage();
        }


        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView,true);
        cookieManager.setAcceptCookie(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Permission is granted only to the origin matching the requested URL and is not
                // retained, because the last argument is false.
                callback.invoke(origin, isRequestedOrigin(origin), false);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                String message = "" + progress;
                if (progressBar != null)
                    progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

        });

        webView.requestFocus(View.FOCUS_DOWN);

        // Replays a URL that was requested before the WebView existed.
        if( !this.pendingUrl.isEmpty()){
            loadUrl(this.pendingUrl);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        // Nulling the progress bar first makes the WebView callbacks return early if they fire
        // during teardown.
        this.progressBar = null;
        clearCookies(this.getActivity());
        super.onDestroy();
    }
}
