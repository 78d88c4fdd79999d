/*
 * Hosts a WebView that shows a shop page, built either from a fixed target URL or from a command
 * filled into a URL template, and tracks each load with an integer state: stopped, created,
 * loading, complete or error. Loads started by navigateToMainUrl first load a blank HTML page and
 * keep the real URL pending. The PageLoadClient callbacks load that URL once the blank page
 * finishes, poll progress with a one-minute limit, and turn failures into an offline view with a
 * retry button. Lifecycle callbacks toggle canLoad, which gates startLoadPage, and refreshPage
 * starts a load only when the state is not complete. A 403 response triggers one delayed reload
 * with a fresh login URL, and a shared partial wake lock plus the keep-screen-on flag are held
 * from page start until finish or error.
 */
package app.webshop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.webkit.WebResourceErrorCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewFeature;

import java.util.ArrayList;
import java.util.HashMap;

import app.MilaFen;
import milafen.MilafenLayer;
import app.PermissionConstants;
import app.barcode3.DarkModeUtils;
import app.crypto.LocationFinder;
import config.FeatureFlags;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.milafen.paikkuri.R;

public class WebPageFragment extends BaseFragment {

    /**
     * Receives load results: onPageStateChanged gets the state and URL from onPageFinished, or a
     * null URL when a delayed complete state is notified; onLoadStateChanged gets every other
     * delayed state.
     */
    public interface LoadStateListener {
        void onLoadStateChanged(int cmd);
        void onPageStateChanged(int cmd, String url);
    }

    // Load states
    private static final int LOAD_ERROR = -1;
    /**
     * The raw values -1, 0, 1 and 2 are also compared directly throughout the class, so they must
     * stay equal to these constants.
     */
    private static final int LOAD_STOPPED = 0;
    private static final int LOAD_CREATED = 1;
    private static final int LOAD_LOADING = 2;
    private static final int LOAD_COMPLETE = 3;

    /**
     * Set from the first real page that finishes; canLoadMore never goes back once the view shows
     * this URL again.
     */
    private String initialUrl;
    /**
     * Used by buildUrl only when targetUrl is null, because navigateToMainUrl prefers targetUrl.
     */
    private String command;

    /**
     * Cleared in onDestroy so later delayed notifications find no listener.
     */
    private LoadStateListener loadListener;

    // Params for command to build url.
    private String commandParams;

    /**
     * Stops resetAndReload from starting a second reset while one is still running.
     */
    private boolean refreshing = false;

    /**
     * Static, so one value is shared by every instance; loadUrl resets it to false, and while it
     * is true onPageFinished reports an error instead of completion.
     */
    public static boolean loadCancelled = false;
    /**
     * True after onCreate so that the first onResume does not repeat the refresh that onStart has
     * just made.
     */
    private boolean skipNextRefresh = false;

    /**
     * Set when the progress watch gives up after a minute; onPageFinished then records an error,
     * and loadUrl shows the offline view.
     */
    private boolean urlOverridden = false;
    /**
     * True only between onStart/onResume and onPause/onStop, and set by onHide and resetAndReload;
     * startLoadPage and the progress watch do nothing while it is false.
     */
    private boolean canLoad = false;
    /**
     * The value "NO_LOGIN" makes buildUrl put a fresh login path into the URL instead of
     * reloading. After each finished page it holds the current login identity.
     */
    private String loginMode = "";
    /**
     * Set when onStop arrives during a load. onStart then resets the state to created so that its
     * refresh loads again, and onPageFinished skips the state update meanwhile.
     */
    private boolean stoppedWhileLoading = false;

    private ViewGroup rootView;
    // Progress
    private LinearLayout progressSpinner;
    // WebView & Other UI elements
    protected CustomWebView webView;
    private View offlineView;
    private TextView offlineErrorText;

    /**
     * Static and created on the first onAttach, so all instances acquire and release the same
     * lock.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Makes showOfflineView and showWebView idempotent. While the offline view is visible, a later
     * showOfflineView call leaves its message unchanged.
     */
    private boolean offlineShown = false;
    /**
     * Starts at 1, which is LOAD_CREATED, so the first startLoadPage navigates.
     */
    private int loadState = 1;

    /**
     * When true, showProgressView never shows the spinner; hideProgressView still works.
     */
    private boolean hideProgress = false;

    private String tag = "";

    /**
     * When false, buildUrl removes the {login} placeholder and never reloads in place.
     */
    protected boolean setUserLogin = true;

    /**
     * When true, buildUrl sends "0.0" for both coordinates.
     */
    private boolean skipLocation = false;

    /**
     * When set, it takes priority over command and is loaded as is.
     */
    protected String targetUrl = null;

    /**
     * Error codes listed here are ignored completely by onReceivedError.
     */
    private final ArrayList<Integer> retryErrorCodes = new ArrayList<Integer>();

    /**
     * When true, resource and HTTP errors are handled only for the URL the view currently shows,
     * so failing subresources do not switch to the offline view.
     */
    private boolean mainFrameOnly = true;

