/*
 * Runs one payment for the account and product passed in the launching intent. It shows progress,
 * an embedded web payment page or a wait screen for an external payment app, and then a check or X
 * mark before closing. onCreate builds a SettlePaymentViewModel through PaymentViewModelFactory
 * and observes its LiveData: redirect and billing URLs lead to showWebPayment, state changes to
 * updateStatusView, results to finishPayment and partial payments to finishWithPurchaseResult.
 * onStart starts or resumes the payment and enables retry on error, and onStop disables it. Both
 * finishing methods set the activity result, animate the mark, then broadcast the same intent
 * locally and finish after a delay.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.NetworkPolicy;

import app.MilaFen;
import app.barcode3.ImageLoader;
import app.barcode3.LanguageUpdater;
import app.barcode3.NetworkUtils;
import app.barcode3.StatusBarColors;
import app.crypto.JsonHelper;
import app.crypto.LocationFinder;
import app.databinding.ProcessingPaymentBinding;
import app.dialog.MessageDialog;
import app.model.Account;
import app.model.Product;
import app.model.Response2;
import app.payment.PaymentWebFragment;
import app.payment.PaymentViewModelFactory;
import app.request.ProductLocation;
import app.status.ResponseStatusParser;

import java.util.ArrayList;
import java.util.List;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

public class ProcessingPaymentActivity extends AppCompatActivity {
    private static final String TAG = "ProcessingPayment";
    /**
     * Sent as the value of the purchase intent id extra on success, not used as a key.
     */
    private static final String PURCHASE_ID = "WebShopFragment.PURCHASE_ID";
    /**
     * Bundle key under which isCheckingSign survives activity recreation.
     */
    private static final String IS_CHECKING_SIGN = "isCheckingSign";

    // payment states
    private static final int WAITING = 1;
    /**
     * State codes carried by the view model's state LiveData and switched on in updateStatusView;
     * 0, the default of mState, means no payment has begun.
     */
    private static final int PAYING = 2;
    private static final int PAYMENT_COMPLETED = 3;
    private static final int PAYMENT_ERROR = 4;
    private static final int NETWORK_ERROR = 5;

    // purchase result codes
    private static final int PURCHASE_SUCCESS = -1;
    /**
     * Values of the "PurchaseResultState" extra. PURCHASE_SUCCESS equals RESULT_OK (-1), and the
     * two failure codes are also passed to setResult as the activity result.
     */
    private static final int PURCHASE_FAILED = -666;
    private static final int PURCHASE_PARTIALLY_COMPLETED = -667;

    private ProcessingPaymentBinding binding;
    /**
     * Loaded in onCreate before any observer is registered, and combined with fadeAnimation in
     * finishWithAnimation.
     */
    private Animation moveAnimation;

    // Declare the Animation object for the fade animation
    private Animation fadeAnimation;
    private SettlePaymentViewModel viewModel;

    /**
     * Filled by readSelectedProducts from the "SELECTED_ACCOUNT" extra. Its account type chooses
     * between the web page and an external app, and null stops onStart from calling startPayment.
     */
    private Account selectedAccount = null;
    /**
     * Holds the single ProductLocation made by loadProducts; onStart only checks it for null
     * before starting.
     */
    private List productItems = null;
    /**
     * Taken from the product's note; it stays null when no product was supplied.
     */
    private String merchantId = null;
    private String productId = null;

    /**
     * Mirrors the view model's progress-visible LiveData and is saved with the instance state.
     */
    private boolean isCheckingSign = false;

    /**
     * Guards startPayment against running twice and decides how back press behaves. It is set by
     * startPayment, by updateStatusView for any state >= 0, and in onCreate from the view model
     * state or the saved mState.
     */
    private boolean mPaymentStarted = false;

    /**
     * True from onStart until onDestroy; onPaymentPending opens a payment page only while it is
     * true.
     */
    private boolean active = false;

    /**
     * Keeps the first non-empty query code seen by showWebPayment, and later codes never replace
     * it.
     */
    private String finalQueryCode = "";

    /**
     * Latest server response, handed back with the cancel result when back is pressed.
     */
    private Response2 purchaseResponse = null;

    /**
     * Saved and restored with the instance state. While it is false, a back press before the
     * payment starts also sets a cancel result.
     */
    private boolean mPaymentStatusAccept = false;


    /**
     * Payment state read from the saved bundle; onCreate uses it only when the view model holds no
     * state.
     */
    private int mState = 0;

    /**
     * Lets finishPayment act once, since the result observer, onCreate and onStart can all deliver
     * the same result.
     */
    private boolean purchaseCompleted = false;

    /**
     * The store page opens only on the positive button, but every button leads to a payment query
     * with the cancel message.
     */
    private void onInstallDialogResult(String webSite, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(webSite));
            startActivity(intent);
        }
        viewModel.queryPayment(getString(R.string.cancel_purchase_message));
    }

    /**
     * Shared by the wait fragment's cancel listener and the cancelPayment button: it swaps back to
     * the status layout and asks the view model for a query carrying the cancel message.
     */
    private void onWaitCancelled() {
        showStatusView();
        viewModel.queryPayment(getString(R.string.cancel_purchase_message));
    }

    /**
     * Acts only while the state is PAYING and the activity is started; "queryCode" and "url"
     * default to empty strings. A null state throws when unboxed for the comparison, and that
     * exception is logged rather than thrown.
     */
    private void onPaymentPending(JSONObject data) {
        try {
            if (viewModel != null && viewModel.getState().getValue() == PAYING && data != null) {
                if (active) {
                    final String queryCode = data.optString("queryCode", "");
                    final String redirectUrl = data.optString("url", "");
                    showWebPayment(queryCode, redirectUrl);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onChanged exception", e);
        }
    }

    /**
     * An error text is built from the parsed response only on failure, and success passes an empty
     * message.
     */
    private void onPaymentResult(PaymentResult paymentResult) {
        try {
            purchaseResponse = paymentResult.response;
            String userMessage = "";
            if (!paymentResult.success) {
                userMessage = getErrorMessage(ResponseStatusParser.parse(paymentResult.response));
            }
            finishPayment(paymentResult.success, paymentResult.response, userMessage);

        } catch (Exception e) {
            Log.e(TAG, " ", e);
        }
    }

    /**
     * Any exception from updating the views is logged, so one bad update does not stop later state
     * changes.
     */
    private void onStateChanged(Integer state) {
        try {
            updateStatusView(state, null);
        } catch (Exception e) {
            Log.e(TAG, " ", e);
        }
    }

    /**
     * A null partial result is ignored. Otherwise the transaction id, pending amount, per-type
     * totals from JsonHelper, account type and account number go into the broadcast intent,
     * PURCHASE_PARTIALLY_COMPLETED becomes the result, and the activity closes 1000 ms after the
     * animation.
     */
    private void finishWithPurchaseResult(JSONObject purchaseResult) {
        if (purchaseResult != null) {
            final Intent intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
            final int resultCode = PURCHASE_PARTIALLY_COMPLETED;
            intent.putExtra("PurchaseResultState", resultCode);

            final String transactionId = purchaseResult.optString("id");
            final String amountPending = purchaseResult.optString("account_amount_pending");
            final JSONObject amountPendingSurplus = purchaseResult.optJSONObject("account_amount_pending_surplus");

            intent.putExtra("PurchaseTransactionId", transactionId);
            intent.putExtra("PurchaseAmountPending", amountPending);
            intent.putExtra("PurchaseAmountPendingPerType", JsonHelper.calculateSurplusTotals(amountPending, amountPendingSurplus));
            intent.putExtra("PurchaseAccountType", purchaseResult.optString("account_type"));
            intent.putExtra("PurchaseAccountNumber", purchaseResult.optString("account_number"));

            setResult(resultCode, intent);
            finishWithAnimation(intent, 1000);
        }
    }

    /**
     * checking is a boxed Boolean, so a null value throws on unboxing, and that exception is
     * logged.
     */
    private void setCheckingSign(Boolean checking) {
        try {
            isCheckingSign = checking;
        } catch (Exception e) {
            Log.e(TAG, " ", e);
        }
    }

    private static void logPaymentStarted(Boolean state) {
        String message = "payment started " + state;
    }

    /**
     * Runs its body once; later calls only clear mPaymentStarted and return. Success shows the
     * check mark, sets RESULT_OK with the product id and closes 1000 ms after the animation.
     * Failure logs userMessage remotely, shows the X mark with the message, attaches response and
     * message to the intent and closes after 4000 ms.
     */
    private void finishPayment(boolean purchaseResult, Response2 response, String userMessage) {
        mPaymentStarted = false;
        if (purchaseCompleted) {
            // already finished
            return;
        }
        purchaseCompleted = true;

        int delay; // milliseconds
        final Intent intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
        if (purchaseResult) {
            String message = "purchaseSucceeded " + purchaseResult;
            updateStatusView(PAYMENT_COMPLETED, null);


            intent.putExtra("WebShopFragment.PURCHASE_PRODUCT_ID", productId);
            intent.putExtra("WebShopFragment.PURCHASE_INTENT_ID", PURCHASE_ID);
            final int resultCode = PURCHASE_SUCCESS;
            intent.putExtra("PurchaseResultState", resultCode);
            setResult(RESULT_OK, intent);
            delay = 1000;
        } else {
            // log Error
            MilaFen.getInstance().getRemoteLogger().log("payment_error", userMessage);
            String message = "purchaseFailed " + purchaseResult;
            updateStatusView(PAYMENT_ERROR, userMessage);

            final int resultCode = PURCHASE_FAILED;

            // response may be null, as when startPayment fails at once for lack of network.
            intent.putExtra("PURCHASE_RESPONSE", response);
            intent.putExtra("PURCHASE_MESSAGE", userMessage);
            intent.putExtra("PurchaseResultState", resultCode);
            setResult(resultCode, intent);
            delay = 4000;
        }
        finishWithAnimation(intent, delay);
    }

    /**
     * Accounts of type "PH_MOBILEPAY" or "PIVO", or any type starting with "FPS_", hand the URL to
     * an external app. Every other type gets a new PaymentWebFragment in webContainer, after its
     * old views are removed. selectedAccount must be non-null here.
     */
    private void showWebPayment(String queryCode, String url) {

        if (finalQueryCode == null || finalQueryCode.isEmpty()) {
            finalQueryCode = queryCode;
        }
        if ("PH_MOBILEPAY".equals(selectedAccount.getAccountType()) || "PIVO".equals(selectedAccount.getAccountType()) || selectedAccount.getAccountType().startsWith("FPS_")) {
            openPaymentApp(url);
        } else {
            binding.webContainer.removeAllViews();
            // Create the PaymentWebFragment instance
            PaymentWebFragment fragment = new PaymentWebFragment();

            binding.progressLayout.setVisibility(View.GONE);
            // Perform Fragment Transaction
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.webContainer, fragment)
                    .commit();
            fragment.setArguments(getIntent().getExtras());
            // Ensure the container is visible
            binding.webContainer.setVisibility(View.VISIBLE);
            binding.progressLayout.setVisibility(View.GONE);

            // load any url to web view in fragment
            fragment.loadUrl(url);
        }

    }

    /**
     * Stores the merchant and product ids and wraps the product in one ProductLocation whose count
     * is the size of its id list; for example, a product with three ids gives count 3.
     */
    private void loadProducts(Product product) {
        if (product != null) {
            merchantId = product.getNote();
            productItems = new ArrayList<>();
            productId = product.getId();
            int productCount = product.getIds().size();
            ProductLocation productLocation = new ProductLocation(product, productCount);
            productItems.add(productLocation);
        }
    }

    /**
     * Fills selectedAccount and returns the product, both read from the launching intent. From API
     * 33 the typed getSerializableExtra overload is used, because the untyped one is deprecated
     * there.
     */
    private Product readSelectedProducts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            selectedAccount = getIntent().getSerializableExtra("SELECTED_ACCOUNT", Account.class);
            return getIntent().getSerializableExtra("SELECTED_PRODUCTS", Product.class);
        } else {
            selectedAccount = (Account) getIntent().getSerializableExtra("SELECTED_ACCOUNT");
            return (Product) getIntent().getSerializableExtra("SELECTED_PRODUCTS");
        }
    }

    /**
     * Sets PURCHASE_FAILED as the result without any broadcast; the caller's super.onBackPressed
     * then finishes the activity.
     */
    private void setCancelResult(Response2 purchaseResponse, String errorMessage) {
        final Intent intent = new Intent();
        intent.putExtra("PURCHASE_RESPONSE", purchaseResponse);
        intent.putExtra("PURCHASE_MESSAGE", errorMessage);
        setResult(PURCHASE_FAILED, intent);
    }

    /**
     * Starts from the generic failure text, so an unlisted state still shows something, and any
     * state >= 0 marks the payment as started. Final states switch to the status layout, and the
     * mark text becomes a check or an X. A non-empty errorMessage is appended on a new line below
     * the state text.
     */
    private void updateStatusView(int state, String errorMessage) {
        String statusText = getString(R.string.details_dlg_buy_failed_message);
        if (state >= 0) {
            mPaymentStarted = true;
        }

        switch (state) {
            case WAITING:
            case PAYING:
                statusText = getString(R.string.processing_payment_text);
                binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
                break;
            case PAYMENT_ERROR: {
                showStatusView();
                statusText = getString(R.string.details_dlg_buy_failed_message);
                // Update the TextView
                String xMark = getString(R.string.X_mark);
                // Only the error branch recolours the mark red; the completed branch sets the text
                // alone.
                binding.checkMark.setTextColor(ContextCompat.getColor(this, R.color.red));
                binding.checkMark.setText(xMark);
                break;
            }
            case PAYMENT_COMPLETED: {
                showStatusView();
                statusText = getString(R.string.payment_successful_text);
                // Update the TextView
                String checkMark = getString(R.string.Check_mark);
                binding.checkMark.setText(checkMark);
                break;
            }
            // Leaves the mark unchanged and only replaces the text with the bad connection title.
            case NETWORK_ERROR: {
                showStatusView();
                statusText = getString(R.string.dlg_bad_connection_title);
                break;
            }
        }
        if (errorMessage != null && !errorMessage.isEmpty()) {
            statusText = statusText + "\n" + errorMessage;
        }
        binding.progressText.setText(statusText);
    }

    /**
     * Being synchronized, like onStart, and checking the flag first makes it run at most once per
     * activity instance. An "OPERATOR" account without network fails immediately with the operator
     * network message. Otherwise it only subscribes to the view model's paymentStarted LiveData.
     */
    private synchronized void startPayment() {
        if (mPaymentStarted) {
            return;
        }
        mPaymentStarted = true;
        if ("OPERATOR".equals(selectedAccount.getAccountType())) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                updateStatusView(WAITING, null); // move on on the progress bar
                finishPayment(false, null, getString(R.string.dlg_operator_bad_network_message));
                return;
            }
        }
        viewModel.getPaymentStarted().observe(this, state -> logPaymentStarted(state));
    }

    /**
     * Clears any web or wait views from webContainer, hides it and shows the progress layout
     * holding the status text.
     */
    private void showStatusView() {
        binding.webContainer.removeAllViews();
        binding.webContainer.setVisibility(View.GONE);
        binding.progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Plays move and fade together on the mark and hides the spinner when they start. After the
     * animation it waits delay milliseconds, broadcasts the intent and finishes. Callers set the
     * activity result first, because finish delivers whatever result was set.
     */
    private void finishWithAnimation(Intent intent, int delay) {
        // Create an AnimationSet to combine movement and fading
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnimation);
        animationSet.addAnimation(fadeAnimation);

        // Set the animation listener to handle visibility changes
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (binding.progressSpinner.progressSpinner != null) {
                    binding.progressSpinner.progressSpinner.setVisibility(View.GONE);
                }
                binding.checkMark.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Wait the given delay before closing
                final Handler handler = new Handler(Looper.getMainLooper());
                // A Handler on the main looper keeps the close on the UI thread.
                handler.postDelayed(() -> closeActivity(intent), delay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            private void closeActivity(Intent intent) {
                // Local receivers of "WebShopFragment.ACTION_ON_PURCHASE_COMPLETED" get the same
                // extras as the activity result.
                LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).sendBroadcast(intent);

                finish();
            }
        });

        // Start the combined movement and fading animation
        binding.checkMark.startAnimation(animationSet);
    }

    /**
     * Maps the parsed status code to a user string. Code 27 always passes the server message
     * through; -1 and 8194 do so only when it is non-empty, and otherwise fall back to the
     * no-network text. Code 15 also calls fetchShopProductById with a null id and
     * "force_skip_cache", and unlisted codes give the generic failure text.
     */
    private String getErrorMessage(ResponseStatusParser.ResponseStatus status) {
        Log.e(TAG, "error:" + status.getMessage() + " error code: " + status.getCode());
        String message = null;
        switch (status.getCode()) {
            case 30 -> message = getString(R.string.dlg_bad_connection_title);
            case 1 -> message = getString(R.string.startup_no_network_no_user_msg);
            case 27 -> message = status.getMessage();
            case 19 -> message = getString(R.string.details_dlg_buy_merchant_mismatch_message);
            case 20 -> message = getString(R.string.details_dlg_buy_account_no_reservation_message);
            case 15 -> {
                message = getString(R.string.details_dlg_invalid_product_message);
                MilaFen.getInstance().fetchShopProductById(null, "force_skip_cache");
            }
            case 14 -> message = getString(R.string.details_dlg_buy_no_money_message);
            case 23 -> message = getString(R.string.error_in_payment_method);
            case -1, 8194 -> {
                if (status.getMessage() != null && !status.getMessage().isEmpty()) {
                    message = status.getMessage();
                } else {
                    message = getString(R.string.startup_no_network_no_user_msg);
                }
            }
            default -> message = getString(R.string.details_dlg_buy_failed_message);
        }
        return message;
    }

    /**
     * A default handler for the URL opens it directly. With no handler, a non-http URL brings up
     * an install dialog and returns without a wait screen. An http URL is retried as browsable and
     * then with FLAG_ACTIVITY_NEW_TASK, and on ActivityNotFoundException it falls back to the
     * status view and a cancel query. Every path that doesn't return ends by showing a
     * PaymentWaitFragment.
     */
    private void openPaymentApp(String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        final PackageManager packageManager = getPackageManager();

        List<ResolveInfo> activities = queryActivities(packageManager, intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.isEmpty()) {
            if (!url.startsWith("http")) {
                final String moreAppsUri;
                final int stringResourceId;

                // "PIVO" accounts get their own dialog text and store search, and every other
                // account type gets the second one.
                if ("PIVO".equals(selectedAccount.getAccountType())) {
                    moreAppsUri = "http://play.google.com/store/search?q=pivo&c=apps";
                    stringResourceId = R.string.pivo_not_installed_install_now;
                } else {
                    stringResourceId = R.string.danske_bank_mobilepay_not_installed_install_now;
                    moreAppsUri = "http://play.google.com/store/search?q=mobilepay&c=apps";
                }

                MessageDialog.showWithListener(getSupportFragmentManager(), R.string.pay_operator_add_dlg_accept_title, stringResourceId, (dialog, which) -> onInstallDialogResult(moreAppsUri, dialog, which));
                return;
            }

            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // MATCH_ALL also counts activities that aren't default handlers, which the first query
            // left out.
            activities = queryActivities(packageManager, intent, PackageManager.MATCH_ALL);
            if (!activities.isEmpty()) {
                startActivity(intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    if (e.getMessage() != null) {
                        Log.e(TAG, e.getMessage());
                    }
                    showStatusView();
                    viewModel.queryPayment(getString(R.string.cancel_purchase_message));
                }
            }
        } else {
            startActivity(intent);
        }
        // Show wait fragment during app
        // remove all views
        binding.webContainer.removeAllViews();

        // Default wait text. "PIVO" and "FPS_" types override it, and the "FPS_" check comes last.
        String waitingText = getString(R.string.waiting_for_mobilepay_app);
        if ("PIVO".equals(selectedAccount.getAccountType())) {
            waitingText = getString(R.string.waiting_for_pivo);
        }
        if (selectedAccount.getAccountType().startsWith("FPS_")) {
            waitingText = getString(R.string.waiting_for_payment_FPS);
        }

        // Create the PaymentWaitFragment instance
        PaymentWaitFragment fragment = new PaymentWaitFragment(waitingText);

        binding.progressLayout.setVisibility(View.GONE);
        // Perform Fragment Transaction
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.webContainer, fragment)
                .commit();
        fragment.setArguments(getIntent().getExtras());
        // Ensure the container is visible
        binding.webContainer.setVisibility(View.VISIBLE);
        binding.progressLayout.setVisibility(View.GONE);
        // Setting the listener after commit is fine, because the fragment reads it only when
        // cancel is clicked.
        fragment.setCancelListener(() -> {
            onWaitCancelled();
        });
    }

    /**
     * For a VIEW intent whose data contains both "SessionToken" and "PH_MOBILEPAY", it only hides
     * the web container and shows progress. Every other intent is ignored, and exceptions are
     * logged.
     */
    private void handleIntent(Intent intent) {
        // Retrieve the data URI from the intent
        try {
            if (intent != null) {
                Log.e(TAG, "handleIntent");
                final String action = intent.getAction();
                String message0 = "intent: " + intent + " action: " + action;
                if (action != null) {
                    if (action.equals(Intent.ACTION_VIEW)) {
                        String dataString = intent.getDataString();
                        if (dataString != null && dataString.contains("SessionToken") && dataString.contains("PH_MOBILEPAY")) {
                            String message = "PH MobilePay response: " + dataString;
                            // set progress meter on
                            if (binding.webContainer != null && binding.progressLayout != null) {
                                // Update the visibility of web container and progress spinner
                                binding.webContainer.setVisibility(View.GONE);
                                binding.progressLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception handling intent!", e);
        }
    }

    /**
     * On API 33 and later, ResolveInfoFlags wraps the flag, because the int overload is deprecated
     * there.
     */
    public List queryActivities(PackageManager packageManager, Intent intent, int flag) {
        List<ResolveInfo> apps;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            apps = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flag));
        } else {
            apps = packageManager.queryIntentActivities(intent, flag);
        }
        return apps;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    /**
     * Before a payment starts, back finishes the activity, also setting a cancel result unless
     * mPaymentStatusAccept is true. Once started, back never leaves; it only asks for a cancel
     * query while the state is PAYING and the web container is visible.
     */
    @Override
    public void onBackPressed() {
        if (!mPaymentStarted) { // not on Payment protocol
            if (!mPaymentStatusAccept) { // not on final payment status
                final String message = getString(R.string.details_dlg_buy_failed_message);
                showStatusView();
                setCancelResult(purchaseResponse, message);
            }
            super.onBackPressed();
        } else {// payment in progress: back press only cancels an open web payment
            if (viewModel != null) {
                if ((int) viewModel.getState().getValue() == PAYING && binding.webContainer.getVisibility() == View.VISIBLE) {
                    viewModel.queryPayment(getString(R.string.cancel_purchase_message));
                }
            }
        }
    }

    /**
     * The binding is inflated before handleIntent touches it, account and product are read before
     * the factory needs them, and animations load before an observer or a restored result can
     * reach finishPayment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProcessingPaymentBinding.inflate(getLayoutInflater());
        Log.e(TAG, "onCreate");
        handleIntent(getIntent());
        if (savedInstanceState != null) {
            mPaymentStarted = savedInstanceState.getBoolean("mPaymentStarted", false);
            mPaymentStatusAccept = savedInstanceState.getBoolean("mPaymentStatusAccept", false);
            isCheckingSign = savedInstanceState.getBoolean(IS_CHECKING_SIGN, false);
            mState = savedInstanceState.getInt("mState", 0);
        } else {
            isCheckingSign = false;
        }
        setContentView(binding.getRoot());

        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        ImageLoader.loadImage(this, binding.processingPaymentBackgroundImage, "background_main", NetworkPolicy.OFFLINE);
        Product product = readSelectedProducts();
        String debugKey = getIntent().getStringExtra("IDENTIFICATION_ID");
        String paymentTransactionId = getIntent().getStringExtra("PurchasePartialPaymentTransactionId");
        String amountPending = getIntent().getStringExtra("PurchaseAmountPending");
        if (product != null) {
            loadProducts(product);
        }

        // Initialize the Animation object for the move animation
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);

        // Initialize the Animation object for the fade animation
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);

        String redirectUrl = getString(R.string.mobilepay_call_uri);
        final PaymentViewModelFactory factory = new PaymentViewModelFactory(selectedAccount, product, redirectUrl, debugKey, paymentTransactionId, amountPending);
        // ViewModelProvider returns the same view model after a configuration change, so its state
        // and result can already be set here.
        viewModel = new ViewModelProvider(this, factory).get(SettlePaymentViewModel.class);
        viewModel.getRedirectUrl().observe(this, data -> onPaymentPending(data));
        viewModel.getBillingUrl().observe(this, data -> onPaymentPending(data));
        binding.cancelPayment.setOnClickListener(view -> onWaitCancelled());
        viewModel.getResult().observe(this, result -> onPaymentResult(result));
        viewModel.getState().observe(this, state -> onStateChanged(state));
        viewModel.getPartialPayment().observe(this, result -> finishWithPurchaseResult(result));
        viewModel.getProgressVisible().observe(this, checksign -> setCheckingSign(checksign));
        try {
            if (viewModel.getState().getValue() != null) {
                updateStatusView(viewModel.getState().getValue(), null);
            }
            // For example, a view model already in PAYING (2) marks the payment as started, while
            // with no view model state a saved mState of 0 leaves it false.
            if (viewModel.getState().getValue() != null && viewModel.getState().getValue() >= 1) {
                mPaymentStarted = true;
            } else {
                mPaymentStarted = mState >= 1;
            }
            PaymentResult result = viewModel.getResult().getValue();
            if (result != null) {
                purchaseResponse = result.response;
                boolean purchaseResult = result.success;
                // The message is computed even on success, but finishPayment's success branch
                // doesn't use it.
                String userMessage = getErrorMessage(ResponseStatusParser.parse(result.response));
                finishPayment(purchaseResult, result.response, userMessage);
            }
        } catch (Exception e) {
            final String message = " " + e;
            Log.e(TAG, message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        active = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, getIntent() elsewhere still returns the launching intent and its
        // extras.
        super.onNewIntent(intent);

        Log.e(TAG, "onNewIntent");
        // Handle the received data in the newIntent
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("mPaymentStarted", mPaymentStarted);
        savedInstanceState.putBoolean("mPaymentStatusAccept", mPaymentStatusAccept);
        savedInstanceState.putBoolean(IS_CHECKING_SIGN, isCheckingSign);
        try {
            if (viewModel != null) {
                // putInt unboxes the state; a null state throws and is logged, so "mState" is
                // missing and onCreate reads 0.
                savedInstanceState.putInt("mState", viewModel.getState().getValue());
            }
        } catch (Exception e) {
            final String message = " " + e;
            Log.e(TAG, message);
        }
    }

    @Override
    protected synchronized void onStart() {
        super.onStart();
        active = true;
        LocationFinder.getInstance().resume();
        if (!mPaymentStarted) {
            if (productItems != null && selectedAccount != null && merchantId != null) {
                startPayment();
            }
        }
        if (viewModel != null) {
            viewModel.setRetryOnError(true);
            try {
                // begin with resume pending query
                if (viewModel.getState().getValue() == PAYING) {
                    viewModel.resumePendingQuery();
                    return;
                }
            } catch (Exception e) {
                final String message = " " + e;
                Log.e(TAG, message);
            }
            PaymentResult result = viewModel.getResult().getValue();
            if (result != null) {
                try {
                    purchaseResponse = result.response;
                    boolean purchaseResult = result.success;
                    String userMessage = getErrorMessage(ResponseStatusParser.parse(result.response));
                    finishPayment(purchaseResult, result.response, userMessage);
                } catch (Exception e) {
                    Log.e(TAG, " ", e);
                }
            }

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        if (viewModel != null) {
            viewModel.setRetryOnError(false);
        }
    }

}
