/*
 * Base activity for screens that show one page in a WebView, with a loading animation and an error
 * view. Subclasses call loadUrl and implement onPageReady, which runs each time a page finishes
 * loading. The WebViewClient switches between the web view and the error view. A failure of the
 * main page URL hides the page, records the URL and schedules a reload five seconds later through
 * the shared handler. onPageStarted and onPageFinished drive the animation and bring the page
 * back. onDestroy cancels a pending retry and clears all cookies.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.MilaFen;
import app.PermissionConstants;
import app.barcode3.LoadingAnimator;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.databinding.AddCreditCardBinding;

import java.util.HashMap;

import net.milafen.paikkuri.R;

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewActivity extends AppCompatActivity {
    private AddCreditCardBinding binding;
    /**
     * Cleared when the main page fails and set again whenever a load starts, so onPageFinished for
     * a failed load leaves the error view up.
     */
    private boolean webViewVisible;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted after a main page error; it is created in the constructor as a method reference and
     * removed in onDestroy so it cannot fire on a destroyed activity.
     */
    private final Runnable retryRunnable;
    private String lastFailedUrl;
    /**
     * URL last passed to loadUrl; geolocation prompts are checked against its origin.
     */
    private String loadedUrl;

    private LoadingAnimator progressHelper;

    public WebViewActivity() {
        super();
        webViewVisible = true;
        retryRunnable = this::retryLoad;
        progressHelper = null;
    }

    /**
     * Reloads whatever the WebView currently holds, which after a main page error is the URL that
     * failed.
     */
    private void reloadPage() {
        if (lastFailedUrl != null) {
            binding.webView.reload();
        }
    }

    /**
     * Runs from the handler on the main looper once the 5000 ms delay has passed.
     */
    private void retryLoad() {
        if (binding.webView == null)
            return;
        runOnUiThread(this::reloadPage);
    }

    private void enableDrawingCache() {
        binding.webView.setWillNotCacheDrawing(false);
    }

    private void configureLegacyWebView() {
        binding.webView.setAlwaysDrawnWithCacheEnabled(true);
        binding.webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        binding.webView.requestFocus(View.FOCUS_DOWN);
    }

    private void showErrorView() {
        binding.webView.setVisibility(View.GONE);
        binding.webErrorView.setVisibility(View.VISIBLE);
    }

    private String getVersion() {
        return "3.4.15";
    }

    private void showWebView() {
        binding.webErrorView.setVisibility(View.GONE);
        binding.webView.setVisibility(View.VISIBLE);
    }

    private boolean isLoadedOrigin(String origin) {
        if (loadedUrl == null || origin == null) {
            return false;
        }
        Uri loaded = Uri.parse(loadedUrl);
        Uri requested = Uri.parse(origin);
        return loaded.getScheme() != null
                && loaded.getScheme().equalsIgnoreCase(requested.getScheme())
                && loaded.getHost() != null
                && loaded.getHost().equalsIgnoreCase(requested.getHost())
                && loaded.getPort() == requested.getPort();
    }

    public abstract void onPageReady();

    public void loadUrl(String url) {
        HashMap<String, String> header = new HashMap<>();
        header.put("User-Agent",
                String.format("%s/%s (Android/%s)", "Transit-App", getVersion(), PermissionConstants.androidVersion));
        // Stored before the load starts, so geolocation prompts raised by this page already see
        // its URL.
        loadedUrl = url;
        binding.webView.loadUrl(url, header);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddCreditCardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        progressHelper = new LoadingAnimator(getApplicationContext(), binding.milafenProgress);

        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                new StringBuilder().append("mWebView.onPageFinished(").append(url).append(")");
                // onPageReady runs before the animation stops and before the view is switched
                // back.
                onPageReady();
                progressHelper.stop();
                if (webViewVisible)
                    showWebView();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                new StringBuilder().append("mWebView.onPageStarted(").append(url).append(")");
                progressHelper.start();
                webViewVisible = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                "mWebView.onReceivedError(".concat(Integer.toString(errorCode)).concat(")");

                // Errors for subresources are ignored; only a failure of the URL the view is
                // showing swaps in the error view and schedules the retry.
                if (failingUrl.equals(view.getUrl())) {
                    webViewVisible = false;
                    showErrorView();
                    lastFailedUrl = failingUrl;
                    handler.postDelayed(retryRunnable, 5000);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.getUrl().toString().equals(view.getUrl())) {
                    onReceivedError(view, error.getErrorCode(),
                            error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });

        String UA = String.format(
                "%s/%s (Android/%s)", "Transit-App", getVersion(), PermissionConstants.androidVersion);
        binding.webView.getSettings().setUserAgentString(UA);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setSupportZoom(false);
        binding.webView.getSettings().setDatabaseEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        binding.webView.getSettings().setSupportMultipleWindows(false);
        binding.webView.getSettings().setBuiltInZoomControls(false);
        binding.webView.clearFocus();
        binding.webView.setFocusable(true);
        binding.webView.setFocusableInTouchMode(true);

        // API 27 and below get the drawing cache enabled; API 24 and below also get cached
        // drawing, a geolocation database path in the app's files directory, and focus.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            enableDrawingCache();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            configureLegacyWebView();
        }
        // CookieManager is process-wide, so these settings and the removal in onDestroy apply to
        // every WebView in the app.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);
        cookieManager.setAcceptCookie(true);
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location only to the origin of the page passed to loadUrl; the false
                // argument keeps the decision from being remembered, so each prompt is decided
                // again.
                callback.invoke(origin, isLoadedOrigin(origin), false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a queued reload from touching the WebView after destruction.
        handler.removeCallbacks(retryRunnable);
        LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).unregisterReceiver(errorReceiver);
        clearCookies(this);
        super.onDestroy();
    }

    /**
     * Removes every cookie, then flushes so that the removal also reaches persistent storage.
     */
    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * When a broadcast arrives, the error view's text is replaced with the generic web page error
     * string.
     */
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (binding.webErrorView != null) {
                binding.webErrorView.setText(R.string.web_page_error);
            }
        }
    };
}