    /**
     * Decides under the instance lock whether a new navigation is needed. The state is forced to
     * created when the page is not fully loaded, when the blank page is shown, or when a fresh
     * login is pending. Navigation then runs only for created or error. Example: a complete page
     * at progress 100 with loginMode "NO_LOGIN" becomes created and reloads, but one with a normal
     * login identity stays complete and nothing happens.
     */
    private void startLoadPage() {

        Log.d(WebPageFragment.class.getSimpleName(), "startLoadPage " + tag);

        synchronized (this) {

            if (webView == null) {
                Log.e(WebPageFragment.class.getSimpleName(), "Cannot load page. WebView missing...");
                return;
            }
            if (!canLoad) {
                Log.e(WebPageFragment.class.getSimpleName(), "Not allowed to load page...");
                return;
            }

            // States other than loading or stopped are reset to created, but only when a fresh
            // login was requested.
            if (loadState != 2 && loadState != 0) {
                if (setUserLogin && loginMode.equals("NO_LOGIN")) {
                    loadState = 1;
                }
            }

            // A partly loaded page is always loaded again from the start.
            if (webView.getProgress() < 100) {
                // Jos ei ole edes ladattusta, oletetaan perstuksista.
                loadState = 1;
            }

            // The blank placeholder page counts as not loaded, so the real URL is loaded.
            if (webView.getUrl() != null && webView.getUrl().contains(emptyPageHtml)) {
                loadState = 1;
            }

            if (loadState == 1 || loadState == -1) {
                //Force reload
                navigateToMainUrl();
            }

        }
    }

    /**
     * True while a 403 retry is in progress. A second 403 during that time is not retried again;
     * the flag is cleared by any real page finish, by a non-403 error, or 61.5 s after the retry
     * was scheduled.
     */
    private boolean reloadingOtp = false;
    /**
     * The real URL waiting for the blank page to finish; it is consumed once and then set back to
     * null.
     */
    private String pendingUrl = null;
    /**
     * The last URL passed to loadUrl; only its origin is granted geolocation.
     */
    private String mainPageUrl = null;

    /**
     * Matches scheme and host ignoring case, and requires equal ports. Uri.getPort returns -1 when
     * no port is written, so an origin with an explicit default port does not match one without
     * it. Null input or a page URL without scheme or host gives false.
     */
    private boolean isMainPageOrigin(String origin) {
        if (mainPageUrl == null || origin == null) {
            return false;
        }
        Uri page = Uri.parse(mainPageUrl);
        Uri requested = Uri.parse(origin);
        return page.getScheme() != null && page.getHost() != null
                && page.getScheme().equalsIgnoreCase(requested.getScheme())
                && page.getHost().equalsIgnoreCase(requested.getHost())
                && page.getPort() == requested.getPort();
    }

    // Avoid blank pages from history;
    private final String emptyPageHtml = "<html><head></head><body></body></html>";

    /**
     * A fresh instance is installed by configureWebView and again by each loadUrl, so its progress
     * handler and flags start clean for each navigation.
     */
    protected class PageLoadClient extends WebViewClientCompat {

        private Handler progressHandler = null;
        private Runnable progressTask = null;
        private boolean progressChecking = false;
        private int lastProgress = 0;
        private long progressStartTime = 0L;
        private boolean urlOverriddenFlag = false;

        /**
         * Cancels any pending poll, restarts the one-minute clock from now and schedules the first
         * check after 10 ms.
         */
        private void startProgressWatch(){
            Log.d(WebPageFragment.class.getSimpleName(),"followupPageLoading for " + tag);

            if(!canLoad) {
                return;
            }
            progressStartTime = SystemClock.uptimeMillis();
            lastProgress = 0;
            progressChecking = false;
            if (progressHandler != null && progressTask != null) {
                progressHandler.removeCallbacks(progressTask);
            }
            // Start looping to check loading progress and report....
            progressHandler = new Handler(Looper.getMainLooper());
            progressTask= createProgressTask();
            progressHandler.postDelayed(progressTask, 10);
        }

        private Runnable createProgressTask() {

            return () -> checkProgress();

        }

        /**
         * One poll runs while the state is loading: it reschedules itself every 250 ms, or after
         * 500 ms when progress went down, and stops rescheduling at progress 100 or once the state
         * changes. If progress did not drop and more than 60000 ms have passed since the watch
         * started, it marks the load stopped and overridden and stops the WebView, which sends
         * onPageFinished into its error branch.
         */
        private void checkProgress() {

            if (!progressChecking) {
                progressChecking = true;
                if (loadState == 2 && webView != null) {
                    int currentProgress = webView.getProgress();
                    Log.d(WebPageFragment.class.getSimpleName(), "Loading from " + getTagName() + " @ " + currentProgress);

                    // Progress going down means a new load began, so the poll restarts its
                    // baseline and checks less often.
                    if(lastProgress > currentProgress) {

                        lastProgress = currentProgress;
                        if (progressHandler != null && currentProgress < 100) {
                            progressHandler.postDelayed(progressTask, 500);
                        }
                        urlOverridden = false;
                    } else {
                        if (SystemClock.uptimeMillis() > progressStartTime + 60000) {
                            Log.e(WebPageFragment.class.getSimpleName(), "followupPageLoadingProgress : no progress within one minute. Stop loading of page.");

                            loadState = LOAD_STOPPED;
                            progressStartTime = 0;
                            lastProgress = 0;
                            urlOverridden = true;
                            Log.e(WebPageFragment.class.getSimpleName(), "Stop loading @ " + currentProgress);
                            webView.stopLoading();
                        } else {
                            lastProgress = currentProgress;
                            if (progressHandler != null && currentProgress < 100) {
                                progressHandler.postDelayed(progressTask, 250);
                            }
                            urlOverridden = false;
                        }
                    }
                }
                progressChecking = false;
            }
        }

