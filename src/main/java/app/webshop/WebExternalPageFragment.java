/*
 * Shows a web page in a fragment's WebView, builds its address from a template filled with
 * command, location, shop and login values, and tracks each load in loadState: 1 waits to load, 2
 * is loading, 3 is loaded, 0 means the progress timeout stopped the load, and -1 means it failed.
 * Lifecycle and visibility calls (onStart, onVisibilityChanged, onHide, onQueryChanged) reach
 * loadUrl through startLoadPage or navigateToMainUrl, and loadUrl installs a fresh PageLoadClient.
 * That client's callbacks move loadState, run a progress poll on the main looper, and swap between
 * the WebView and the offline view with its retry button. The active flag, set in onStart and
 * cleared in onStop, gates both the start of a load and the progress poll.
 */
package app.webshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.barcode3.DarkModeUtils;
import app.crypto.Clock;
import app.crypto.LocationFinder;
import app.databinding.WebShopBinding;
import app.dialog.TimeSyncDialog;
import app.MilaFen;
import app.PermissionConstants;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.milafen.paikkuri.R;

import config.FeatureFlags;

import milafen.MilafenLayer;

/**
 * Fragment arguments read in onCreate set the target URL, the command, extra query text and the
 * flags, and a host learns the load results through WebPageListener.
 */
public class WebExternalPageFragment extends BaseFragment {
	private static final String TAG = "WebExternalPageFragment";

	private static final String URI_PLACEHOLDER_LATITUDE = "{latitude}";
	private static final String URI_PLACEHOLDER_LONGITUDE = "{longitude}";
	private static final String URI_PLACEHOLDER_SHOP = "{shop}";
	private static final String URI_PLACEHOLDER_COMMAND = "{command}";
	private static final String URI_PLACEHOLDER_LOGIN = "{login}";
	private static final long DELAY_FOLLOW_UP_LOADING_MS = 10L;
	private static final long DELAY_LOADING_PROGRESS_MS = 500L;
	/**
	 * 500 ms times 160 gives 80,000 ms, counted from the start of a load, after which
	 * checkProgress stops a load whose progress has not gone down.
	 */
	private static final long DELAY_LOADING_TIMEOUT_MS = DELAY_LOADING_PROGRESS_MS * 160L;
	private static final long DELAY_FOLLOW_UP_PROGRESS_MS = 250L;
	/**
	 * Static, so one cancel flag is shared by every instance; loadUrl sets it back to false before
	 * each load, and while it is true onPageFinished shows the error view.
	 */
	public static boolean loadCancelled = false;
	private WebPageListener listener;
	private WebShopBinding binding;
	private boolean resetting = false;
	/**
	 * Set when the progress poll times out and cleared by each later poll that goes on; while it
	 * is true, onPageFinished treats the load as failed and loadUrl starts with the error view.
	 */
	private boolean pendingRedirect = false;
	/**
	 * Holds either the login identity read after a finished page or "NO_LOGIN" after onHide or
	 * reloadWithoutLogin; buildUrl and startLoadPage compare it with "NO_LOGIN" to choose between
	 * a fresh login URL and a plain reload.
	 */
	private String loginMode = "";
	private boolean errorShown = false;
	/**
	 * Starts at 1 so the first visible start loads the page; it is also saved and restored with
	 * the instance state.
	 */
	private int loadState = 1;
	private boolean active = false;
	private boolean hideProgress = false;
	protected boolean setUserLogin = true;
	private boolean skipLocation = false;
	private String tag = "";
	protected String targetUrl = null;
	private String command;
	private String commandParams;
	/**
	 * Error codes in this list go only to the base handler, without changing loadState or showing
	 * the error view.
	 */
	private final ArrayList<Integer> ignoredErrorCodes = new ArrayList<>();
	/**
	 * When true, only errors for the URL the WebView currently shows are reported; when false,
	 * errors from every sub-request reach the error handling.
	 */
	private boolean reportAllErrors = true;
	/**
	 * Off by default, so handleCrossDomain lets the WebView follow links to any host until
	 * setDomainCheck(true) is called.
	 */
	private boolean checkDomain = false;
	/**
	 * URL of the first page that finished loading; canLoadMore stops going back once the WebView
	 * shows it.
	 */
	private String firstUrl;
	/**
	 * Allowed clock difference in seconds for the ticket check; 0 turns the check off.
	 */
	private int timeSyncLimit = 0;

