/*
 * Runs a web shop page and intercepts its navigation: shouldOverrideUrl checks each URL and either
 * opens a native screen, starts a purchase, starts an identification flow, or keeps an external
 * shop within its allowed domains. A purchase runs startPurchase, then setAuthState,
 * fetchShopProducts and onPurchaseResponse, and ends in startPurchaseActivity or
 * handlePurchaseError. An identification flow gets a pending request id, loads the URL returned
 * with it, and then polls on a 5-second timer before it buys the saved products. The flags
 * authInProgress and authAuthorizing, together with pendingProducts, authRequestId and pollCount,
 * are the state these callbacks share, and endAuthFlow resets it. Several paths ask the page to
 * reload by sending a local "RELOAD_WEBSHOP" broadcast.
 */
package app.webshop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.activity.result.contract.ActivityResultContracts;

import app.model.PaymentOption;
import app.model.PaymentOption.ActionType;
import app.model.Product;
import app.model.Response2;
import app.model.purchase.ProductGroup;
import app.callback.ProcessListener;
import app.status.ResponseStatusParser;
import app.MilaFen;
import app.dialog.MessageDialog;
import app.barcode3.ErrorHandler;
import app.prefs.VirtualConsumerManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

public class WebShopFragment extends WebPageFragment {

	private DialogFragment dialog = null;

	/**
	 * True while a purchase or identification flow is running; while it is set,
	 * startPurchaseWithId and startAuthorization return without doing anything.
	 */
	private boolean authInProgress = false;
	/**
	 * Set to true for identification flows and false for plain purchases; most auth checks need
	 * both this and authInProgress to be true.
	 */
	private boolean authAuthorizing = false;
	/**
	 * The first argument of an n-auth URL; it selects the "suomifi" or
	 * "require_externalaccount_hsl" branch in each auth switch.
	 */
	private String authType;
	/**
	 * Taken from the pending response, then passed to the refresh calls and on to the purchase as
	 * the identification id.
	 */
	private String authRequestId = null;
	/**
	 * Counts pending poll results. The check is pollCount++ >= 60, which compares the old value,
	 * so results 1 to 60 restart the timer and the 61st pending result fails the flow.
	 */
	private int pollCount = 0;
	/**
	 * Stops a second user-select dialog from opening while one is already pending;
	 * openAppStartUserSelect clears it.
	 */
	private boolean userSelectPending = false;
	/**
	 * Lets scheduleShopRefresh post only one retry at a time; the callback from
	 * createPaymentCallback clears it.
	 */
	private boolean shopRefreshPending = false;

	private LinearLayout loadingBar = null;
	private View spinnerView = null;

	/**
	 * Set by loadShopTarget; if its type is URL, shouldOverrideUrl only enforces the domain rules
	 * and skips the shop markers.
	 */
	private PaymentOption externalShop = null;
	/**
	 * Products saved for after identification; this is the argument list with the auth type
	 * removed.
	 */
	private ArrayList pendingProducts = null;
	private boolean reloadPending = false;