        /**
         * Runs 1 s after a 403. Setting loginMode to "NO_LOGIN" makes buildUrl build a new login
         * path with a fresh one-time value instead of reloading the failing page.
         */
        private void retryAfterBadOtp() {
            loginMode = "NO_LOGIN";
            Log.e(WebPageFragment.class.getSimpleName(), "reload bad otp..");
            reloadingOtp = true;
            try {
                navigateToMainUrl();
            } catch(Exception e) {
                Log.e(WebPageFragment.class.getSimpleName(), "Exception restarting invalid security load", e);
            }
        }

        /**
         * Runs 61.5 s after a 403 so that a later 403 can trigger a retry again.
         */
        private void clearOtpRetry() {
            reloadingOtp = false;
        }

		/**
		 * For the blank page it only hands over to pendingUrl, clearing history first so that back
		 * navigation cannot return to the blank page or older pages. For a real page it ends the
		 * progress watch, then sets the state to complete or, when the load was stopped, failed,
		 * cancelled or given up, to error with the offline view. It then reports to the listener
		 * and records the current login identity.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			
			Log.d(WebPageFragment.class.getSimpleName(), "onPageFinished (tag: " + tag + ")");

            releaseWakeLock();

            // A blank page finishing without a pending URL, for example after an error, leaves the
            // state and views as they are.
            if (url.contains(emptyPageHtml)) {
                super.onPageFinished(view, url);

                // Load up something from pendingUrl, if set null...
                if (pendingUrl != null) {
                    String bUrl = pendingUrl;
                    pendingUrl = null;

                    webView.clearHistory();
                    webView.loadUrl(bUrl);
                }

                return;
            }

            hideProgressView();

            // If reload normal data, then it is no more reloadingOtp...
            reloadingOtp = false;

            if (progressHandler != null && progressTask != null) {
                // If the progress is reaching 100 no more loop needed. Prevent potential leak...
                progressHandler.removeCallbacks(progressTask);
            }

            // A page finishing after a URL was taken over by shouldOverrideUrl skips the state
            // update and the listener callback.
            if (urlOverriddenFlag) {
                // A specialised processing is needed for the ovveride case...
                urlOverriddenFlag = false;
                return;
            }

            if (initialUrl == null) {
                initialUrl = url;
            }

            // After a stop during loading the state is left for onStart to reset, but the listener
            // is still told the current state.
            if (!stoppedWhileLoading) {
                if (!loadCancelled) {
                    if (webView != null && loadState != LOAD_STOPPED && loadState != LOAD_ERROR && !urlOverridden) {
                        loadState = LOAD_COMPLETE;
                        updateVisibility();
                    } else {
                        loadState = LOAD_ERROR;
                        Log.e(WebPageFragment.class.getSimpleName(), "page load failed. the net missing...");
                        showOfflineView(null);
                    }
                } else {
                    Log.e(WebPageFragment.class.getSimpleName(), "page load cancelled.");

                    loadState = LOAD_ERROR;
                    showOfflineView(null);
                }
            }

			super.onPageFinished(view, url);

            if (loadListener != null) {
                loadListener.onPageStateChanged(loadState, url);
            }

            // From now on buildUrl reloads the shown page instead of building a new login URL,
            // until something sets "NO_LOGIN" again.
            loginMode = MilaFen.getInstance().getLoginIdentity();

            rootView.invalidate();
		}

        /**
         * Holds the wake lock for every page, including the blank one, but starts the loading
         * state, spinner and progress watch only for real pages.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Log.d(WebPageFragment.class.getSimpleName(), "onPageStarted " + tag);


            acquireWakeLock();
            if (url.contains(emptyPageHtml)) {
                super.onPageStarted(webView, url, favicon);
                return;
            }

            loadState = LOAD_LOADING;
            showProgressView();

            // A pending override from the previous URL must not keep polling the page that
            // replaces it.
            if (urlOverriddenFlag) {
                // As we are already loading a new url, lets not check the progress of previous one.
                urlOverriddenFlag = false;
                if (progressHandler != null && progressTask != null) {
                    progressHandler.removeCallbacks(progressTask);
                }
            }

            super.onPageStarted(webView, url, favicon);

            startProgressWatch();
        }

        /**
         * Central error handler; the HTTP, SSL and compat callbacks forward here, so errorCode may
         * be a WebView error constant, an HTTP status or an SSL primary error. Except for 403 it
         * shows the offline view with "code description", records an error unless cancelled or
         * already stopped, replaces the page with the blank page, and notifies the listener after
         * 100 ms. A first 403 schedules a login retry instead.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(WebPageFragment.class.getSimpleName(), "onReceivedError " + tag + " load failed. errorCode = " + errorCode + " description " + description);

            releaseWakeLock();
            if (progressHandler != null && progressTask != null) {
                progressHandler.removeCallbacks(progressTask);
            }

            hideProgressView();

            boolean useError = true;
            for (int i : retryErrorCodes) {
                if (errorCode == i) {
                    useError = false;
                    break;
                }
            }

            if (useError) {
                Log.e(WebPageFragment.class.getSimpleName(), "ERROR : " + errorCode + " " + description + " failingUrl " + failingUrl);
                // A 403 never shows the offline view here, because it is answered with a login
                // retry.
                if (errorCode != 403) {
                    showOfflineView(errorCode + " " + description);
                }
                if (!loadCancelled) {
                    if (loadState != LOAD_STOPPED) {
                        loadState = LOAD_ERROR;
                        Log.e(WebPageFragment.class.getSimpleName(), "page load failed.");
                    } else {
                        Log.e(WebPageFragment.class.getSimpleName(), "page load failed. the net missing...");
                    }
                }
                if (webView != null) {
                    if (errorCode != 403) {
                        // Loading the blank page without a pending URL clears the failed content;
                        // clearing history and cache means a retry cannot show stale data.
                        webView.loadData(emptyPageHtml, "text/html", "UTF-8");
                        reloadingOtp = false;
                        webView.clearHistory();
                        webView.clearCache(true);

                        // The value is captured now, so a later state change does not alter what
                        // the listener receives.
                        scheduleLoadStateNotify(loadState);
                    } else {
                        // During a retry a further 403 only reaches the superclass, so the page
                        // stays as the server sent it.
                        if (reloadingOtp) {
                            // Other case.. Again bad otp. swallow this as normal 403.
                        } else {
                            // Kokeillaan reloada bad Otp tilanne...
                            super.onReceivedError(view, errorCode, description, failingUrl);

                            // Both posts use new main-looper handlers and are not cancelled
                            // anywhere, so they run even if the fragment has left the screen.
                            Runnable checker = () -> retryAfterBadOtp();

                            new Handler(Looper.getMainLooper()).postDelayed(checker, 1000);

                            checker = () -> clearOtpRetry();

                            new Handler(Looper.getMainLooper()).postDelayed(checker, 61500);

                            return;
                        }
                    }
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Forwards the HTTP status and reason phrase. With mainFrameOnly, a request counts only
         * when its URL equals the view's current URL.
         */
        @SuppressLint("WebViewClientOnReceivedSslError")
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            releaseWakeLock();