	/**
	 * Resets the offline text to its plain form, without a reason, whenever a broadcast arrives.
	 */
	private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String mOfflineReason = "";
			showConnectionFailure(mOfflineReason);
		}
	};

	/**
	 * Registered for the local "RELOAD_USER" broadcast in onCreateView; it marks the page for a
	 * fresh login load through onHide instead of loading at once.
	 */
	private final BroadcastReceiver reloadUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			onHide();
		}
	};

	/**
	 * A new instance is installed by every loadUrl and configureWebView, so its redirect flag,
	 * progress values and handler start fresh for each load.
	 */
	protected class PageLoadClient extends WebViewClient {
		private boolean progressChecking = false;
		private long progressStartTime = 0L;
		/**
		 * Set by shouldOverrideUrlLoading; the next onPageStarted or onPageFinished clears it, and
		 * onPageFinished then skips its result handling for that page.
		 */
		private boolean redirectPending = false;
		private int lastProgress = 0;
		private Handler progressHandler = null;
		private Runnable progressRunnable = null;

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// The overlay is hidden and the poll cancelled before any early return, so neither
			// outlives a finished page.
			hideLoadingOverlay();
			if (progressHandler != null && progressRunnable != null)
				progressHandler.removeCallbacks(progressRunnable);

			// A blank page marks the load failed and returns before the listener is told, so this
			// path shows no error view.
			if (url.equals("about:blank")) {
				loadState = -1;
				return;
			}
			if (redirectPending) {
				redirectPending = false;
				return;
			}
			// Only the first finished URL is kept, which gives canLoadMore a home page to stop at.
			if (firstUrl == null)
				firstUrl = url;
			if (!loadCancelled) {
				// A state of 0 from the timeout or -1 from onReceivedError means an error was
				// already seen, so the finished page counts as a failure instead of loaded.
				if (binding.webView == null || loadState == 0 || loadState == -1 || pendingRedirect) {
					loadState = -1;
					Log.e(TAG, "page load failed. the net missing...");
					showErrorMessage(null);
				} else {
					loadState = 3;
					toggleErrorView();
				}
			} else {
				Log.e(TAG, "page load cancelled.");
				loadState = -1;
				showErrorMessage(null);
			}
			super.onPageFinished(view, url);
			if (listener != null)
				listener.onLoadStateChanged(loadState);
			// The login identity is read after each finished page, so a later buildUrl, with a URL
			// already present, reloads instead of adding the login path again.
			loginMode = MilaFen.getInstance().getLoginIdentity();
			view.invalidate();
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			Log.d(TAG, "onPageStarted " + tag + " " + url);
			// A load that starts while the fragment is stopped is halted, though the state still
			// moves to 2 and startProgressMonitor returns early.
			if (!active) {
				view.stopLoading();
			}
			showLoadingOverlay();
			// A redirect seen by shouldOverrideUrlLoading cancels the old poll here, before
			// startProgressMonitor posts a new one.
			if (redirectPending) {
				redirectPending = false;
				if (progressHandler != null && progressRunnable != null)
					progressHandler.removeCallbacks(progressRunnable);
			}
			loadState = 2;
			super.onPageStarted(view, url, favicon);
			startProgressMonitor();
		}

		private void startProgressMonitor() {
			if (!active)
				return;
			// uptimeMillis is the time base that the timeout check in checkProgress compares
			// against.
			progressStartTime = SystemClock.uptimeMillis();
			lastProgress = 0;
			progressChecking = false;

			progressHandler = new Handler(Looper.getMainLooper());
			progressRunnable = createProgressTask();
			// The first check runs after 10 ms; checkProgress posts the later ones itself.
			progressHandler.postDelayed(progressRunnable, DELAY_FOLLOW_UP_LOADING_MS);
		}

		private Runnable createProgressTask() {
			return () -> checkProgress();
		}

		// Polls the loading progress and stops the load when it times out
		private void checkProgress() {
			// The guard keeps a nested run from working on the same progress values.
			if (progressChecking) {
				return;
			} else {
				progressChecking = true;
			}
			if (loadState == 2 && binding.webView != null) {
				final int progress = binding.webView.getProgress();
				Log.d(TAG, "Loading from " + getTagName() + " @ " + progress);
				// Any poll where progress has not gone down (same or higher) is checked against
				// the deadline, so a slow load that is still growing is stopped too: with a start
				// at 1,000 ms uptime, a poll at 81,001 ms exceeds 81,000 and stops the load with
				// state 0. Before the deadline the poll repeats every 250 ms.
				if (lastProgress <= progress) {
					if (SystemClock.uptimeMillis() > progressStartTime + DELAY_LOADING_TIMEOUT_MS) {
						Log.e(TAG, "followupPageLoadingProgress : no progress within one minute. Stop loading of page.");
						loadState = 0;
						progressStartTime = 0L;
						lastProgress = 0;
						pendingRedirect = true;
						Log.e(TAG, "Stop loading @ " + progress);
						binding.webView.stopLoading();
					} else {
						lastProgress = progress;
						// No new poll is posted at 100, which ends the loop.
						if (null != progressHandler && progress < 100)
							progressHandler.postDelayed(progressRunnable, DELAY_FOLLOW_UP_PROGRESS_MS);
						pendingRedirect = false;
					}
				} else {
					lastProgress = progress;
					if (null != progressHandler && progress < 100)
						progressHandler.postDelayed(progressRunnable, DELAY_LOADING_PROGRESS_MS);
					pendingRedirect = false;
				}
			}
			progressChecking = false;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			Log.e(TAG, "onReceivedError " + tag + " load failed. errorCode = " + errorCode + " description " + description);
			if (progressHandler != null && progressRunnable != null)
				progressHandler.removeCallbacks(progressRunnable);
			hideLoadingOverlay();
			// With reportAllErrors true, only an error for the page's own URL goes on; with it
			// false, every error does.
			if (!reportAllErrors || failingUrl.equals(view.getUrl())) {

				boolean skip = false;
				for (final int i : ignoredErrorCodes) {
					if (errorCode == i) {
						skip = true;
						break;
					}
				}
				if (skip) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					return;
				}

				Log.e(TAG, "ERROR : " + errorCode + " " + description);
				if (!loadCancelled) {
					// A state of 0 is kept so that onPageFinished still sees the timeout; any
					// other state becomes -1.
					if (loadState == 0) {
						Log.e(TAG, "page load failed. the net missing...");
					} else {
						loadState = -1;
						Log.e(TAG, "page load failed.");
					}
				}
				// The reason shown joins code and description, so 404 with "Not Found" gives "404
				// Not Found"; showErrorMessage ignores it if an error view is already up.
				showErrorMessage(errorCode + " " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
			// HTTP status codes enter the same path as network error codes, so ignoredErrorCodes
			// is matched against both kinds.
			if (reportAllErrors) {
				Log.d(TAG, "ERROR: in url " + request.getUrl());
				if (request.getUrl().toString().equals(view.getUrl())) {
					onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
				}
			} else {
				onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
			}
			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
			// The error carries the page's URL, so it passes the own-page filter. The base
			// implementation cancels the request.
			onReceivedError(view, error.getPrimaryError(), "SSL ERROR", error.getUrl());
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) {
				// Renderer was killed because the system ran out of memory.
				Log.e(TAG, "System killed the WebView rendering process " +
						"to reclaim memory. Recreating...");
			}

			// A system kill and a crash both fall through to the same recreation below; only the
			// log lines tell them apart.
			Log.e(TAG, "The WebView rendering process crashed!");

			// Recreate the WebView in place
			try {
				if (binding.webView != null) {
					ViewGroup.LayoutParams p = binding.webView.getLayoutParams();
					int index = view.indexOfChild(binding.webView);
					view.removeView(binding.webView);
					binding.webView.destroy();
					view.addView(binding.webView, index);
					binding.webView.setLayoutParams(p);
					// configureWebView installs a new PageLoadClient and chrome client on the
					// re-added view.
					configureWebView(binding.webView);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception in recreating webview", e);
			}

			// Returning true avoids a crash.
			return true;
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			Log.d(TAG, "deprecated shouldOverrideUrlLoading:" + url);
			final String[] segments = url.split("/");
			// Marking a redirect makes the next onPageStarted or onPageFinished skip its normal
			// handling.
			redirectPending = true;
			return handleCrossDomain(segments);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			String url = request.getUrl().toString();
			Log.d(TAG, "shouldOverrideUrlLoading:" + url);
			redirectPending = true;
			// Server redirects are left to the WebView without the domain check; only navigations
			// that the page itself starts go through handleCrossDomain.
			if (!request.isRedirect()) {
				String[] segments = url.split("/");
				return handleCrossDomain(segments);
			}
			return false;
		}

		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
			// Only report the errors of the page itself
			if (reportAllErrors) {
				Log.d(TAG, "Error code : " + error.getErrorCode() + " description: " + error.getDescription());
				Log.d(TAG, " url is : " + request.getUrl() + " view url was : " + view.getUrl());
				// Besides needing the own-URL match, errors are dropped here while the WebView
				// shows about:blank.
				if (request.getUrl().toString().equals(view.getUrl()) && !view.getUrl().equals("about:blank")) {
					onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			} else {
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			}
			super.onReceivedError(view, request, error);
		}

	}

	/**
	 * Gives the fragment tag, or an empty string when it is unset, for log text.
	 */
	private String getTagName() {
		if (getTag() != null)
			return getTag();
		else
			return "";
	}

	/**
	 * Compares the Clock instance's time with the device clock in either direction, and only for
	 * the fragment tagged "ExtHtmlTicket"; with a limit of 30 s, a gap of 45,000 ms exceeds 30,000
	 * ms and opens the dialog.
	 */
	private void checkTicketExpiry() {
		if (tag.equals("ExtHtmlTicket") && timeSyncLimit > 0) {
			long ticketDate = Clock.getInstance().currentTime();
			long currentDate = System.currentTimeMillis();
			if (ticketDate > currentDate) {
				long timeDifference = ticketDate - currentDate;
				if (timeDifference > (timeSyncLimit * 1000)) {
					showTicketExpiredDialog();
				}
			} else {
				long timeDifference = currentDate - ticketDate;
				if (timeDifference > (timeSyncLimit * 1000)) {
					showTicketExpiredDialog();
				}
			}
		}
	}


	/**
	 * Acts only while an error is shown, so the flag and the two views stay in step with
	 * showErrorMessage.
	 */
	private void hideErrorView() {
		if (errorShown) {
			if (binding.offlineView != null)
				binding.offlineView.setVisibility(View.GONE);
			if (binding.webView != null)
				binding.webView.setVisibility(View.VISIBLE);
			errorShown = false;
		}
	}

	private void onRetryClicked(View view) {
		reloadWithoutLogin();
	}

	/**
	 * The positive button opens the system date settings and leaves the dialog up; any other
	 * button removes the fragment found under "ExtHtmlTicket", dismisses the dialog and finishes
	 * the activity.
	 */
	private void onTicketDialogResult(Fragment dialog, DialogInterface dialogInterface, int resultCode) {
		if (resultCode == DialogInterface.BUTTON_POSITIVE) {
			startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
		} else {
			requireActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.setMaxLifecycle(dialog, Lifecycle.State.STARTED)
					.remove(dialog).commit();
			dialogInterface.dismiss();
			requireActivity().finish();
		}

	}

	/**
	 * Every page load in this class passes through here; an empty URL, as from a buildUrl that
	 * chose to reload, returns before anything changes.
	 */
	private void loadUrl(final String url) {
		Log.d(TAG, "loadUrl for tag: " + tag);
		if (binding.webView == null || url.isEmpty())
			return;
		// A previous timeout keeps the error view up; otherwise a stale error view is hidden
		// before the load.
		if (pendingRedirect) {
			showErrorMessage(null);
		} else
			hideErrorView();

		final Map<String, String> headers = new HashMap<>();
		loadState = 2;
		showLoadingOverlay();

		Log.d(TAG, "/" + command + " loadUrl: " + url);
		loadCancelled = false;

		// A transparent background lets the fragment's root background show until the page draws.
		binding.webView.setBackgroundColor(0x00000000);
		final String mOfflineReason = "";
		// An empty reason resets the offline text to its plain form for the next error.
		showConnectionFailure(mOfflineReason);

		// A new chrome client and PageLoadClient are set for each load, replacing the ones from
		// configureWebView, so the client state starts fresh.
		binding.webView.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				answerGeolocationPrompt(origin, callback);
			}
		});
		binding.webView.setWebViewClient(new PageLoadClient());
		binding.webView.loadUrl(url, headers);

	}

	/**
	 * Geolocation is granted only when the requesting origin's host equals the target URL's host,
	 * ignoring case; an origin with no parsable host is refused, and the false third argument
	 * keeps the answer from being remembered.
	 */
	private void answerGeolocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		final String originHost = origin != null ? extractHost(origin) : null;
		final String targetHost = targetUrl != null ? extractHost(targetUrl) : null;
		final boolean allow = originHost != null && !originHost.isEmpty() && originHost.equalsIgnoreCase(targetHost);
		callback.invoke(origin, allow, false);
	}

	/**
	 * buildUrl may reload the current page and return an empty string, in which case nothing more
	 * is loaded here.
	 */
	private void loadCommandUrl(String command) {
		this.targetUrl = buildUrl(command);
		if (!targetUrl.isEmpty()) {
			loadUrl(targetUrl);
		}
	}

	/**
	 * A set targetUrl wins over the command; with neither set, nothing loads.
	 */
	private void navigateToMainUrl() {
		if (targetUrl != null) {
			loadUrl(targetUrl);
		} else if (command != null) {

			Log.d(TAG, "navigateToMainUrl, command :" + command);
			loadCommandUrl(command);
		}
	}

	private void openExternalUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Changes only the first occurrence of the placeholder: a null value deletes it, so
	 * "a/{login}/b" becomes "a//b", while "x" gives "a/x/b".
	 */
	private static void replacePlaceholder(StringBuilder sb, final String placeholder, final String value) {
		int index = sb.indexOf(placeholder);
		if (index >= 0) {
			if (value != null) {
				sb.replace(index, index + placeholder.length(), value);
			} else {
				sb.delete(index, index + placeholder.length());
			}
		}
	}

	/**
	 * Runs from onCreateView and again after the renderer is recreated; it replaces the user
	 * agent, enables JavaScript and DOM storage, and accepts third-party cookies before it
	 * installs the clients.
	 */
	private void configureWebView(CustomWebView webView) {
		String userAgent = String.format("%s/%s (Android/%s)", "iQ-Paikkuri", getAppVersion(), PermissionConstants.androidVersion);

		Log.d(TAG, "User agent of webView: " + webView.getSettings().getUserAgentString());
		webView.getSettings().setUserAgentString(userAgent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.clearFocus();
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		applyDarkMode();
		// The geolocation database path is set only up to API 24.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
			configureGeolocation();
		}
		binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(webView, true);
		cookieManager.setAcceptCookie(true);

		final WebExternalPageFragment.PageLoadClient client = new WebExternalPageFragment.PageLoadClient();
		webView.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				answerGeolocationPrompt(origin, callback);
			}
		});
		webView.setWebViewClient(client);
		if (Build.MODEL.toLowerCase().contains("nexus")) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.requestFocus(View.FOCUS_DOWN);
	}

	/**
	 * Only state 3 shows the page, and every other state shows the offline view; if either view is
	 * missing, nothing changes.
	 */
	private void toggleErrorView() {
		if (loadState == 3) // loaded
		{
			if (binding.offlineView != null && binding.webView != null) {
				binding.offlineView.setVisibility(View.GONE);
				errorShown = false;
				binding.webView.setVisibility(View.VISIBLE);
			}
		} else {
			if (binding.offlineView != null && binding.webView != null) {
				binding.webView.setVisibility(View.GONE);
				binding.offlineView.setVisibility(View.VISIBLE);

				errorShown = true;
			}
		}
	}

	/**
	 * Exceptions while reaching the fragment manager are caught so the check cannot crash onStart,
	 * and the dialog appears only if the ticket fragment is found.
	 */
	private void showTicketExpiredDialog() {
		try {
			Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("ExtHtmlTicket");
			if (fragment != null) {
				TimeSyncDialog.show(requireActivity().getSupportFragmentManager(), (dialogInterface, i) -> {
					onTicketDialogResult(fragment, dialogInterface, i);
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Because of the errorShown flag, only the first error of a load sets the text; later errors
	 * keep it until hideErrorView or toggleErrorView clear the flag.
	 */
	private void showErrorMessage(final String errorMessage) {
		if (!errorShown) {
			String reason = errorMessage;
			showConnectionFailure(reason);
			if (binding.webView != null)
				binding.webView.setVisibility(View.GONE);
			if (binding.offlineView != null)
				binding.offlineView.setVisibility(View.VISIBLE);
			errorShown = true;
		}
	}

	private synchronized void startLoadPage() {
		Log.d(TAG, "startLoadPage " + tag);
		if (binding.webView == null) {
			Log.e(TAG, "Cannot load page. WebView missing...");
			return;
		}
		if (!active) {
			Log.e(TAG, "Not allowed to load page...");
			return;
		}
		// A login-less mode forces state 1 unless a load is running or has timed out, so an
		// already loaded page (state 3) is fetched again.
		if (loadState != 2 && loadState != 0 && setUserLogin && loginMode.equals("NO_LOGIN")) {
			loadState = 1;
		}
		if (loadState == 1 || loadState == -1) {
			navigateToMainUrl();
		}
	}

	/**
	 * A null or empty message gives the plain text, while "404 Not Found" gives the text followed
	 * by " (404 Not Found)".
	 */
	private void showConnectionFailure(String errorMessage) {
		if (binding.offlineView == null || binding.offlineViewErrorTxt == null)
			return;
		String connectionFailureText = getString(R.string.webview_connection_failure_text);
		if (errorMessage != null && errorMessage.length() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(connectionFailureText);
			sb.append(" (");
			sb.append(errorMessage);
			sb.append(')');
			connectionFailureText = sb.toString();
		}
		binding.offlineViewErrorTxt.setText(connectionFailureText);
	}

	private static String getAppVersion() {
		return "3.4.15";
	}

	/**
	 * onLoadStateChanged receives the state number after each finished page other than about:blank
	 * or a redirect; onResumed follows the fragment's onResume.
	 */
	public interface WebPageListener {
		void onLoadStateChanged(final int loadState);

		void onResumed();
	}

	/**
	 * Fills the app URL template from the MilaFen singleton in a fixed order (command, latitude,
	 * longitude, shop, then login) and finally appends commandParams as plain text.
	 */
	public String buildUrl(final String command) {
		final MilaFen us = MilaFen.getInstance();
		StringBuilder uri = new StringBuilder(us.getAppUrl());

		replacePlaceholder(uri, URI_PLACEHOLDER_COMMAND, command);

		// The coordinates stay "0.0" when location is skipped, no finder exists or its data map is
		// empty.
		String latitude = "0.0";
		String longitude = "0.0";

		if(!skipLocation)
		{
			final LocationFinder lf = LocationFinder.getInstance();
			if (lf != null ) {
				Map<String, String> locationData = lf.getLocationData();
				if(!locationData.isEmpty())
				{
					longitude = locationData.get("LONGITUDE");
					latitude = locationData.get("LATITUDE");
				} 
			} 	
		}
		replacePlaceholder(uri, URI_PLACEHOLDER_LATITUDE, latitude);
		replacePlaceholder(uri, URI_PLACEHOLDER_LONGITUDE, longitude);

		String shopId = us.getShopId();
		// An empty shop id triggers MilafenLayer.init and a second read; without an activity, the
		// empty id goes into the URL.
		if (shopId.isEmpty()) {
			if (getActivity() != null) {
				Log.e(TAG, "init MilaFen. ShopId missing");
				MilafenLayer.init(getActivity());
				shopId = MilaFen.getInstance().getShopId();
			} else {
				Log.e(TAG, "Activity missing cannot do init MilaFen. ShopId missing");
			}
		}
		replacePlaceholder(uri, URI_PLACEHOLDER_SHOP, shopId);

		final String userId = us.getLoginIdentity();
		final String paymentIdentifier = us.getOtp();

		if (setUserLogin) {
			// With login on, the login path is added when the WebView has no URL yet or loginMode
			// is "NO_LOGIN"; an already loaded real page is reloaded instead, and the empty return
			// string tells the caller to load nothing.
			if (binding.webView.getUrl() == null || loginMode.equals("NO_LOGIN")) {
				// no login given
				replacePlaceholder(uri, URI_PLACEHOLDER_LOGIN, "login/" + userId + "/" + paymentIdentifier);
			} else if (!binding.webView.getUrl().isEmpty() && !binding.webView.getUrl().equals("about:blank")) {
				binding.webView.reload();
				return "";
			} else {
				replacePlaceholder(uri, URI_PLACEHOLDER_LOGIN, "login/" + userId + "/" + paymentIdentifier);
			}
		} else {
			// Without login the placeholder is removed, leaving the slashes around it.
			replacePlaceholder(uri, URI_PLACEHOLDER_LOGIN, null);
		}

		if (commandParams != null)
			uri.append(commandParams);
		return uri.toString();
	}

	/**
	 * Wraps the given script in a try/catch so that an exception is written to the page console;
	 * "f()" becomes "javascript:try{f()}catch(error){console.error(error.message);}".
	 */
	public void callJavaScript(String jsModule) {
		String trycatch = "javascript:try{";
		String catchError = "}catch(error){console.error(error.message);}";

		String call = trycatch + jsModule + catchError;
		Log.i(TAG, "callJavaScript: " + "call=" + call);

		binding.webView.loadUrl(call);
	}

	public void clearCookies(Context context) {
		// Removes every cookie held by the WebView CookieManager, not only this page's, and flush
		// writes the change to storage.
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();

	}

	public void clearHistory() {
		if (binding.webView != null) {
			binding.webView.clearHistory();
		}
	}

	/**
	 * Acts only when DarkModeUtils reports dark mode: API 33 and up allow algorithmic darkening,
	 * API 29 to 32 force dark where the feature is supported, and older versions stay light.
	 */
	public void applyDarkMode() {
		if (DarkModeUtils.isDarkMode()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// the platform call: androidx.webkit 1.4.0 has no algorithmic darkening
				binding.webView.getSettings().setAlgorithmicDarkeningAllowed(true);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
					WebSettingsCompat.setForceDark(binding.webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
				}
			}
		}
	}

	/**
	 * Returns the host part, null when the URL has no host, or an empty string when parsing
	 * throws.
	 */
	public String extractHost(String url) {
		try {
			URI uri = new URI(url);
			String domain = uri.getHost();
			return domain;
		} catch (Exception e) {
			Log.e(TAG, "Error parsing URL ", e);
		}
		return "";
	}

	public CustomWebView getWebView() {
		return binding.webView;

	}

	/*
	 * When user opens external page from internal webview this method opens
	 * external page in the external browser
	 */
	protected boolean handleCrossDomain(final String[] segments) {
		// With the check off, the WebView handles every link itself.
		if (!checkDomain)
			return false;
		// The segments are joined with "/" again, without a trailing slash, so the link stays as
		// it was.
		final String url = String.join("/", segments);
		final String requestedDomain = extractHost(url);
		String targetDomain = extractHost(this.targetUrl);
		Log.d(TAG, "requestedDomain : " + requestedDomain + " targetDomain : " + targetDomain);

		// A host different from the target URL's host is handed to another app through
		// ACTION_VIEW, and returning true cancels the load in the WebView.
		if (!targetDomain.equals(requestedDomain)) {
			openExternalUrl(url);
			return true;
		}
		return false;
	}

	@Override
	public synchronized void onQueryChanged(final String targetUrl) {
		this.targetUrl = targetUrl;
		onReset();
	}

	public void hideLoadingOverlay() {
		if (binding.progressSpinner != null) {
			binding.progressSpinner.getRoot().setVisibility(View.GONE);
		}
	}

	public void loadHtmlData(final String htmlData) {
		binding.webView.loadDataWithBaseURL("localhost", htmlData, "text/html", "UTF-8", null);
	}

	/**
	 * The resetting flag stops a nested call from starting a second reset; cookies, history and
	 * cache are cleared before the load so the page starts without a session.
	 */
	public void reloadWithoutLogin() {
		if (resetting)
			return;
		resetting = true;

		active = true;
		loadState = 1;
		loginMode = "NO_LOGIN";
		clearCookies(getContext());
		clearHistory();
		if (binding.webView != null) {
			binding.webView.clearCache(true);
		}
		startLoadPage();
		resetting = false;
	}

	@Override
	public boolean canLoadMore() {
		// Back navigation goes through the WebView history until the first finished page is
		// reached; true tells the caller that the back press was used.
		if (binding.webView != null && firstUrl != null) {
			boolean goBack = (!firstUrl.equals(binding.webView.getUrl()) && binding.webView.canGoBack());
			if (goBack) {
				binding.webView.goBack();
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized void onReset() {
		// Runs under the same monitor as startLoadPage and onQueryChanged.
		navigateToMainUrl();
	}

	protected void enableErrorReporting() {
		reportAllErrors = true;
	}

	@Override
	public void onHide() {
		// Only flags change here; the page loads on the next onVisibilityChanged or startLoadPage,
		// then with the login path.
		if (binding.webView != null) {
			Log.d(TAG, "RELOAD USERDATA - do not load page yet for tag: " + tag);
			loadState = 1;
			loginMode = "NO_LOGIN";
			active = true;
			final String mOfflineReason = "";
			showConnectionFailure(mOfflineReason);
		} else {
			Log.e(TAG, "cannot reload as webview is null");
		}
	}

	public void setListener(WebPageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onVisibilityChanged(final boolean isActive) {
		Log.d(TAG, "setActive " + tag);
		// Pages that are loading (2) or loaded (3) are left alone; states 1, 0 and -1 call
		// startLoadPage, which itself loads only for 1 and -1.
		if (isActive && loadState != 2 && loadState != 3) {
			startLoadPage();
		}
	}

	public void configureGeolocation() {
		binding.webView.setAlwaysDrawnWithCacheEnabled(true);
		// Geolocation data is stored under the activity's files directory.
		binding.webView.getSettings().setGeolocationDatabasePath(requireActivity().getFilesDir().getPath());
	}

	public void setDomainCheck(final boolean enabled) {
		this.checkDomain = enabled;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate " + tag);

		// Flags missing from the bundle keep their field defaults.
		if (getArguments() != null) {
			targetUrl = getArguments().getString("target_url");
			command = getArguments().getString("command");
			commandParams = getArguments().getString("command_params");
			if(getArguments().containsKey("skip_location")) {
				skipLocation = getArguments().getBoolean("skip_location");
			}
			if (getArguments().containsKey("set_user_login")) {
				setUserLogin = getArguments().getBoolean("set_user_login");
			}
			if (getArguments().containsKey("hide_progress")) {
				hideProgress = getArguments().getBoolean("hide_progress");
			}
			if (getArguments().containsKey("time_sync_limit")) {
				timeSyncLimit = getArguments().getInt("time_sync_limit");
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The fragment tag is copied so that log lines and the ticket check can use it.
		if (getTag() != null)
			tag = getTag();
		Log.d(TAG, "onCreateView creating view " + tag);
		binding = WebShopBinding.inflate(inflater, container, false);
		final View view = binding.getRoot();

		binding.noNetworkRetryButton.setOnClickListener(this::onRetryClicked);

		configureWebView(binding.webView);
		// The receiver is registered with the MilaFen context and removed again in onDestroy.
		LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).registerReceiver(reloadUserReceiver, new IntentFilter("RELOAD_USER"));
		final FragmentActivity parentActivity = getActivity();
		if (parentActivity != null) {
			final boolean faded = FeatureFlags.getInstance().isEnabled("USE_WEB_BG_IMAGE");
			if (faded) {
				binding.root.setBackground(ContextCompat.getDrawable(parentActivity, R.drawable.common_app_background));
			} else {
				binding.root.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.app_back_color));
			}
		}
		return view;
	}

	@Override
	public void onDestroy() {
		listener = null;
		// The client is detached before the WebView is destroyed.
		if (binding.webView != null) {
			binding.webView.setOnScrollChangedCallback(null);
			binding.webView.setWebViewClient(null);
			binding.webView.destroy();
		}
		LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).unregisterReceiver(connectionReceiver);
		LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).unregisterReceiver(reloadUserReceiver);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause " + tag);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume " + tag);
		super.onResume();
		if (binding.webView != null) {
			binding.webView.onResume();
		}
		if (listener != null) {
			listener.onResumed();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The load state is saved next to the WebView history and read back in
		// onViewStateRestored.
		outState.putInt("mLoadState", loadState);
		binding.webView.saveState(outState);
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart " + tag);
		super.onStart();
		// Setting active again lets loads and the progress poll run.
		active = true;
		if (binding.webView != null) {
			binding.webView.onResume();
			checkTicketExpiry();
		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop " + tag);
		// Clearing active makes onPageStarted halt any load that starts while the fragment is
		// stopped.
		active = false;
		if (binding.webView != null) {
			binding.webView.onPause();
		}
		super.onStop();

	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Without saved state, the WebView and loadState keep their current values.
		if (savedInstanceState != null) {
			binding.webView.restoreState(savedInstanceState);
			int newLoadState = savedInstanceState.getInt("mLoadState");
			loadState = newLoadState;
		}
	}

	public void showLoadingOverlay() {
		// The hide_progress argument suppresses the overlay for the whole life of the fragment.
		if (!hideProgress && binding.progressSpinner != null) {
			binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
		}
	}
}