	/**
	 * Fires 5000 ms after each restartTimeout; ticks are ignored and onFinish polls for the auth
	 * result.
	 */
	private CountDownTimer timeoutTimer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			checkAuthCompleted();
		}
	};

	/**
	 * Any result from the settings-type screens leads to a shop reload broadcast.
	 */
	private final ActivityResultLauncher settingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onReturnFromSettings(result)
	);

	private final ActivityResultLauncher returnLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onLaunchResultCleared(result)
	);

	/**
	 * On "pending" it saves the request id, points targetUrl at the returned URL and resets the
	 * base page so that URL is shown, then starts polling. Any other status goes to
	 * handleAuthFailure.
	 */
	private boolean onHslAuthorizeResult(Response2 res) {
		spinnerView.setVisibility(View.GONE);

		if (res.getStatus().equals("pending")) {
			authRequestId = res.getId();
			webView.loadUrl("");

			targetUrl = res.getUrl();
			super.onReset();

			restartTimeout();
		} else {
			handleAuthFailure();
		}
		return false;
	}

	/**
	 * Reacts to a page URL that contains "/SAML2/SLO" during identification by polling at once
	 * instead of waiting for the timer.
	 */
	private final LoadStateListener navigationListener = new LoadStateListener() {
		@Override
		public void onPageStateChanged(int WebPageState, String url) {
			if (authAuthorizing && authInProgress && url != null && url.contains("/SAML2/SLO")) {
				checkAuthCompleted();
			}
		}

		@Override
		public void onLoadStateChanged (int state) {
			// ignore
		}

	};

	/**
	 * The flags clear the existing task, so the screen opens alone after logout.
	 */
	private boolean openAppStartAfterLogout() {
		Intent intent = new Intent(getActivity(), AppStartActivity.class);
		intent.putExtra("appStartActivityNextStage", 13);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		return true;
	}

	private void retryLoginCheck() {
		MilaFen.getInstance().pingRetry(createPaymentCallback());
	}

	private static void onNotBuyableDismissed(DialogInterface dialogInterface) {
	}

	/**
	 * Shows the loading bar, then loads the variants. An external shop name is passed only for
	 * SHOP-type shops, and null otherwise. The identification id is carried through to
	 * onPurchaseResponse.
	 */
	private void fetchShopProducts(ArrayList productIds, String identificationId) {
		showLoadingBar();

		String externalShopName = null;
		if (getExternalShop() != null && getExternalShop().getType() == ActionType.SHOP) {
			externalShopName = getExternalShop().getUrl();
		}
		MilaFen.getInstance().getCacheManagerInstance().loadVariants(
				productIds,
				externalShopName,
				identificationId,
				(purchaseObject, purchaseResponse) -> {
					return WebShopFragment.this.onPurchaseResponse(identificationId, purchaseObject, purchaseResponse);
				}
		);
	}

	private void scheduleLogoutRedirect() {
		MilaFen.getInstance().getConsumerSession().logoutAndNotify(() -> openAppStartAfterLogout());
	}

	/**
	 * Does nothing when the session has any accounts or a virtual consumer is in use.
	 */
	private void openPhoneNumberChange() {
		if (!MilaFen.getInstance().getConsumerSession().getAccounts().isEmpty()
				|| VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
			return;
		}
		Intent intent = new Intent(getActivity(), PhoneChangeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		settingsLauncher.launch(intent);
	}

	private void openShareCode() {
		Intent intent = new Intent(getActivity(), ReceiveShareCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Skipped when a virtual consumer is in use.
	 */
	private void openTravelcardList() {
		if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
			return;
		}
		Intent intent = new Intent(getActivity(), TravelcardListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		settingsLauncher.launch(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		settingsLauncher.launch(intent);
	}

	/**
	 * Both callbacks clear shopRefreshPending, so a later scheduleShopRefresh can post again.
	 */
	private ProcessListener createPaymentCallback() {
		return new ProcessListener() {
			@Override
			public boolean shouldProcess(Response2 res) {
				shopRefreshPending = false;
				return true;
			}

			@Override
			public void onComplete() {
				shopRefreshPending = false;
			}
		};
	}

	/**
	 * Marks a flow as started and clears the request id and poll count from any earlier flow.
	 */
	private void setAuthState(boolean authorizing, ArrayList products) {
		authInProgress = true;
		authAuthorizing = authorizing;
		pendingProducts = products;
		authRequestId = null;
		pollCount = 0;
	}

	/**
	 * Cancelling first makes each call start a full fresh 5 seconds instead of leaving two timers
	 * running.
	 */
	private void restartTimeout() {
		timeoutTimer.cancel();
		timeoutTimer.start();
	}

	/**
	 * If the session has active products, a warning dialog sits before the action; otherwise the
	 * listener runs at once as if the positive button were pressed.
	 */
	private void confirmValidTickets(DialogInterface.OnClickListener clickListener) {
		if (MilaFen.getInstance().getConsumerSession().hasActiveProducts()) {
			MessageDialog.showWithListener(requireActivity().getSupportFragmentManager(), R.string.you_have_valid_tickets_title, R.string.you_have_valid_tickets_message, (dialogInterface, i) -> {
				invokeDialogListener(clickListener, dialogInterface, i);
			});
		} else {
			clickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
		}
	}

	/**
	 * When an identification flow ends, clearShopState also drops the external shop and its target
	 * URL.
	 */
	private void endAuthFlow() {
		timeoutTimer.cancel();
		if (authInProgress && authAuthorizing) {
			clearShopState();
		}
		authInProgress = false;
	}

	/**
	 * Cancels the timer so a check triggered by navigation is not repeated when the timer runs
	 * out. It then asks the server for the current status, using the branch that matches authType.
	 */
	private void checkAuthCompleted() {
		if (authInProgress && authAuthorizing) {
			timeoutTimer.cancel();
			switch (authType) {
				case "suomifi":
					MilaFen.getInstance().fetchIdentification(authRequestId, res -> onSuomiRefreshResult(res));
					break;
				case "require_externalaccount_hsl":
					MilaFen.getInstance().fetchExternalAccount("refresh", "HSL", authRequestId, res -> onHslRefreshResult(res));
					break;
				default:
					new StringBuilder().append("authType not found: ").append(authType);
					break;
			}
		}
	}

	/**
	 * Shows the dialog only when there is no network access. A failure to show it is logged.
	 */
	private void showConnectionError() {
		if (MilaFen.getInstance().hasNetworkAccess()) {
			return;
		}
		try {
			MessageDialog.show(requireActivity().getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message)
					.setOnDismissListener(dialogInterface -> onBadConnectionDismissed(dialogInterface));
		} catch (Exception e) {
			Log.e("WebShopFragment", String.valueOf(e.getMessage()));

		}
	}

	private void showUserSelectDialog() {
		try {
			confirmValidTickets((dialogInterface, i) -> {
				onUserSelectDialogClick(dialogInterface, i);
			});
		} catch (Exception e) {
			Log.e("WebShopFragment", "Exception " + e.getMessage());

		}
	}

	/**
	 * While identifying, only URLs whose path starts with "/shop/n-auth" are overridden, so the
	 * identification pages can load.
	 */
	private boolean isAuthPath(String url) {
		if (getUrlPath(url).startsWith("/shop/n-auth")) {
			return true;
		}
		return false;
	}

	/**
	 * Shows an identification error and ends the flow. For the HSL type it also sends a "remove"
	 * request that uses the current request id.
	 */
	private void handleAuthFailure() {
		switch (authType) {
			case "suomifi":
				MessageDialog.showText(requireActivity().getSupportFragmentManager(),
						getString(R.string.error_identification), "");
				endAuthFlow();
				break;
			case "require_externalaccount_hsl":
				MilaFen.getInstance().fetchExternalAccount("remove", "HSL", authRequestId, res -> onHslRemoveResult(res));
				MessageDialog.showText(requireActivity().getSupportFragmentManager(),
						getString(R.string.error_identification), "");
				endAuthFlow();
				break;
			default:
				new StringBuilder().append("authType not found: ").append(authType);
				break;
		}
	}

	/**
	 * Forwards the button to the listener with a null dialog, then dismisses the real dialog.
	 */
	private static void invokeDialogListener(DialogInterface.OnClickListener clickListener, DialogInterface dialogInterface, int i) {
		clickListener.onClick(null, i);
		dialogInterface.dismiss();
	}

	/**
	 * On "accept" it calls endAuthFlow first, which clears authInProgress so that
	 * startPurchaseWithId is not blocked. The request id argument is read before setAuthState sets
	 * the field to null.
	 */
	private boolean onSuomiRefreshResult(Response2 res) {
		if (authInProgress && authAuthorizing) {
			if (res.getStatus().equals("accept")) {
				endAuthFlow();
				startPurchaseWithId(pendingProducts, authRequestId);
			} else if (res.getStatus().equals("pending")) {
				if (pollCount++ >= 60) {
					handleAuthFailure();
				} else {
					restartTimeout();
				}
			} else {
				handleAuthFailure();
			}
		}
		return false;
	}

	/**
	 * Unlike the suomifi path, "accept" fetches the products directly and keeps the flow flags
	 * set, so onPurchaseResponse can still end the flow if it fails.
	 */
	private boolean onHslRefreshResult(Response2 res) {
		if (authInProgress && authAuthorizing) {
			if (res.getStatus().equals("accept")) {
				fetchShopProducts(pendingProducts, authRequestId);
			} else if (res.getStatus().equals("pending")) {
				if (pollCount++ >= 60) {
					handleAuthFailure();
				} else {
					restartTimeout();
				}
			} else {
				handleAuthFailure();
			}
		}
		return false;
	}

	private static void onBadConnectionDismissed(DialogInterface dialogInterface) {
	}

	/**
	 * Opens the app start screen with stage 7 and allows the user-select dialog to open again.
	 */
	private boolean openAppStartUserSelect() {
		Intent intent = new Intent(getActivity(), AppStartActivity.class);
		intent.putExtra("appStartActivityNextStage", 7);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		userSelectPending = false;
		return true;
	}

	/**
	 * Only the positive button logs out.
	 */
	private void onUserSelectDialogClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			MilaFen.getInstance().getConsumerSession().logoutAndNotify(() -> openAppStartUserSelect());
		}
	}

	private static void onRejectedDismissed(DialogInterface dialogInterface) {
	}

	private static void onErrorDismissed(DialogInterface dialogInterface) {
	}

	private static boolean onHslRemoveResult(Response2 res) {
		return false;
	}

	/**
	 * Status code 1 opens the purchase screen and leaves the flow flags as they are. Any other
	 * code reloads the shop, ends the flow and shows an error.
	 */
	private boolean onPurchaseResponse(String productCode, ProductGroup products, Response2 res) {
		hideLoadingBar();
		if (res.getStatusCode() == 1) {
			startPurchaseActivity(products, productCode);
		} else {
			broadcastReloadWebShop();

			endAuthFlow();

			//show dialogs / toasts for errors
			handlePurchaseError(res);
		}
		return false;
	}

	private void onReturnFromSettings(ActivityResult result) {
		Intent intent = new Intent("RELOAD_WEBSHOP");
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}

	private void onLaunchResultCleared(ActivityResult result) {
		reloadPending = false;
	}

	/**
	 * Does the same as onHslAuthorizeResult, but for the "suomifi" authorize request.
	 */
	private boolean onVisibilityChangedResult(Response2 res) {
		spinnerView.setVisibility(View.GONE);

		if (res.getStatus().equals("pending")) {
			authRequestId = res.getId();

			webView.loadUrl("");

			targetUrl = res.getUrl();
			super.onReset();

			restartTimeout();
		} else {
			handleAuthFailure();
		}
		return false;
	}

	/**
	 * Opens the URL in an external viewer only when it matches an allowed entry.
	 */
	protected boolean openExternalUrl(String url, List<String> allowedExternalUrls) {
		if (!matchesAllowedHost(url, allowedExternalUrls)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		return true;
	}

	/**
	 * For a URL type, the label with its placeholders replaced becomes the target and extra params
	 * are cleared. For a SHOP type, the target is null and the extra params are "/x/" followed by
	 * the shop URL. Any other type is ignored and changes nothing.
	 */
	public void loadShopTarget(PaymentOption shopOption) {
		String shopTarget = null;
		ActionType targetType = shopOption.getType();

		if (targetType == ActionType.URL) {
			shopTarget = shopOption.getLabel();

			shopTarget = MilaFen.getInstance().replaceUrlPlaceholders(shopTarget);
			setExtraParams(null);
			new StringBuilder().append("Loading external shop: ").append(shopTarget);
		} else if (targetType == ActionType.SHOP) {
			setExtraParams("/x/" + shopOption.getUrl());
			new StringBuilder().append("Loading external shop: ").append(shopOption.getUrl());
		} else {
			return;
		}

		webView.loadUrl("");
		externalShop = shopOption;
		targetUrl = shopTarget;
		super.onReset();
	}

	/**
	 * The first argument is the auth type and the rest are product ids, so ["suomifi","A","B"]
	 * gives authType "suomifi" and pending ["A","B"]. An empty list throws
	 * IndexOutOfBoundsException.
	 */
	synchronized protected void startAuthorization(ArrayList productIds) {
		if (authInProgress) {
			return;
		}
		authType = (String) productIds.get(0);
		productIds.remove(authType);
		setAuthState(true, productIds);
		spinnerView.setVisibility(View.VISIBLE);

		switch (authType) {
			case "suomifi":
				MilaFen.getInstance().fetchIdentification(null, res -> onVisibilityChangedResult(res));
				break;
			case "require_externalaccount_hsl":
				MilaFen.getInstance().fetchExternalAccount("authorize", "HSL", "", res -> onHslAuthorizeResult(res));
				break;
			default:
				new StringBuilder().append("authType not found: ").append(authType);
				break;
		}
	}

	synchronized protected void startPurchase(ArrayList productIds) {
		startPurchaseWithId(productIds, null);
	}

	/**
	 * Ignored while any flow is running. With no network it posts a retry but still starts the
	 * fetch.
	 */
	synchronized protected void startPurchaseWithId(ArrayList productIds, String suomiId) {
		if (authInProgress) {
			return;
		}
		setAuthState(false, productIds);

		// if no connection -> schedule a delayed retry
		if (!MilaFen.getInstance().hasNetworkAccess()) {
			scheduleShopRefresh();
		}

		// call dataprovider to fetch products for puchase. They are to be sent to purchase activity on success
		fetchShopProducts(productIds, suomiId);
	}

	/**
	 * Takes path segment index 7, splits it on '+', and keeps the items at even positions in
	 * pairs: "A+1+B+2" gives [A,B], and "A+1+B" gives only [A] because the unpaired last item is
	 * dropped. It needs at least 8 segments.
	 */
	public ArrayList parseProductIds(String[] addresses) {
		List<String> pArray = new ArrayList<String>();
		Collections.addAll(pArray, addresses);
		String productIds = addresses[7];

		ArrayList productIdsList = new ArrayList<>();
		String[] productIdsArray = productIds.split("\\+");
		for (int i = 0; i < productIdsArray.length - 1; i = i + 2) {
			productIdsList.add(productIdsArray[i]);
		}

		return productIdsList;
	}

	public ArrayList parseShopArgs(String[] pathSegments) {
		ArrayList pArray = new ArrayList();
		Collections.addAll(pArray, pathSegments);
		return new ArrayList(pArray.subList(5, pArray.size()));
	}

	/**
	 * Posts one retry on the main looper after 500 ms; later calls are ignored until the callback
	 * clears the flag.
	 */
	public void scheduleShopRefresh() {
		if (shopRefreshPending) {
			return;
		}
		shopRefreshPending = true;
		new Handler(Looper.getMainLooper()).postDelayed(() -> retryLoginCheck(), 500);
	}

	/**
	 * A null or empty group reloads the shop, shows "not buyable", and ends the flow. A default
	 * variant marked not buyable only triggers a reload, and the purchase screen still opens. With
	 * a virtual consumer, a group with no first variant goes to the payment selection screen
	 * instead.
	 */
	public void startPurchaseActivity(ProductGroup products, String productId) {
		if (products == null || products.getVariants().isEmpty()) {
			broadcastReloadWebShop();
			MessageDialog.show(requireActivity().getSupportFragmentManager(), R.string.not_buyable_now, 0)
					.setOnDismissListener(dialogInterface -> onNotBuyableDismissed(dialogInterface));
			endAuthFlow();
			return;
		}
		Product variant = products.getDefaultVariant();
		if (variant != null) {
			JSONObject json = variant.getJsonObject();
			if (json != null && !json.optBoolean("buyable", false)) {
				broadcastReloadWebShop();
			}
		}
		Intent purchaseIntent = new Intent();
		purchaseIntent.setClass(requireActivity(), PurchaseActivity.class);
		purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		purchaseIntent.putExtra("PURCHASEOBJECT", products);
		if (getExternalShop() != null) {
			if (variant.getCategory() != null) {
				purchaseIntent.putExtra("ExternalShopLogo", "product:" + variant.getCategory());
			}
			if (getExternalShop().getType() == ActionType.SHOP) {
				purchaseIntent.putExtra("ExternalShopId", getExternalShop().getUrl());
			}
		}
		if (productId != null) {
			purchaseIntent.putExtra("IdentificationId", productId);
		}
		if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
			if (products.getFirstVariant() == null) {
				purchaseIntent.setClass(requireActivity(), SelectPaymentPrePurchaseActivity.class);
			}
			purchaseIntent.putExtra("MessageText", products.getDefaultVariant().getSubtitle());
			purchaseIntent.putExtra("SELECTED_PRODUCTS", products.getDefaultVariant());
		}

		requireActivity().startActivity(purchaseIntent);
	}

	/**
	 * Sends the broadcast only while the fragment is attached to an activity.
	 */
	protected void broadcastReloadWebShop() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent("RELOAD_WEBSHOP");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}

	public void showLoadingBar() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		if (MilaFen.getInstance().getShopDetails() == null) {
			showLoadingBar();
		} else {
			hideLoadingBar();
		}
	}

	public PaymentOption getExternalShop() {
		return externalShop;
	}

	/**
	 * Keeps the last two labels of the host, so "a.b.c" becomes "b.c". A host with one or two
	 * labels is returned unchanged.
	 */
	protected String getHostSimpleName(String url) {
		String host = getHost2(url);
		int lastDot = host.lastIndexOf('.');
		if (lastDot > 0) {
			int prevDot = host.lastIndexOf('.', lastDot - 1);
			if (prevDot != -1) {
				host = host.substring(prevDot + 1);
			}
		}
		return host;
	}

	/**
	 * Returns "" when the URL cannot be parsed.
	 */
	protected String getHost2(String url) {
		try {
			return new URI(url).getHost();
		} catch (Exception e) {
			Log.e("WebShopFragment", "Error parsing URL ", e);
			return "";
		}
	}

	/**
	 * The order of checks matters. An identification flow comes first, then URL-type external
	 * shops, then markers matched as substrings anywhere in the URL. n-kutsubussi and n-product
	 * are tested before n-buy.
	 */
	@Override
	synchronized protected boolean shouldOverrideUrl(String url) {
		if (url == null) {
			return false;
		}

		if (url.isEmpty()) {
			return false;
		}

		if (url.equals("about:blank")) {
			return false;
		}

		// Split once here and reused by the argument parsers below.
		String[] pathSegments = url.split("/");

		if (authInProgress && authAuthorizing) {
			return isAuthPath(url);
		}

		if (externalShop != null && externalShop.getType() == ActionType.URL) {
			//external shops are in URL and ShopItems is the allowed domain list
			return shouldOverrideExternalUrl(url, externalShop.getItems());
		}

		if (url.contains("n-logout")) {
			scheduleLogoutRedirect();
			return true;
		}

		if (url.contains("n-goto-userselect")) {
			if (!userSelectPending) {
				userSelectPending = true;
				showUserSelectDialog();
			}
			return true;
		}

		if (url.contains("n-travelcard")) {
			openTravelcardList();
			return true;
		}

		if (url.contains("n-valueaccount")) {
			openSettings();
			return true;
		}

		if (url.contains("n-phonenumber")) {
			openPhoneNumberChange();
			return true;
		}

		if (url.contains("n-sharecode")) {
			openShareCode();
			return true;
		}

		if (url.contains("shop") && url.contains("n-kutsubussi")) {
			ArrayList fcArray = parseShopArgs(pathSegments);
			startPurchase(fcArray);
			return true;
		}

		if ((pathSegments.length >= 9 && url.contains("shop")) && url.contains("n-product")) {
			ArrayList pIdList = parseProductIds(pathSegments);
			startPurchase(pIdList);
			return true;
		}

		if (url.contains("shop") && url.contains("n-buy")) {
			ArrayList fcArray = parseShopArgs(pathSegments);
			startPurchase(fcArray);
			return true;
		}

		if (getUrlPath(url).startsWith("/shop/n-auth/")) {
			startAuthorization(parseShopArgs(pathSegments));
			return true;
		}

		// If any "/"-separated part equals this literal, the URL is opened in an external viewer.
		for (String str : pathSegments) {
			if (str.equals("app.webshop.example")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns "" when the URL cannot be parsed.
	 */
	protected String getUrlPath(String url) {
		try {
			return new URI(url).getPath();
		} catch (Exception e) {
			Log.e("WebShopFragment", "Error parsing URL ", e);
			return "";
		}
	}

	/**
	 * Drops the external shop and its target and resets the base page to its default.
	 */
	public void clearShopState() {
		targetUrl = null;
		externalShop = null;
		setExtraParams(null);
		webView.loadUrl("");
		super.onReset();
	}

	/**
	 * Code 1 shows a dialog only when the network is really down. Code 5 goes to ErrorHandler.
	 * Code 27 shows the server message, but only if it is not empty. Any other code calls
	 * ErrorHandler and also shows its error text when that text is not empty.
	 */
	public void handlePurchaseError(Response2 res) {
		ResponseStatusParser.ResponseStatus resStatus = res.getType();
		int errorCode = res.getErrorCode();
		String errorStr;

		//show  appropriate error message
		switch (errorCode) {
			case 1:
				Log.e("WebShopFragment", "No connection " + errorCode);
				showConnectionError();
				break;
			case 5:
				ErrorHandler.handleError(requireActivity().getSupportFragmentManager(), getActivity(), res);
				break;
			case 27:
				Log.e("WebShopFragment", "rejected with message");
				if (resStatus.getMessage() != null && !"".equals(resStatus.getMessage())) {
					errorStr = resStatus.getMessage();
					try {
						MessageDialog.showText(requireActivity().getSupportFragmentManager(), getString(R.string.not_buyable_now), errorStr)
								.setOnDismissListener(dialogInterface -> onRejectedDismissed(dialogInterface));
					} catch (Exception e) {
						Log.e("WebShopFragment", String.valueOf(e.getMessage()));
					}
				}
				break;
			default:
				Log.e("WebShopFragment", "Error code " + errorCode);
				try {
					ErrorHandler.handleError(requireActivity().getSupportFragmentManager(), getActivity(), res);
					errorStr = ErrorHandler.getErrorText(resStatus, getActivity());
					if (errorStr == null || errorStr.isEmpty()) {
						return;
					}
					MessageDialog.showText(requireActivity().getSupportFragmentManager(), getString(R.string.not_buyable_now), errorStr)
							.setOnDismissListener(dialogInterface -> onErrorDismissed(dialogInterface));
				} catch (Exception e) {
					Log.e("WebShopFragment", String.valueOf(e.getMessage()));

				}
				break;
		}
	}

	/**
	 * During identification this call ends the flow and returns true instead of asking the base
	 * class.
	 */
	@Override
	public boolean canLoadMore() {
		if (authInProgress && authAuthorizing) {
			endAuthFlow();
			return true;
		}
		return super.canLoadMore();
	}

	/**
	 * An n-buy path buys the single product that follows it. An allowed external URL is opened
	 * outside and returns false. Any other URL returns true when its host is outside the target's
	 * two-label domain: with target "a.b.c", host "x.b.c" gives false and "b.d" gives true.
	 */
	public boolean shouldOverrideExternalUrl(String url, ArrayList allowedExternalUrls) {
		String host = getHost2(url);
		String path = getUrlPath(url);

		String hostTarget = getHostSimpleName(targetUrl);

		// Did the user navigate to a purchase product?
		if (path.startsWith("/shop/n-buy/")) {
			String productId = path.substring("/shop/n-buy/".length());
			startPurchase(new ArrayList<>(Collections.singletonList(productId)));
			return true;
		}

		// Is the host to be allowed to display in external browser
		if (openExternalUrl(url, allowedExternalUrls)) {
			return false;
		}

		return !isHostWithinDomain(host, hostTarget);
	}

	public void hideLoadingBar() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisibile) {
		super.onVisibilityChanged(isVisibile);
	}

	/**
	 * An entry that has a scheme must be a prefix of the URL and have the same host. An entry
	 * without a scheme is matched as a domain.
	 */
	protected boolean matchesAllowedHost(String url, List<String> allowedExternalUrls) {
		String host = getHost2(url);
		for (String allowedUrl : allowedExternalUrls) {
			if (allowedUrl.startsWith("http://") || allowedUrl.startsWith("https://")) {
				if (url.startsWith(allowedUrl) && host != null && host.equals(getHost2(allowedUrl))) {
					return true;
				}
			} else if (isHostWithinDomain(host, allowedUrl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A domain with a leading dot matches by suffix. Otherwise "b.c" matches "b.c" and "x.b.c" but
	 * not "xb.c". A null host or an empty domain never matches.
	 */
	private static boolean isHostWithinDomain(String host, String domain) {
		if (host == null || domain == null || domain.isEmpty()) {
			return false;
		}
		if (domain.startsWith(".")) {
			return host.endsWith(domain);
		}
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * The views and the navigation listener can only be set up after the base class has inflated
	 * the layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		loadingBar = rootView.findViewById(R.id.loading_products_bar);
		spinnerView = rootView.findViewById(R.id.progressSpinner);

		super.setLoadListener(navigationListener);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		super.setLoadListener(null);
	}

	/**
	 * A flow with an external shop resets the page. Non-identification flows end here, so
	 * returning from the purchase screen lets new purchases start again.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (authInProgress && externalShop != null) {
			onReset();
		}

		if (!authAuthorizing) {
			endAuthFlow();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