            // Even some simple load time failures raise only main frame
            if(mainFrameOnly) {
                if (request.getUrl().toString().equals(view.getUrl())) {
                    onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
                }
            } else {
                onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Shows the offline view with the SSL primary error code; the superclass's default
         * handling cancels the request.
         */
        @SuppressLint("WebViewClientOnReceivedSslError")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            onReceivedError(view, error.getPrimaryError(), "SSL ERROR", "");
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * For a renderer killed by the system, replaces the dead view with a new CustomWebView
         * that has the same id and layout params at the same child index, configures it, and
         * starts loading again, which happens only while canLoad is true. Returning true in every
         * case tells the WebView that the app handled the loss, so the app process is not ended
         * with it.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The renderer might have crashed due to an app error, or the system may have killed
            // the renderer to reclaim memory. Check if we are in response to a system-triggered kill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!detail.didCrash()) {
                    Log.e(WebPageFragment.class.getSimpleName(), "System killed the WebView rendering process " +
                            "to reclaim memory. Recreating...");
                    // Try to recreate it. Note we have only one WebView instance at a time.
                    try {
                        if (rootView != null) {
                            webView = rootView.findViewById(R.id.webView);
                            if (webView.getLayoutParams() != null) {
                                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                                // If the old view is not a direct child of rootView, indexOfChild
                                // gives -1 and addView places the new view last.
                                int index = rootView.indexOfChild(view);
                                ((ViewGroup) view.getParent()).removeView(view);
                                view.destroy();

                                webView = new CustomWebView(rootView.getContext());
                                webView.setId(R.id.webView);
                                rootView.addView(webView, index);
                                webView.setLayoutParams(layoutParams);
                                configureWebView(webView);

                                loadState = LOAD_CREATED;

                                startLoadPage();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(WebPageFragment.class.getSimpleName(), "Exception in recreating webview",e);
                    }
                }
            }

            Log.e(WebPageFragment.class.getSimpleName(), "The WebView rendering process crashed!");
            return true;
        }

        /**
         * The older callback always marks the URL as overridden, even when shouldOverrideUrl
         * returns false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(WebPageFragment.class.getSimpleName(), "deprecated shouldOverrideUrlLoading:" + url);
            urlOverriddenFlag = true;
            return WebPageFragment.this.shouldOverrideUrl(url);
        }

        /**
         * The blank page is never intercepted. Other URLs are passed to shouldOverrideUrl, and a
         * URL the WebView will load itself sets the state to loading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            Log.d(WebPageFragment.class.getSimpleName(), "shouldOverrideUrlLoading:" + url);
            if(url.contains(emptyPageHtml)) {
                Log.w(WebPageFragment.class.getSimpleName(),"ignore empty page");
                return false;
            }
            urlOverriddenFlag= WebPageFragment.this.shouldOverrideUrl(url);

            if(!urlOverriddenFlag) {
                loadState = LOAD_LOADING;
            }

            return urlOverriddenFlag;
        }

        /**
         * Forwards to the int-based handler only when the WebView supports reading both the error
         * code and description; otherwise the error is only passed to the superclass.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceErrorCompat error) {

            releaseWakeLock();
            if (mainFrameOnly) {
                // Only get if webView feature is...
                if (request.getUrl().toString().equals(view.getUrl())) {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_CODE) && WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_DESCRIPTION)) {
                        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                    }
                }
            } else {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_CODE) && WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_DESCRIPTION)) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Reads the fragment arguments. Optional flags keep their field defaults when their key is
     * absent.
     */
    @SuppressLint({"SetJavaScriptEnabled", "StaticFieldLeak"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getTag();

        Log.d(WebPageFragment.class.getSimpleName(), "onCreate " + tag);

        mainFrameOnly = true;
        // onStart refreshes right after creation, so the first onResume skips its own refresh.
        skipNextRefresh = true;

        Bundle bundle = getArguments();
        if (bundle != null) {
            command = getArguments().getString("command");
            commandParams = getArguments().getString("command_params");
            targetUrl = getArguments().getString("target_url");
            if(bundle.containsKey("skip_location")) {
                skipLocation = bundle.getBoolean("skip_location");
            }
            if(bundle.containsKey("set_user_login")) {
                setUserLogin = bundle.getBoolean("set_user_login");
            }
            if(bundle.containsKey("hide_progress")) {
                hideProgress = bundle.getBoolean("hide_progress");
            }
        }
    }

    /**
     * Inflates the layout, wires the retry button to resetAndReload, configures the WebView and
     * listens for "RELOAD_USER" broadcasts. The background comes from a feature flag, or from
     * useDefaultBackground.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(WebPageFragment.class.getSimpleName(), "onCreateView creating view " + tag);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web_shop, container, false);

        progressSpinner = rootView.findViewById(R.id.progressSpinner);
        offlineView = rootView.findViewById(R.id.offlineView);
        offlineErrorText = rootView.findViewById(R.id.offlineViewErrorTxt);

        webView = rootView.findViewById(R.id.webView);

        Button noNetworkButton = rootView.findViewById(R.id.noNetworkRetryButton);

        noNetworkButton.setOnClickListener(view -> onRetryClicked(view));

        configureWebView(webView);

        FragmentActivity activity = getActivity();

        // Uses the application-wide context from the singleton, and onDestroy unregisters the
        // receiver with the same context.
        LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).registerReceiver(reloadReceiver,
                new IntentFilter("RELOAD_USER"));

        View webShopFragment = rootView.findViewById(R.id.webShopFragment);

        if (activity != null) {
            if(FeatureFlags.getInstance().isEnabled("USE_WEB_BG_IMAGE")) {
                Drawable background = ContextCompat.getDrawable(activity, R.drawable.common_app_background);
                webShopFragment.setBackground(background);
            } else {
                if(useDefaultBackground()) {
                    webShopFragment.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_back_color));
                } else {
                    webShopFragment.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                }
            }
        }

        return rootView;
    }

    /**
     * Subclasses return false for a white background; the same value also decides whether
     * force-dark can apply.
     */
    protected boolean useDefaultBackground() {
        return true;
    }


    /**
     * Fills the MilaFen URL template by replacing the first occurrence of {command},
     * {latitude}, {longitude}, {shop} and {login}, then appends commandParams unchanged. Returns
     * "" when it reloaded the current page instead.
     */
    public String buildUrl(String command) {

        // Example: the template "x/{command}/{shop}/{login}" with command "news", shop "S1",
        // identity "u1" and one-time value "123" becomes "x/news/S1/login/u1/123".
        StringBuilder newUrl = new StringBuilder(MilaFen.getInstance().getAppUrl());

        // Replace definered params to new urls
        replacePlaceholder(newUrl, "{command}", command);

        // Default coordinates used when location is skipped, unavailable or empty.
        String longitude = "0.0";
        String latitude = "0.0";

        if(!skipLocation) {
            LocationFinder locationFinder = LocationFinder.getInstance();

            if (locationFinder != null) {
                HashMap<String, String> locationData = locationFinder.getLocationData();

                // A map without these keys yields null, and replacePlaceholder then removes the
                // placeholder.
                if (!locationData.isEmpty()) {
                    longitude = locationData.get("LONGITUDE");
                    latitude = locationData.get("LATITUDE");
                }
            }
        }
        replacePlaceholder(newUrl, "{latitude}", latitude);
        replacePlaceholder(newUrl, "{longitude}", longitude);

        String shopId = MilaFen.getInstance().getShopId();

        // An empty shop id triggers an init of the SDK layer and a second read, which is only
        // possible with an attached activity.
        if (shopId.isEmpty()) {

            if (getActivity() != null) {

                Log.e(WebPageFragment.class.getSimpleName(), "init ShopSdk. ShopId missing");

                MilafenLayer.init(getActivity());
                shopId = MilaFen.getInstance().getShopId();

            } else {
                Log.e(WebPageFragment.class.getSimpleName(), "Activity missing cannot do init ShopSdk. ShopId missing");
            }
        }

        replacePlaceholder(newUrl, "{shop}", shopId);

        String loginPart = MilaFen.getInstance().getLoginIdentity();
        String payIdent = MilaFen.getInstance().getOtp();

        // A page already showing with a normal loginMode is reloaded in place; an empty URL or the
        // blank page falls through and gets a login path.
        if (setUserLogin) {
            if (this.webView.getUrl() != null &&
               !loginMode.equals("NO_LOGIN")) {

                if (!this.webView.getUrl().isEmpty() && !this.webView.getUrl().contains(emptyPageHtml)) {

                    this.webView.reload();
                    return "";
                } else {
                    replacePlaceholder(newUrl, "{login}", "login/" + loginPart + "/" + payIdent);
                }
            } else {
                replacePlaceholder(newUrl, "{login}", "login/" + loginPart + "/" + payIdent);
            }
        } else {
            // A null value removes the placeholder, so the URL carries no login part.
            replacePlaceholder(newUrl, "{login}", null);
        }

        // The parameters are appended raw, after all placeholders are filled, with no separator
        // added.
        if(commandParams != null) {
            newUrl.append(commandParams);
        }

        return newUrl.toString();
    }

    /**
     * Handles only the first occurrence of the placeholder, and a missing placeholder leaves the
     * builder unchanged. A null value deletes the placeholder: "a{login}b" becomes "ab".
     */
    private static void replacePlaceholder(StringBuilder leftSide, String placeHolder, String rightSide) {

        int position = leftSide.indexOf(placeHolder);

        if (position >= 0) {

            if (rightSide != null) {

                leftSide.replace(position, position + placeHolder.length(), rightSide);

            } else {

                leftSide.delete(position, position + placeHolder.length());

            }
        }
    }

    /**
     * CookieManager is process-wide, so this removes cookies for every WebView in the app; flush
     * writes the removal to storage.
     */
    public void clearCookies(Context context) {

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    /**
     * Hook for subclasses: returning true keeps the WebView from loading the URL and makes
     * onPageFinished skip its state update.
     */
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    /**
     * Looks at the history entry just before the current one; the blank page there means back
     * would leave the real content.
     */
    private boolean isPreviousEmptyPage() {
        if (webView != null) {
            WebBackForwardList historyList = webView.copyBackForwardList();

            int index = historyList.getCurrentIndex();
            if (index > 0) {
                String url = historyList.getItemAtIndex(index - 1).getUrl();
                return url.contains(emptyPageHtml);
            }
        }
        return false;
    }

    /**
     * Goes back one page and returns true only when the view is not on the initial URL, can go
     * back, and the previous entry is not the blank page; false lets the caller handle back
     * itself.
     */
    @Override
    public boolean canLoadMore() {
        boolean canLoadMore = false;

        if (webView != null && initialUrl != null) {
            if (!initialUrl.equals(webView.getUrl())) {
                if (!isPreviousEmptyPage()) {
                    canLoadMore = webView.canGoBack();
                }
            }
            if (canLoadMore) {
                webView.goBack();
            }
        }

        return canLoadMore;
    }


    /**
     * Always navigates, ignoring the load state, unlike refreshPage.
     */
    @Override
    public synchronized void onRefresh() {

        navigateToMainUrl();

    }

    /**
     * Loads the page again from targetUrl or the command, as WebExternalPageFragment does; the shop
     * calls it after changing either.
     */
    @Override
    public synchronized void onReset() {
        navigateToMainUrl();
    }

    /**
     * Applies only when the default background is used and dark mode is on. API 33 and later use
     * algorithmic darkening; API 29 to 32 use force-dark when the WebView supports it; older
     * versions are left unchanged.
     */
    public void applyForceDark() {
        if(useDefaultBackground() && DarkModeUtils.isDarkMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // the platform call: androidx.webkit 1.4.0 has no algorithmic darkening
                webView.getSettings().setAlgorithmicDarkeningAllowed(true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
            }
        }
    }

    /**
     * Prepares a fresh login load without loading: the created state and "NO_LOGIN" make the next
     * refreshPage or startLoadPage navigate with a new login URL.
     */
    @Override
    public void onHide() {
        if(webView != null) {
            Log.i(WebPageFragment.class.getSimpleName(), "RELOAD USERDATA - do not load page yet for tag: " + tag);
            loadState = LOAD_CREATED;
            loginMode = "NO_LOGIN";
            canLoad = true;
            reloadingOtp = false;

            // Resets the offline text to the plain message.
            showConnectionError(null);
        } else {
            Log.e(WebPageFragment.class.getSimpleName(), "cannot reload as webview is null");
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    /**
     * Clears history, all cookies and the cache, then forces a fresh login load. It runs even when
     * the fragment is paused, because canLoad is set to true first.
     */
    public void resetAndReload() {
        if (refreshing) {
            return;
        }
        refreshing  = true;
        canLoad = true;
        loadState = LOAD_CREATED;
        loginMode = "NO_LOGIN";

        clearHistory();
        clearCookies(getActivity());

        if(webView != null) {
            webView.clearCache(true);
        }

        startLoadPage();
        refreshing  = false;
    }

    /**
     * Creates the process-wide partial wake lock once; later attachments reuse it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (wakeLock == null) {
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ShopSdk::WebPageWakelockTag");
        }
    }

    /**
     * Releases the wake lock, detaches the client and destroys the WebView before dropping view
     * references, so late callbacks cannot reach a destroyed view.
     */
    @Override
    public void onDestroy() {

        releaseWakeLock();
        loadListener = null;
        if(webView != null) {

            webView.setOnScrollChangedCallback(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }

        webView = null;
        rootView = null;
        progressSpinner = null;
        offlineView = null;

        LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).unregisterReceiver(connectionReceiver);
        LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).unregisterReceiver(reloadReceiver);

        super.onDestroy();
    }

	/**
	 * Blocks new loads while paused.
	 */
	@Override
	public void onPause() {
        Log.d(WebPageFragment.class.getSimpleName(), "onPause " + tag);

        canLoad = false;
		super.onPause();
	}
	
    /**
     * Resumes the WebView and refreshes, except for the first resume after onCreate.
     */
    @Override
    public void onResume() {
        Log.d(WebPageFragment.class.getSimpleName(), "onResume " + tag);
        
        canLoad = true;

        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

        if (webView != null) {
            if (skipNextRefresh) {
                skipNextRefresh = false;
            } else {
                refreshPage();
            }
        }
    }


    /**
     * Stores the load state and the stop flag under keys that onViewStateRestored reads back,
     * together with the WebView's own history.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mLoadState", loadState);
        outState.putBoolean("mOnStopAndLoading", stoppedWhileLoading);

        if (webView != null) {
            webView.saveState(outState);
        }
    }

	/**
	 * A load interrupted by onStop is reset to created here, so the following refreshPage loads it
	 * again.
	 */
	@Override
	public void onStart() {
        Log.d(WebPageFragment.class.getSimpleName(), "onStart " + tag);
        
        canLoad = true;

        if (stoppedWhileLoading) {
            loadState = LOAD_CREATED;
            stoppedWhileLoading = false;
        }
		super.onStart();
        refreshPage();
	}

    /**
     * Remembers a stop during loading; onStart uses this to restart the page.
     */
    @Override
    public void onStop() {
        Log.d(WebPageFragment.class.getSimpleName(), "onStop " + tag);

        canLoad = false;

        if (loadState == LOAD_LOADING) {
            stoppedWhileLoading = true;
        }
        super.onStop();
    }

    /**
     * Resets the offline message text when it receives a broadcast.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent){
            showConnectionError(null);
        }
    };

    /**
     * Turns a user reload broadcast into onHide, which only prepares the next load.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent){
            onHide();
        }
    };


    /**
     * A missing "mLoadState" key reads as 0, which is LOAD_STOPPED, and startLoadPage then only
     * navigates if the page is unfinished or blank.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(webView != null && savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

        if (savedInstanceState != null) {
            loadState = savedInstanceState.getInt("mLoadState");
            stoppedWhileLoading = savedInstanceState.getBoolean("mOnStopAndLoading");
        }
    }

    /**
     * Skips a complete page that is not the blank page; otherwise it clears the retry flag and
     * lets startLoadPage decide. A null current URL while complete also skips the refresh.
     */
    public void refreshPage() {
        if (webView != null) {
            if (loadState == LOAD_COMPLETE && !webView.getUrl().contains(emptyPageHtml)) {
                Log.i(WebPageFragment.class.getSimpleName(), "/" + command + "refresh - IGNORE REFRESH: " + webView.getUrl());
                return;
            }
            reloadingOtp = false;
            Log.i(WebPageFragment.class.getSimpleName(), "/" + command + " refresh: " + webView.getUrl());
            startLoadPage();
        }
    }

    /**
     * Reloads the current URL directly, without the blank page and login handling of
     * navigateToMainUrl.
     */
    public void reloadIfNotLoading() {
        if (webView != null) {
            if(loadState != LOAD_COMPLETE) {
                webView.reload();
            }
        }
    }

    public void hideProgressView() {
        if (progressSpinner != null) {
            progressSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner unless hideProgress was set through the arguments.
     */
    public void showProgressView() {
        if(!hideProgress) {
            if (progressSpinner != null) {
                progressSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRetryClicked(View v) {
        resetAndReload();
    }

    /**
     * Posts the notification 100 ms later on the main looper.
     */
    protected void scheduleLoadStateNotify(final int loadState) {

        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyLoadState(loadState), 100);

    }

    /**
     * The complete state goes to onPageStateChanged with a null URL; every other state goes to
     * onLoadStateChanged.
     */
    private void notifyLoadState(int loadState) {

        if (loadState == LOAD_COMPLETE) {
            if (loadListener != null) {
                loadListener.onPageStateChanged(loadState, null);
            }
        } else {
            if (loadListener != null) {
                loadListener.onLoadStateChanged(loadState);
            }
        }
    }

    /**
     * Starts the two-step load: it installs a fresh chrome and page client, loads the blank page,
     * and stores the URL as pending for onPageFinished. An empty URL or a missing WebView does
     * nothing.
     */
    private void loadUrl(final String url) {
        Log.d(WebPageFragment.class.getSimpleName(), "loadUrl for tag: " + tag);
        if (webView != null) {

            if (!url.isEmpty()) {

                // After the progress watch has given up, the offline view stays up during the new
                // attempt.
                if (urlOverridden) {
                    showOfflineView(null);
                } else {
                    showWebView();
                }

                Log.i(WebPageFragment.class.getSimpleName(), "/" + command + " loadUrl");

                loadCancelled = false;
                webView.setBackgroundColor(Color.TRANSPARENT);

                showConnectionError(null);

                // Geolocation is granted only to the origin of the URL being loaded, and the grant
                // is not retained.
                webView.setWebChromeClient(new WebChromeClient() {

                    @SuppressLint("SuspiciousIndentation")
                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        callback.invoke(origin, isMainPageOrigin(origin), false);
                    }

                });

                webView.setWebViewClient(new PageLoadClient());
                webView.loadData(emptyPageHtml, "text/html", "UTF-8");
                showProgressView();

                mainPageUrl = url;
                pendingUrl = url;
            }
        }
    }

    private void showConnectionError(String prefix) {
        if(offlineView != null && offlineErrorText != null ) {
            String message = getString(R.string.webview_connection_failure_text);

            if(prefix != null && !prefix.isEmpty()) {
                message = message + " (" + prefix + ")";
            }
            offlineErrorText.setText(message);
        }
    }

    /**
     * Releases before acquiring so the lock, which counts references by default, is held once and
     * its timeout in milliseconds restarts with each page start.
     */
    private void acquireWakeLock(){
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock.acquire(300000000L);
        }

        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hides the WebView and shows the offline view with an optional detail in brackets after the
     * standard text.
     */
    private void showOfflineView(String message) {
        if (!offlineShown) {

            showConnectionError(message);

            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
            if (offlineView != null) {
                offlineView.setVisibility(View.VISIBLE);
            }
            offlineShown = true;
        }
    }

    /**
     * Reverses showOfflineView only when the offline view was shown through the flag.
     */
    private void showWebView() {
        if (offlineShown) {
            if (offlineView != null) {
                offlineView.setVisibility(View.GONE);
            }

            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            offlineShown = false;
        }
    }

    /**
     * Returns "" before the view exists, so log lines still work.
     */
    private String getTagName() {
        if (rootView != null && getTag() != null) {
            return getTag();
        }
        return "";
    }

    /**
     * The lock is static, so a release here ends it for every instance; the keep-screen-on flag is
     * cleared on the window.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The value is appended to URLs built after this call.
     */
    protected void setExtraParams(String commandParams) {
        this.commandParams = commandParams;
    }

    /**
     * An empty result means buildUrl reloaded the page itself, so nothing more is loaded.
     */
    private void loadCommandUrl(String command) {
        String url = buildUrl(command);

        if (!url.isEmpty()){
            loadUrl(url);
        }
    }

    /**
     * This creates the URL from command path and params, and starts loading it.
     */
    private void navigateToMainUrl() {

        if (rootView != null) {
            rootView.invalidate();
        }

        // A target URL is used as given, without placeholders or extra parameters.
        if (targetUrl != null) {
            loadUrl(targetUrl);
        } else if (command != null) {
            Log.i(WebPageFragment.class.getSimpleName(), "navigateToMainUrl, command :" + command);
            loadCommandUrl(command);
        }
    }

    private static String getVersionName()  {
        return "3.4.15";
    }

    public void setLoadListener(LoadStateListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Needs an attached activity, because requireActivity throws otherwise; configureWebView calls
     * it only on API 24 and below.
     */
    public void configureCaching() {
        webView.setAlwaysDrawnWithCacheEnabled(true);

        webView.getSettings().setGeolocationDatabasePath(requireActivity().getFilesDir().getPath());

    }

    /**
     * Sets the user agent, enables JavaScript, database and DOM storage, turns off zoom and
     * multiple windows, accepts first- and third-party cookies, and installs the geolocation
     * prompt and PageLoadClient. Both onCreateView and render-process recovery call it.
     */
    private void configureWebView(CustomWebView webView) {

        // Replaces the WebView's default user agent instead of extending it, e.g. "Shop-App/3.4.15
        // (Android/<android version>)".
        @SuppressLint({"DefaultLocale", "LocalSuppress"})
        String useragent = String.format("Shop-App/%s (Android/%s)",
                getVersionName(), PermissionConstants.androidVersion);
        Log.d(WebPageFragment.class.getSimpleName(), "User agent of webView: " + webView.getSettings().getUserAgentString());

        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(useragent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Disable zoom
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setSupportMultipleWindows(false);

        webView.clearFocus();

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        applyForceDark();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            configureCaching();
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setAcceptCookie(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, isMainPageOrigin(origin), false);
            }

        });

        webView.setWebViewClient(new PageLoadClient());

        // Devices whose model name contains "nexus" render in software.
        if (Build.MODEL.toLowerCase().contains("nexus")) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.requestFocus(View.FOCUS_DOWN);

    }

    /**
     * Shows the WebView for the complete state and the offline view for any other state, setting
     * offlineShown to match; nothing changes while either view is missing.
     */
    private void updateVisibility() {
        if(loadState == LOAD_COMPLETE) {
            if(offlineView != null && webView != null) {
                offlineView.setVisibility(View.GONE);
                offlineShown = false;
                webView.setVisibility(View.VISIBLE);
            }
        } else {

            if(offlineView != null) {
                if(webView != null) {
                    webView.setVisibility(View.GONE);
                    offlineView.setVisibility(View.VISIBLE);
                    offlineShown = true;
                }
            }
        }
    }

}
