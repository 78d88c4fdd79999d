/*
 * Runs a single-product purchase screen. It reads a product group and an optional account from the
 * launching intent, lets the user pick variant options and a payment account, shows prices, VAT
 * and fees, and runs the purchase through a chain of launched activities. Choices in
 * selectedOptions narrow the variant list until exactly one variant remains, which becomes
 * selectedProduct and productObject. The per-account-type price map in prices then decides which
 * accounts updateSelectedAccount and updateUi accept. A buy click opens AcceptPurchaseActivity;
 * its OK result starts ProcessingPaymentActivity, whose result or a local broadcast reaches
 * handlePurchaseResult, while a main-thread handler reloads the product when it expires.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.FeatureFlags;
import app.MilaFen;
import app.databinding.PurchaseBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.crypto.Clock;
import app.crypto.JsonHelper;
import app.crypto.LocationFinder;
import app.model.Account;
import app.model.Product;
import app.model.Response2;
import pin.PinScreen;
import app.prefs.VirtualConsumerManager;
import app.model.purchase.ProductGroup;
import app.request.ApiRequest;
import app.barcode3.ErrorHandler;
import app.barcode3.FormatUtils;
import app.barcode3.LanguageUpdater;
import app.barcode3.MerchantLogoCache;
import app.barcode3.NetworkUtils;
import app.barcode3.PaymentTypeResources;
import app.barcode3.StatusBarColors;
import app.webshop.OptionPickerDialog;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayLineLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.views.OptionView;
import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity {
    /**
     * Upper price bound for OPERATOR accounts on a loaded group: in updateUi a price of 60 exceeds
     * 50 and clears the selection, while 50 itself is still allowed because the test is strictly
     * greater.
     */
    private static final Integer OPERATOR_LIMIT = 50;
    /**
     * Passed to the logo cache with every load request; it forwards to onLogoLoaded.
     */
    private final MerchantLogoCache.MerchantLogoCallback logoCallback = () -> onLogoLoaded();
    /**
     * JSON of the group's first variant, captured once in onCreate.
     */
    JSONObject firstVariantJson = null;
    /**
     * Account the purchase will be charged to; null means none chosen yet, which keeps the buy
     * button disabled in updateUi. It is re-picked or cleared by updateSelectedAccount and
     * updateUi whenever prices or the product change.
     */
    private Account selectedAccount = null;
    /**
     * Prompt text handed to the payment selection screen, taken from the MessageText extra or
     * built by buildPinMessage when that extra is absent.
     */
    private String messageText = null;
    private Product selectedProduct = null;
    /**
     * Set to true only by updateUi, and only when an account, a product and a buyable state are
     * all present; onPurchaseClick refuses to proceed while it is false.
     */
    private boolean purchaseReady = false;
    /**
     * True from a buy click until the accept screen returns, so a quick second tap cannot launch a
     * second accept screen.
     */
    private boolean purchaseInProgress = false;
    /**
     * True from launching the processing screen until handlePurchaseResult runs; startPayment and
     * onPurchaseClick both check it.
     */
    private boolean paymentStarted = false;
    /**
     * Product group being bought, read from the PURCHASEOBJECT extra and replaced on each accepted
     * reload in onProductResponse.
     */
    private ProductGroup product;
    /**
     * Price per account type, keyed by the account type string with Number values. It comes from
     * product.getValues() when the group is loaded, otherwise from the selected variant's
     * attributes, and updateSelectedAccount may add a FREE_PRODUCT entry of 0.0.
     */
    private HashMap prices;
    /**
     * At most one progress dialog is shown: ensureProgressDialog creates it only while this is
     * null, and dismissProgress sets it back to null.
     */
    private DialogFragment progressDialog = null;
    /**
     * JSON of selectedProduct. In this class it is only assigned from selectedProduct or nulled
     * together with it, so a non-null value implies a selected product.
     */
    private JSONObject productObject = null;
    /**
     * While true, updateSelectedAccount may replace the account with one the consumer session
     * finds for the product category. A passed-in account other than IQ_BONUS, a preselected
     * single payment type, or a choice returned from the selection screen turns it off.
     */
    private boolean autoSelectAccount = true;
    private MerchantLogoCache merchantLogoCache = null;
    /**
     * Key for the merchant logo, resolved from the product JSON; while it stays empty,
     * loadMerchantLogo does nothing.
     */
    private String logoKey = "";
    private String externalShopLogo = null;
    private String externalShopId = null;
    /**
     * Optional intent extras forwarded to the variant reload; the identification id is also passed
     * to the processing screen.
     */
    private String identificationId = null;
    /**
     * Clock time of the last product load, reset in onCreate and in onProductResponse.
     */
    private long startTime = 0;

    /**
     * Activity result launchers must be registered before the activity is started, so they are
     * created as field initializers; each one routes its result to a handler method below.
     */
    private final ActivityResultLauncher selectPaymentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> this.onSelectPaymentResult(result));

    private final ActivityResultLauncher processingLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> this.onProcessingResult(result));

    private final ActivityResultLauncher acceptLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> this.onAcceptResult(result));

    /**
     * Makes the scroll-down animation run only once per activity instance.
     */
    private boolean scrolled = false;
    private PurchaseBinding binding;
    /**
     * OptionView instances currently in the options container, rebuilt by buildOptionViews.
     */
    private final ArrayList optionViews = new ArrayList();
    /**
     * Chosen option per option key, mapping the key string to the chosen value JSON object. It
     * survives option view rebuilds, so user choices outlast a product reload.
     */
    private final HashMap selectedOptions = new HashMap();
    /**
     * Main-looper handler on which the refresh runnable is posted, so the reload and the UI work
     * it triggers run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last posted refresh, kept so cancelRefresh can remove it.
     */
    private Runnable refreshRunnable;

    /**
     * Receives the purchase-completed local broadcast registered in onCreate and feeds its intent
     * into the same handler as the processing screen's result.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is ignored, which also avoids calling equals on null.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED")) {
                    handlePurchaseResult(intent);
                }
            }
        }
    };

    /**
     * Taken from the product JSON's buyable flag (false when absent) in updateProductUi; while
     * false, the buy button stays disabled and the reason text is shown.
     */
    private boolean buyable = true;

    /**
     * Returns false and shows a connection dialog when there is no network access. Dismissing that
     * dialog finishes the whole activity, so a purchase never starts offline.
     */
    private boolean checkConnection() {
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            MessageDialog.show(this.getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    PurchaseActivity.this.finishOnDismiss(dialogInterface);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Hides the VAT line, the service fee block and the total price before updatePriceUi decides
     * what to show again.
     */
    private void clearPriceViews() {
        this.hideText(this.binding.purchaseTotalView.priceVat);
        this.hideServiceFee();
        this.hideText(this.binding.purchaseTotalView.purchaseTotalPriceValue);
    }

    /**
     * Accepts null. GONE also removes the view from layout, so hidden rows take no space.
     */
    private void hideText(TextView textView) {
        if (textView != null) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }

    }

    /**
     * Label for the buy button: the confirm text followed by the price in parentheses, so a price
     * of 3,50 € gives "<confirm text> (3,50 €)".
     */
    private String buyButtonText(String price) {
        return this.getString(R.string.payment_confirm_and_buy) + " (" + price + ")";
    }

    /**
     * Wraps the VAT resource in parentheses and puts the percent into the {vat} placeholder; if
     * the resource read "VAT {vat}%", a percent of 24 would give "(VAT 24%)".
     */
    private String vatText(String percent) {
        return ("(" + this.getString(R.string.vat_string) + ")").replace("{vat}", percent);
    }

    /**
     * On API 33 and later the typed getSerializable overload is used; older releases use the
     * untyped call with a cast. A null bundle gives null.
     */
    private Account readSelectedAccount(Bundle bundle) {
        if (bundle != null) {
            return Build.VERSION.SDK_INT >= 33 ? (Account) bundle.getSerializable("SELECTED_ACCOUNT", Account.class) : (Account) bundle.getSerializable("SELECTED_ACCOUNT");
        } else {
            return null;
        }
    }

    /**
     * Created lazily; if getInstance throws, the exception is swallowed and the cache stays null.
     */
    private void ensureLogoCache(Context ctx) {
        if (this.merchantLogoCache == null) {
            Log.w("PurchaseActivity", "MerchantLogoDownloader is not created, creating...");

            try {
                this.merchantLogoCache = MerchantLogoCache.getInstance(ctx);
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Builds the PIN prompt by putting the formatted price into the [price] placeholder. The price
     * is chosen for the selected account's type, falling back to the controller's selected account
     * and then to an empty type. Without a selected product or its JSON, the result is the empty
     * string.
     */
    private String buildPinMessage() {
        if (this.selectedProduct != null) {
            JSONObject desc = this.selectedProduct.getJsonObject();
            if (desc != null) {
                String message = this.getString(R.string.pin_reason_purchase);
                Account account = this.selectedAccount;
                if (account == null) {
                    account = MilaFen.getInstance().getSelectedAccount();
                }

                String accountType = "";
                if (account != null) {
                    accountType = account.getAccountType();
                }

                String currency = JsonHelper.getCurrency(desc);
                String priceText = JsonHelper.getPricePerType(desc, accountType);
                String formattedPrice = FormatUtils.formatPriceWithCurrency(priceText, currency);
                return message.replace("[price]", formattedPrice);
            }
        }

        return "";
    }

    /**
     * Uses the same API 33 split as readSelectedAccount; a missing extra leaves product null,
     * which onCreate checks before using it.
     */
    private void readProductGroup() {
        if (Build.VERSION.SDK_INT >= 33) {
            this.product = (ProductGroup) this.getIntent().getSerializableExtra("PURCHASEOBJECT", ProductGroup.class);
        } else {
            this.product = (ProductGroup) this.getIntent().getSerializableExtra("PURCHASEOBJECT");
        }

    }

    /**
     * Same API 33 split; data must be non-null here.
     */
    private Response2 readPurchaseResponse(Intent data) {
        return Build.VERSION.SDK_INT >= 33 ? (Response2) data.getSerializableExtra("PURCHASE_RESPONSE", Response2.class) : (Response2) data.getSerializableExtra("PURCHASE_RESPONSE");
    }

    /**
     * Shows a service fee only when the selected account's fee VAT percent and fee amount are both
     * non-empty and the account type is EPASSI; other types with both values hide the fee. When
     * either value is empty the views are left untouched, which after clearPriceViews in
     * updatePriceUi means hidden.
     */
    private void updateServiceFee(String currency) {
        String percent = "";
        String amount;
        String formattedAmount;
        if (this.selectedAccount != null) {
            String vatPercent = JsonHelper.getSurplusVatPercentForPaymentMethod(this.productObject, this.selectedAccount.getAccountType());
            amount = JsonHelper.getSurplusAmountForPaymentMethod(this.productObject, this.selectedAccount.getAccountType());
            formattedAmount = "";
            if (amount != null && !amount.isEmpty()) {
                formattedAmount = FormatUtils.formatPriceWithCurrency(amount, currency);
            }
            percent = vatPercent;
        } else {
            formattedAmount = "";
            amount = "";
        }

        // selectedAccount cannot be null inside this test, since percent is non-empty only when it
        // was read for that account.
        if (percent != null && !percent.isEmpty() && amount != null && !amount.isEmpty()) {
            if ("EPASSI".equals(this.selectedAccount.getAccountType())) {
                this.showPaymentFee(percent, formattedAmount);
            } else {
                this.hideServiceFee();
            }

        }
    }

    /**
     * Hides the three fee texts and then the layout that holds them.
     */
    private void hideServiceFee() {
        this.hideText(this.binding.purchaseTotalView.priceAdditionalFeeText);
        this.hideText(this.binding.purchaseTotalView.priceAdditionalFeeVat);
        this.hideText(this.binding.purchaseTotalView.priceAdditionalValue);
        this.binding.purchaseTotalView.priceAdditionalLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the initial account from the extras. A passed account is kept, and only an IQ_BONUS
     * account leaves automatic selection on. Any exception falls back to the controller's selected
     * account.
     */
    private void readAccountExtras() {
        try {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                Account account = this.readSelectedAccount(bundle);
                this.selectedAccount = account;
                if (account != null) {
                    if (!account.getAccountType().equals("IQ_BONUS")) {
                        this.autoSelectAccount = false;
                    }
                } else {
                    MilaFen controller = MilaFen.getInstance();
                    List types = controller.getMerchantInfo().getAllowedMethodList();
                    // A single payment type (optionally alongside the bonus account) is preselected
                    if ((types.size() == 1 || types.size() == 2 && types.contains("IQ_BONUS")) && !VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                        // The preselected account takes the first allowed type and the account
                        // number ADD; with allowed types [X] it becomes type X, number ADD, and
                        // automatic selection is turned off.
                        account = new Account();
                        account.setAccountType((String) types.get(0));
                        account.setAccountNumber("ADD");
                        this.selectedAccount = account;
                        this.autoSelectAccount = false;
                    }
                }
            }
        } catch (Exception exception) {
            Log.e("PurchaseActivity", "exception when loading extras", exception);
            this.selectedAccount = MilaFen.getInstance().getSelectedAccount();
        }
    }

    /**
     * Dismiss callback of the connection dialog; closes the activity.
     */
    private void finishOnDismiss(DialogInterface di) {
        this.finish();
    }

    /**
     * Opens the picker for the clicked option view with its heading and its current choice.
     */
    private void onOptionClick(View view) {
        OptionView ov = (OptionView) view;
        this.showOptionPicker(ov.headingData, ov.itemData);
    }

    private static void onLogoLoaded() {
    }

    /**
     * An OK result with data takes the returned account (which may be null), turns automatic
     * selection off and rereads MessageText from this activity's own intent. Any other result
     * keeps the current account, and account selection runs again only when there is none.
     * updateUi follows either way.
     */
    private void onSelectPaymentResult(ActivityResult result) {
        if (result.getData() != null && result.getResultCode() == RESULT_OK) {
            Bundle extras = result.getData().getExtras();
            Account acc = this.readSelectedAccount(extras);
            this.autoSelectAccount = false;
            this.messageText = this.getIntent().getStringExtra("MessageText");
            this.selectedAccount = acc;
        } else if (this.selectedAccount == null) {
            this.updateSelectedAccount();
        }

        this.updateUi();
    }

    /**
     * The processing screen's result goes to the same handler as the purchase-completed broadcast.
     */
    private void onProcessingResult(ActivityResult result) {
        this.handlePurchaseResult(result.getData());
    }

    /**
     * Clears the in-progress flag on any result, so the buy button works again after a cancel;
     * only RESULT_OK continues to startPayment.
     */
    private void onAcceptResult(ActivityResult result) {
        this.purchaseInProgress = false;
        if (result.getResultCode() == RESULT_OK) {
            this.startPayment();
        }

    }

    /**
     * Callback for the cancel request sent from onBackPressed; it logs an error for status codes 0
     * and 16 and returns false in every case.
     */
    private static boolean onCancelPaymentResult(Response2 result) {
        int errorCode = result.getStatusCode();
        if (errorCode == 0 || errorCode == 16) {
            Log.e("PurchaseActivity", "Failed to cancel partial payment");
        }

        return false;
    }

    /**
     * Opens help on the purchase topic.
     */
    private void openHelp(View view) {
        Intent help = new Intent(this, HelpActivity.class);
        // An open help screen on top is reused.
        help.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        help.putExtra("HELP_TOPIC", "purchase");
        this.startActivity(help);
    }

    private void onChangePaymentClick(View view) {
        this.openPaymentSelection();
    }

    /**
     * Animates scrollY to the scroll view's bottom coordinate over one second, using setScrollY
     * through the property name. onStart posts it 200 ms late so the layout has been measured.
     */
    private void animateScrollDown() {
        View sv = this.binding.scrollView;
        ObjectAnimator anim = ObjectAnimator.ofInt(sv, "scrollY", new int[]{sv.getBottom()});
        anim.setDuration(1000L);
        anim.start();
        this.scrolled = true;
    }

    /**
     * Stores the chosen value under its option key, replacing any earlier choice, then narrows the
     * variants again.
     */
    private void onOptionSelected(JSONObject headingData, JSONObject valueData) {
        String key = headingData.optString("key");
        this.selectedOptions.put(key, valueData);
        this.updateOptionSelections();
    }

    /**
     * Callback of loadVariants. On acceptance the new group replaces product, the screen is
     * rebuilt in the same order as onCreate, and the next refresh is scheduled; otherwise the
     * error handler shows the response. The progress dialog is dismissed on both paths, and the
     * return value is always true.
     */
    private boolean onProductResponse(ProductGroup updated, Response2 result) {
        if (result.isAccepted()) {
            this.product = updated;
            this.startTime = Clock.getInstance().currentTime();
            this.updateSelectedAccount();
            this.updateUi();
            this.updateProductUi();
            this.buildOptionViews();
            this.updateOptionSelections();
            this.scheduleProductRefresh();
            this.dismissProgress();
        } else {
            this.dismissProgress();
            ErrorHandler.handleError(this.getSupportFragmentManager(), this, result);
        }

        return true;
    }

    /**
     * Shows the progress dialog before asking the cache manager to reload the given variant ids;
     * onProductResponse dismisses it.
     */
    private void requestProducts(ArrayList ids) {
        this.ensureProgressDialog();
        MilaFen controller = MilaFen.getInstance();
        controller.getCacheManagerInstance().loadVariants(ids, this.externalShopId, this.identificationId, (updated, result) -> this.onProductResponse(updated, result));
    }

    /**
     * The picker gets the variants that still match every other chosen option, so it can tell
     * which values of this option exist; see getVariantsExcluding.
     */
    private void showOptionPicker(JSONObject headingData, JSONObject selected) {
        OptionPickerDialog dialog = new OptionPickerDialog();
        JSONArray variants = this.getVariantsExcluding(headingData.optString("key"));
        dialog.setData(headingData, selected, variants);
        dialog.setOnOptionSelectedListener((heading, selection) -> this.onOptionSelected(heading, selection));
        dialog.show(this.getSupportFragmentManager(), "options");
    }

    /**
     * Reads the partial payment details from the result extras and stores them in the product
     * group with populate. On API 33 and later the per-type pending amounts are read through the
     * typed overload as Serializable, and filterNumberMap turns them into a map.
     */
    private void applyPendingPayment(Intent data) {
        String transactionId = data.getStringExtra("PurchaseTransactionId");
        String total = data.getStringExtra("PurchaseAmountPending");
        String type = data.getStringExtra("PurchaseAccountType");
        String account = data.getStringExtra("PurchaseAccountNumber");
        HashMap map;
        if (Build.VERSION.SDK_INT >= 33) {
            map = FormatUtils.filterNumberMap(data.getSerializableExtra("PurchaseAmountPendingPerType", Serializable.class));
        } else {
            map = FormatUtils.filterNumberMap(data.getSerializableExtra("PurchaseAmountPendingPerType"));
        }

        this.product.populate(transactionId, total, map, type, account);
    }

    /**
     * Posts a reload for when the product expires. The delay is expiry time minus now, so an
     * expiry 60000 ms ahead reloads after one minute; an expiry already passed uses a fixed
     * 100000000 ms, about 27.8 hours.
     */
    private synchronized void scheduleProductRefresh() {
        if (this.product != null) {
            long millis = this.product.getExpiryTime() - Clock.getInstance().currentTime();
            if (millis <= 0L) {
                millis = 100000000L;
            }

            (new StringBuilder()).append("Product refresh in ").append(millis);
            // The id to reload starts as that of the first entry in getVariants() and is replaced
            // by getFirstVariant()'s id when that exists; if neither is available, it stays the
            // empty string.
            Product variant = this.product.getFirstVariant();
            ArrayList vl = this.product.getVariants();
            String variantId = "";
            if (this.product != null && vl != null && !vl.isEmpty()) {
                variantId = ((Product) vl.get(0)).getId();
            }

            if (variant != null) {
                ProductGroup current = this.product;
                if (current != null && current.getFirstVariant() != null) {
                    variantId = this.product.getFirstVariant().getId();
                }
            }

            ArrayList list = new ArrayList();
            list.add(variantId);
            // Kept in refreshRunnable so cancelRefresh can remove it before a purchase or when
            // leaving.
            Runnable runnable = this.refreshRunnable = () -> this.requestProducts(list);
            this.handler.postDelayed(runnable, millis);
        }

    }

    /**
     * Uses the logo cache field, so ensureLogoCache must have run first; the loaded image goes
     * into the partner logo view.
     */
    private void onLogoRequested() {
        this.merchantLogoCache.loadLogo(this.logoKey, this.binding.partnerLogo, 0L, this.logoCallback);
    }

    /**
     * Failure dialog with the purchase-failed title and the message from the result.
     */
    private void showPurchaseFailed(String message) {
        String title = this.getString(R.string.details_dlg_buy_failed_message);
        MessageDialog.showText(this.getSupportFragmentManager(), title, message);
    }

    private void showPriceText(String price) {
        this.showText(this.binding.purchaseTotalView.priceAndVatValue, price);
    }

    /**
     * Sets both the total row and the buy button label from the same price string.
     */
    private void showPurchasePrice(String price) {
        this.showText(this.binding.purchaseTotalView.purchaseTotalPriceValue, price);
        String text = this.buyButtonText(price);
        this.binding.purchaseButton.setText(text);
    }

    /**
     * Shows the service fee label, its VAT text, the amount and the layout that encloses them.
     */
    private void showPaymentFee(String surplusVatPercent, String surplusAmount) {
        this.showText(this.binding.purchaseTotalView.priceAdditionalFeeText, this.getString(R.string.payment_service_fee));
        String vatText = this.vatText(surplusVatPercent);
        this.showText(this.binding.purchaseTotalView.priceAdditionalFeeVat, vatText);
        this.showText(this.binding.purchaseTotalView.priceAdditionalValue, surplusAmount);
        this.binding.purchaseTotalView.priceAdditionalLayout.setVisibility(View.VISIBLE);
    }

    private void showText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Launches the processing screen once per purchase: paymentStarted is set before launching,
     * only handlePurchaseResult clears it, and synchronized keeps two calls from both passing the
     * check. Without an account it opens payment selection instead. It is reached from
     * onAcceptResult after the accept screen returns OK.
     */
    private synchronized void startPayment() {
        (new StringBuilder()).append("startPayment ").append(this.paymentStarted);
        if (!this.paymentStarted) {
            if (this.selectedAccount == null) {
                this.openPaymentSelection();
            } else {
                // Disabling the button and setting the flag before the launch keeps a second click
                // from starting a parallel payment.
                this.binding.purchaseButton.setEnabled(false);
                this.paymentStarted = true;
                Intent intent = new Intent();
                intent.setClass(this, ProcessingPaymentActivity.class);
                intent.putExtra("SELECTED_ACCOUNT", this.selectedAccount);
                intent.putExtra("SELECTED_PRODUCTS", this.selectedProduct);
                if (this.identificationId != null) {
                    intent.putExtra("IDENTIFICATION_ID", this.identificationId);
                }

                // For a loaded group, the group title is sent as the partial payment transaction
                // id, together with the pending amount for the selected account formatted as a
                // price.
                if (this.product.isLoaded()) {
                    intent.putExtra("PurchasePartialPaymentTransactionId", this.product.getTitle());
                    String amount = FormatUtils.formatPrice(this.product.getPrice(this.selectedAccount));
                    intent.putExtra("PurchaseAmountPending", amount);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.processingLauncher.launch(intent);
            }
        }
    }

    /**
     * Removes the posted refresh, if any, so the product is not reloaded while a purchase is being
     * accepted or after leaving.
     */
    private void cancelRefresh() {
        if (this.refreshRunnable != null) {
            this.handler.removeCallbacks(this.refreshRunnable);
            this.refreshRunnable = null;
        }

    }

    /**
     * Refreshes buyability, the logo key, the price map, the name and the description from
     * productObject, then re-runs account selection and updateUi. It needs selectedProduct, which
     * is set whenever productObject is non-null.
     */
    private void updateProductUi() {
        if (this.productObject != null) {
            this.buyable = this.productObject.optBoolean("buyable", false);
            if (!this.buyable) {
                this.binding.purchaseButton.setEnabled(false);
                // A non-empty buyable_reason is mapped to a localized message; an empty one
                // disables the button without a message.
                String reason = this.productObject.optString("buyable_reason", "");
                if (!reason.isEmpty()) {
                    PaymentTypeResources res = PaymentTypeResources.getInstance();
                    String errorMessage = res.getErrorMessage(reason, this);
                    this.showText(this.binding.notBuyableMessage, errorMessage);
                }
            } else {
                this.hideText(this.binding.notBuyableMessage);
                this.binding.purchaseButton.setEnabled(true);
            }

            JSONObject selectedObj = this.selectedProduct.getJsonObject();
            (new StringBuilder()).append("mSelectedProduct; ").append(selectedObj.toString());
            this.logoKey = MerchantLogoCache.resolveKey(JsonHelper.getMerchantId(selectedObj), JsonHelper.getMerchantLogo(selectedObj));
            // A loaded group takes its per-account-type prices from the group's values; otherwise
            // the variant's attributes supply them.
            if (this.product.isLoaded()) {
                this.prices = this.product.getValues();
            } else {
                this.prices = this.selectedProduct.getAttributes();
            }

            (new StringBuilder()).append("mProductDesc: ").append(this.productObject.toString());
            this.loadMerchantLogo(this.merchantLogoCache, this.logoCallback);
            if (this.productObject != null) {
                String name = this.productObject.optString("name", "");
                PaymentTypeResources.setHtmlText(name, this.binding.productName.shopDetailName);
                String description;
                // A loaded group shows the partial payment prompt instead of the product
                // description.
                if (this.product.isLoaded()) {
                    this.binding.productInfo.productDescription.productDesc.setVisibility(View.VISIBLE);
                    description = this.getString(R.string.partial_payment_prompt);
                    PaymentTypeResources.setHtmlText(description, this.binding.productInfo.productDescription.productDesc);
                } else {
                    description = JsonHelper.getDescription(this.productObject);
                    if (!description.isEmpty()) {
                        this.binding.productInfo.productDescription.productDesc.setVisibility(View.VISIBLE);
                        // The description is rendered as HTML, so newlines become <br/> tags to
                        // keep their line breaks.
                        description = description.replace("\n", "<br/>");
                        PaymentTypeResources.setHtmlText(description, this.binding.productInfo.productDescription.productDesc);
                    } else {
                        this.hideText(this.binding.productInfo.productDescription.productDesc);
                    }
                }

                this.updateSelectedAccount();
                this.updateUi();
            }

        }
    }

    /**
     * Rebuilds the extra display rows from the payment_display array, and hides the container when
     * that array is absent. Each item's type picks a layout: text and image items are bound to the
     * item JSON, line items are not. Null items and items of any other type add nothing.
     */
    private void renderPaymentDisplay(JSONObject producrObjectInput) {
        this.binding.productInfo.productDescription.displayExtrasLayout.removeAllViews();
        JSONArray items = producrObjectInput.optJSONArray("payment_display");
        if (items != null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.binding.productInfo.productDescription.displayExtrasLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < items.length(); ++i) {
                PinScreen layout = null;
                JSONObject item = items.optJSONObject(i);
                if (item != null && inflater != null) {
                    String type = item.optString("type", "");
                    View view = null;
                    byte typeIndex = -1;
                    // String switch written out as hash codes. Each case confirms with equals, so
                    // a different string with the same hash leaves typeIndex at -1 and no view is
                    // made.
                    switch (type.hashCode()) {
                        case 3556653:
                            if (type.equals("text")) {
                                typeIndex = 0;
                            }
                            break;
                        case 3321844:
                            if (type.equals("line")) {
                                typeIndex = 1;
                            }
                            break;
                        case 100313435:
                            if (type.equals("image")) {
                                typeIndex = 2;
                            }
                    }

                    switch (typeIndex) {
                        case 0:
                            view = inflater.inflate(R.layout.display_text, this.binding.productInfo.productDescription.displayExtrasLayout, false);
                            DisplayTextLayout textLayout = (DisplayTextLayout) view;
                            layout = textLayout;
                            textLayout.bindItem(item, null, this.merchantLogoCache, null, i, null);
                            break;
                        case 1:
                            view = inflater.inflate(R.layout.display_line, this.binding.productInfo.productDescription.displayExtrasLayout, false);
                            DisplayLineLayout lineLayout = (DisplayLineLayout) view;
                            layout = lineLayout;
                            break;
                        case 2:
                            view = inflater.inflate(R.layout.display_image, this.binding.productInfo.productDescription.displayExtrasLayout, false);
                            DisplayImageLayout imageLayout = (DisplayImageLayout) view;
                            layout = imageLayout;
                            imageLayout.bindItem(item, this.merchantLogoCache, null);
                    }

                    // All three layouts are handled through the shared PinScreen type, and submit
                    // runs after the view has been added to the container.
                    if (layout != null) {
                        // Full width, with height wrapping content, inside the extras container.
                        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        this.binding.productInfo.productDescription.displayExtrasLayout.addView(view);
                        layout.submit();
                    }
                }
            }
        } else {
            this.binding.productInfo.productDescription.displayExtrasLayout.setVisibility(View.GONE);
        }

    }

    /**
     * After setting the unit price row, fills the price area in three cases. A loaded group shows
     * the group's price for the selected account and hides VAT and the validity, duration and uses
     * rows. A variant with a non-empty amount shows the per-account price, VAT and fee when an
     * account is set. An empty amount clears the whole area, display extras included.
     */
    private void updatePriceUi() {
        this.hideText(this.binding.productInfo.productDescription.validFromText);
        this.hideText(this.binding.productInfo.productDescription.usesText);
        this.clearPriceViews();
        if (this.productObject != null) {
            String amount = JsonHelper.getAmount(this.productObject);
            String vatPercent = JsonHelper.getAmountVatPercent(this.productObject);
            String currency = JsonHelper.getCurrency(this.productObject);
            String priceText = FormatUtils.formatPriceWithCurrency(amount, currency);
            this.showPriceText(priceText);
            // The loaded branch formats a double with formatAmount, unlike the string prices in
            // the other branch.
            if (this.product.isLoaded()) {
                double priceVal = this.product.getPrice(this.selectedAccount);
                priceText = FormatUtils.formatAmount(this, priceVal, currency);
                this.showPurchasePrice(priceText);
                this.hideText(this.binding.purchaseTotalView.priceVat);
                this.binding.productInfo.productDescription.validityLayout.setVisibility(View.GONE);
                this.binding.productInfo.productDescription.durationLayout.setVisibility(View.GONE);
                this.binding.productInfo.productDescription.usesLayout.setVisibility(View.GONE);
                // Without an account, the payment method row shows the prompt to choose a payment
                // type.
                if (this.selectedAccount == null) {
                    priceText = this.getString(R.string.pay_type_choice_title);
                    this.showText(this.binding.purchaseDetails.paymentMethodTitle, priceText);
                }
            } else if (!amount.isEmpty()) {
                Account account = this.selectedAccount;
                if (account != null) {
                    String accountType = account.getAccountType();
                    String pricePerType = JsonHelper.getPricePerType(this.productObject, accountType);
                    String price = FormatUtils.formatPriceWithCurrency(pricePerType, currency);
                    (new StringBuilder()).append("new price: ").append(price);
                    this.showPurchasePrice(price);
                    if (!vatPercent.isEmpty()) {
                        // The HIDE_VAT_ELEMENTS feature flag suppresses the VAT line even when a
                        // percent exists.
                        if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                            this.hideText(this.binding.purchaseTotalView.priceVat);
                        } else {
                            priceText = this.vatText(vatPercent);
                            this.showText(this.binding.purchaseTotalView.priceVat, priceText);
                        }
                    } else {
                        this.hideText(this.binding.purchaseTotalView.priceVat);
                    }

                    this.updateServiceFee(currency);
                } else {
                    priceText = this.getString(R.string.pay_type_choice_title);
                    this.showText(this.binding.purchaseDetails.paymentMethodTitle, priceText);
                    this.clearPriceViews();
                }

                // Validity is shown only for non-combo products with a positive validity; for
                // example, 3600 seconds is passed to formatRemainingTime and shown in the
                // valid-from row.
                if (!JsonHelper.hasCombo(this.productObject)) {
                    long validSeconds = JsonHelper.getValiditySeconds(this.productObject);
                    if (validSeconds > 0L) {
                        priceText = FormatUtils.formatRemainingTime(this, validSeconds);
                        this.showText(this.binding.productInfo.productDescription.validFromText, priceText);
                        this.binding.productInfo.productDescription.validityLayout.setVisibility(View.VISIBLE);
                    }
                }

                this.renderPaymentDisplay(this.productObject);
            } else {
                this.binding.productInfo.productDescription.displayExtrasLayout.removeAllViews();
                this.clearPriceViews();
                this.binding.productInfo.productDescription.validityLayout.setVisibility(View.GONE);
                this.binding.productInfo.productDescription.durationLayout.setVisibility(View.GONE);
                this.binding.productInfo.productDescription.usesLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Applies selectedOptions: each chosen option rebinds its view and narrows the default
     * variant's variant list, key by key. Choosing size M and colour red against variants a (M,
     * red) and b (M, blue) leaves only a, which becomes the selected product. The HashMap key
     * order does not matter, since each filter only narrows. Zero or several remaining variants,
     * or no choices at all, clear the selection and the product UI.
     */
    private void updateOptionSelections() {
        Product defaultProduct = this.product.getFirstVariant();
        if (defaultProduct != null) {
            JSONObject defaultVariant = defaultProduct.getJsonObject();
            JSONArray options = JsonHelper.getVariantOptions(defaultVariant);
            JSONArray variants = JsonHelper.getVariantProducts(defaultVariant);
            if (options != null) {
                if (variants != null) {
                    JSONArray filteredVariants = null;
                    Iterator optionIterator = this.selectedOptions.keySet().iterator();

                    while (optionIterator.hasNext()) {
                        String key = (String) optionIterator.next();
                        JSONObject selectedObj = (JSONObject) this.selectedOptions.get(key);
                        if (selectedObj != null) {
                            String value = selectedObj.optString("value");
                            Iterator viewIterator = this.optionViews.iterator();

                            while (viewIterator.hasNext()) {
                                OptionView ov = (OptionView) viewIterator.next();
                                if (key.equals(ov.headingData.optString("key"))) {
                                    ov.itemData = selectedObj;
                                    ov.bind();
                                    break;
                                }
                            }

                            if (filteredVariants == null) {
                                filteredVariants = this.filterVariants(key, value, variants);
                            } else {
                                filteredVariants = this.filterVariants(key, value, filteredVariants);
                            }
                        }
                    }

                    // Exactly one matching variant becomes the selected product
                    if (filteredVariants != null && filteredVariants.length() == 1) {
                        // The remaining JSON variant is matched by id against the group's Product
                        // objects; if no Product has that id, nothing changes.
                        String selected = filteredVariants.optJSONObject(0).optString("id");
                        Product match = null;
                        Iterator variantIterator = this.product.getVariants().iterator();

                        while (variantIterator.hasNext()) {
                            Product p = (Product) variantIterator.next();
                            if (p.getId().equals(selected)) {
                                match = p;
                                break;
                            }
                        }

                        if (match != null) {
                            this.product.setDefaultVariant(match);
                            this.productObject = match.getJsonObject();
                            this.selectedProduct = match;
                            this.updateSelectedAccount();
                            this.updateUi();
                            this.updateProductUi();
                        }
                    } else {
                        // Clearing productObject together with selectedProduct keeps the two in
                        // step, and updateProductUi then skips its work.
                        this.product.setDefaultVariant((Product) null);
                        this.productObject = null;
                        this.selectedProduct = null;
                        this.updateSelectedAccount();
                        this.updateUi();
                        this.updateProductUi();
                    }
                }
            }
        }
    }

    /**
     * Chooses selectedAccount in three steps. With automatic selection on, the session's account
     * for the product category is taken if it has a non-zero, affordable price and is not active.
     * Next, the current account is kept only if it is affordable or a commuter benefit, not active
     * and not IQ_BONUS. Otherwise the session accounts are scanned for the first usable one. When
     * no search is needed and the product amount is 0, a FREE_PRODUCT account is used.
     */
    private void updateSelectedAccount() {
        // Whether another usable account still has to be searched for
        boolean needAuto = true;
        if (this.autoSelectAccount && this.selectedProduct != null) {
            MilaFen controller = MilaFen.getInstance();
            Account autoAccount = controller.getConsumerSession().findAccountForCategory(this.selectedProduct.getCategory());
            if (autoAccount != null) {
                Number price = (Number) this.prices.get(autoAccount.getAccountType());
                if (price != null) {
                    double priceVal = price.doubleValue();
                    if (priceVal != 0.0D && autoAccount.canAfford(priceVal) && !autoAccount.isActive()) {
                        this.selectedAccount = autoAccount;
                        return;
                    }

                    // A zero-amount product whose category account has a price entry needs no
                    // search, so the free-product branch below applies.
                    if (this.selectedProduct.getAmount() == 0.0D) {
                        needAuto = false;
                    }
                }
            }
        }

        // An account whose type has no price entry is left untouched here; updateUi clears it.
        if (this.selectedAccount != null && this.selectedProduct != null && this.prices.containsKey(this.selectedAccount.getAccountType())) {
            Number price = (Number) this.prices.get(this.selectedAccount.getAccountType());
            if (price != null) {
                double priceVal = price.doubleValue();
                // Precedence is (cannot afford and not commuter benefit) or active or IQ_BONUS, so
                // a commuter benefit account that cannot afford the price is still kept, while an
                // IQ_BONUS account is always dropped.
                if (!this.selectedAccount.canAfford(priceVal) && !this.selectedAccount.isCommuterBenefit() || this.selectedAccount.isActive() || "IQ_BONUS".equals(this.selectedAccount.getAccountType())) {
                    this.selectedAccount = null;
                } else {
                    needAuto = false;
                }
            }
        }

        if (needAuto && this.selectedProduct != null) {
            ArrayList accounts = MilaFen.getInstance().getConsumerSession().getAccounts();
            // Without a session account list, the selection stays as it is.
            if (accounts == null) {
                return;
            }

            Iterator accountIterator = accounts.iterator();

            while (accountIterator.hasNext()) {
                Account candidate = (Account) accountIterator.next();
                // Skipped are accounts the group matches when it is loaded, accounts whose type
                // has no price, and IQ_BONUS accounts.
                if (this.product.isLoaded() && this.product.matches(candidate) || !this.prices.containsKey(candidate.getAccountType()) || "IQ_BONUS".equals(candidate.getAccountType())) {
                    continue;
                }

                Number candidatePrice = (Number) this.prices.get(candidate.getAccountType());
                if (candidatePrice != null && (candidate.canAfford(candidatePrice.doubleValue()) || candidate.isCommuterBenefit()) && !candidate.isActive()) {
                    this.selectedAccount = candidate;
                    return;
                }
            }
        } else if (this.selectedProduct != null && this.selectedProduct.getAmount() == 0.0D) {
            // Synthetic account for a zero-amount product. Its number is the product category, and
            // a 0.0 price is added under FREE_PRODUCT so updateUi finds a price for it and keeps
            // it.
            Account free = new Account();
            free.setAccountNumber(this.selectedProduct.getCategory());
            free.setAccountType("FREE_PRODUCT");
            free.setActive(false);
            this.selectedAccount = free;
            this.prices.put("FREE_PRODUCT", 0.0D);
        }

    }

    /**
     * With no dialog shown it only resets the field, so both branches of onProductResponse can
     * call it.
     */
    public void dismissProgress() {
        DialogFragment dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        this.progressDialog = null;
    }

    /**
     * Returns a new array of the variants whose string field named key equals value. A missing
     * field reads as "", so it matches only an empty value, and null entries are skipped;
     * filtering [{size:M},{size:L},{}] by size M keeps only the first.
     */
    public JSONArray filterVariants(String key, String value, JSONArray variants) {
        JSONArray filtered = new JSONArray();

        for (int i = 0; i < variants.length(); ++i) {
            JSONObject v = variants.optJSONObject(i);
            if (v != null) {
                String valueAnother = v.optString(key, "");
                if (valueAnother.equals(value)) {
                    filtered.put(v);
                }
            }
        }

        return filtered;
    }

    /**
     * Used by the option picker: returns the variants matching every chosen option except
     * optionKey. With one option or none, all variants are returned, and without a first variant,
     * an empty array. If no other option has a choice, the result is null.
     */
    public JSONArray getVariantsExcluding(String optionKey) {
        Product defaultProduct = this.product.getFirstVariant();
        if (defaultProduct != null) {
            JSONObject defaultVariant = defaultProduct.getJsonObject();
            JSONArray variants = JsonHelper.getVariantProducts(defaultVariant);
            JSONArray options = JsonHelper.getVariantOptions(defaultVariant);
            if (options.length() > 1) {
                HashMap opts = new HashMap(this.selectedOptions);
                opts.remove(optionKey);
                JSONArray remaining = null;
                Iterator keyIterator = opts.keySet().iterator();

                while (true) {
                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        JSONObject selectedObj = (JSONObject) opts.get(key);
                        if (selectedObj != null) {
                            String value = selectedObj.optString("value");
                            if (remaining == null) {
                                remaining = this.filterVariants(key, value, variants);
                            } else {
                                remaining = this.filterVariants(key, value, remaining);
                            }
                        }
                    }

                    return remaining;
                }
            } else {
                return variants;
            }
        } else {
            return new JSONArray();
        }
    }

    /**
     * Inflates an option view and sets its initial choice. A key already in selectedOptions keeps
     * that choice; otherwise the value comes from selectedValuesIn when that map is non-empty, or
     * else from the first listed value. If the map lacks the key or the option has no values,
     * nothing is stored. Clicking the view opens the option picker.
     */
    OptionView createOptionView(JSONObject heading, HashMap selectedValuesIn) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = null;
        if (inflater != null) {
            v = inflater.inflate(R.layout.view_variant_option, this.binding.productVariantLayout.optionsContainer, false);
        }

        if (v == null) {
            return null;
        } else {
            OptionView ov = (OptionView) v;
            ov.headingData = heading;
            String optionKey = heading.optString("key");
            JSONObject selected;
            if (!this.selectedOptions.containsKey(optionKey)) {
                JSONArray valuesIn = heading.optJSONArray("values");
                if (valuesIn != null && valuesIn.length() > 0) {
                    if (!selectedValuesIn.isEmpty()) {
                        selected = (JSONObject) selectedValuesIn.get(optionKey);
                    } else {
                        selected = valuesIn.optJSONObject(0);
                    }

                    if (selected != null) {
                        ov.itemData = selected;
                        this.selectedOptions.put(optionKey, selected);
                    }
                }
            } else {
                ov.itemData = (JSONObject) this.selectedOptions.get(optionKey);
            }

            ov.bind();
            ov.setOnClickListener((viewx) -> this.onOptionClick(viewx));
            return ov;
        }
    }

    /**
     * Handles the outcome from the processing screen or the purchase-completed broadcast, read
     * from PurchaseResultState; missing data or extras give -123, which matches no case. Result -1
     * returns RESULT_OK with the data and finishes, -666 shows an error, and -667 records a
     * partial payment and refreshes prices. paymentStarted is cleared at the end on every path, so
     * a later startPayment can run.
     */
    public void handlePurchaseResult(Intent data) {
        int result = -123;
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                result = bundle.getInt("PurchaseResultState", -123);
            }
        }

        // finish() does not stop this method, so the checks below still run and paymentStarted is
        // still reset.
        if (result == -1) {
            this.setResult(RESULT_OK, data);
            this.finish();
        }

        if (result == -666) {
            Response2 error = this.readPurchaseResponse(data);
            String message = data.getStringExtra("PURCHASE_MESSAGE");
            if (error != null) {
                // Error codes 5 and 30 go to the shared error handler, and any other code shows
                // the purchase message in a failure dialog; a missing response shows nothing.
                if (error.getErrorCode() == 5 || error.getErrorCode()
                          == 30) {
                    ErrorHandler.handleError(this.getSupportFragmentManager(), this, error);
                } else {
                    this.showPurchaseFailed(message);
                }
            }
        } else if (result == -667 && this.product != null) {
            // The account is cleared so the user chooses again for the pending amount.
            this.applyPendingPayment(data);
            this.selectedAccount = null;
            this.updatePriceUi();
            this.updateProductUi();
        }

        this.paymentStarted = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so resources resolve through the
        // context LanguageUpdater returns.
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    /**
     * Rebuilds one OptionView per option of the first variant. The default variant is the entry in
     * the variant list whose id equals product.getName(), and if several match, the last one wins.
     * Its field for each option key is looked up among that option's values to preselect them.
     */
    public void buildOptionViews() {
        Product defaultProduct = this.product.getFirstVariant();
        if (defaultProduct != null) {
            JSONArray options = JsonHelper.getVariantOptions(defaultProduct.getJsonObject());
            JSONArray variants = JsonHelper.getVariantProducts(defaultProduct.getJsonObject());
            this.binding.productVariantLayout.optionsContainer.removeAllViews();
            this.optionViews.clear();
            if (options != null) {
                if (variants != null) {
                    JSONObject defaultVariant = null;
                    String defaultVariantId = this.product.getName();
                    int i;
                    if (defaultVariantId != null && !defaultVariantId.isEmpty()) {
                        for (i = 0; i < variants.length(); ++i) {
                            JSONObject v = variants.optJSONObject(i);
                            if (v != null) {
                                String vId = v.optString("id");
                                if (defaultVariantId.equals(vId)) {
                                    defaultVariant = v;
                                }
                            }
                        }
                    }

                    // Preselect the option values of the default variant; all or none
                    HashMap selectedValues = new HashMap();
                    String optionValue;
                    String defaultValue;
                    // Example: with options size [S, M] and colour [red], a default variant with
                    // size M and colour red preselects M and red. If its colour were blue, no
                    // value would match and the map would be cleared, so createOptionView falls
                    // back to each option's first value for keys not already chosen.
                    if (defaultVariant != null) {
                        optionLoop:
                        for (i = 0; i < options.length(); ++i) {
                            JSONObject option = options.optJSONObject(i);
                            if (option != null) {
                                String optionKey = option.optString("key");
                                JSONArray values = option.optJSONArray("values");
                                if (values != null) {
                                    defaultValue = defaultVariant.optString(optionKey);
                                    if (!defaultValue.isEmpty()) {
                                        for (int j = 0; j < values.length(); ++j) {
                                            JSONObject optionValue1 = values.optJSONObject(j);
                                            optionValue = optionValue1.optString("value");
                                            if (!optionValue.isEmpty() && optionValue.equals(defaultValue)) {
                                                selectedValues.put(optionKey, optionValue1);
                                                continue optionLoop;
                                            }
                                        }
                                    }
                                }

                                // Reached when an option has no values, the default variant has no
                                // value for its key, or no value matches.
                                selectedValues.clear();
                                break;
                            }
                        }
                    }

                    // Null option entries get no view; the other views are added in option order.
                    for (i = 0; i < options.length(); ++i) {
                        JSONObject option = options.optJSONObject(i);
                        if (option != null) {
                            OptionView ov = this.createOptionView(option, selectedValues);
                            this.binding.productVariantLayout.optionsContainer.addView(ov);
                            this.optionViews.add(ov);
                        }
                    }

                }
            }
        }
    }

    /**
     * Loads the logo only once logoKey has been resolved. It starts empty, so nothing loads until
     * onCreate or updateProductUi sets it.
     */
    public void loadMerchantLogo(MerchantLogoCache logoDownloader, MerchantLogoCache.MerchantLogoCallback observer) {
        if (!this.logoKey.isEmpty()) {
            this.onLogoRequested();
        }

    }

    /**
     * Creates the progress dialog only if none exists; a failure to show it is logged, and the
     * field stays null.
     */
    public void ensureProgressDialog() {
        if (this.progressDialog == null) {
            try {
                this.progressDialog = ProgressDialogHelper.show(this.getSupportFragmentManager());
            } catch (Exception exception) {
                Log.e("PurchaseActivity", "Exception with progressDialog", exception);
            }
        }

    }

    /**
     * Leaving returns RESULT_CANCELED and stops the pending refresh. For a loaded group it also
     * asks the controller to cancel the consumer payment, using the group title as its id, before
     * the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        this.cancelRefresh();
        if (this.product != null && this.product.isLoaded()) {
            MilaFen controller = MilaFen.getInstance();
            controller.cancelConsumerPayment((result) -> onCancelPaymentResult(result), this.product.getTitle());
        }

        super.onBackPressed();
    }

    /**
     * Order matters here. The intent is parsed inside a try, so bad extras still leave a usable
     * screen; prices must be set before updateSelectedAccount and updateUi read them; and the logo
     * cache is created before any logo load. The initial UI runs only when both a product group
     * and product JSON exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = PurchaseBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        try {
            Intent intent = this.getIntent();
            this.startTime = Clock.getInstance().currentTime();
            this.messageText = intent.getStringExtra("MessageText");
            this.readAccountExtras();
            this.readProductGroup();
            if (this.product != null) {
                // The group's default variant becomes the selected product.
                this.selectedProduct = this.product.getDefaultVariant();
                if (this.product.getFirstVariant() != null) {
                    this.firstVariantJson = this.product.getFirstVariant().getJsonObject();
                }
            }

            if (this.selectedProduct != null) {
                this.productObject = this.selectedProduct.getJsonObject();
            }

            this.externalShopLogo = this.getIntent().getStringExtra("ExternalShopLogo");
            this.externalShopId = this.getIntent().getStringExtra("ExternalShopId");
            this.identificationId = this.getIntent().getStringExtra("IdentificationId");
        } catch (Exception exception) {
            Log.e("PurchaseActivity", "Exception parsing params", exception);
        }

        this.binding.purchaseButton.setOnClickListener(this::onPurchaseClick);
        this.binding.appBar.helpButton.setVisibility(View.VISIBLE);
        this.binding.appBar.helpButton.setOnClickListener((viewx) -> this.openHelp(viewx));
        FeatureFlags flags = FeatureFlags.getInstance();
        // The SHOW_PARTNER_LOGO flag decides whether the partner logo view is shown at all.
        if (flags.isEnabled("SHOW_PARTNER_LOGO")) {
            this.binding.partnerLogo.setVisibility(View.VISIBLE);
        } else {
            this.binding.partnerLogo.setVisibility(View.GONE);
        }

        this.binding.productName.leftIcon.setVisibility(View.GONE);
        this.binding.productName.shopDetailName.setGravity(Gravity.CENTER);
        // Auto-sizes the product name text; mode 1 is TextView's uniform auto-size type.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.binding.productName.shopDetailName, 1);
        this.binding.productInfo.productDescription.productDesc.setLinksClickable(true);
        // LinkMovementMethod makes links in the HTML description tappable.
        this.binding.productInfo.productDescription.productDesc.setMovementMethod(LinkMovementMethod.getInstance());
        // Tints the three row icons with the app icon colour; SRC_IN keeps each icon's shape and
        // replaces its colour.
        this.binding.productInfo.productDescription.validFromIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        this.binding.productInfo.productDescription.durationIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        this.binding.productInfo.productDescription.usesIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        this.binding.productInfo.productDescription.validityLayout.setVisibility(View.GONE);
        this.binding.productInfo.productDescription.durationLayout.setVisibility(View.GONE);
        this.binding.productInfo.productDescription.usesLayout.setVisibility(View.GONE);
        if (this.selectedProduct != null) {
            // Same price-source rule as in updateProductUi.
            if (this.product.isLoaded()) {
                this.prices = this.product.getValues();
            } else {
                this.prices = this.selectedProduct.getAttributes();
            }
        }

        // Builds the PIN prompt only when the intent gave none; it needs selectedProduct, which is
        // set above.
        if (this.messageText == null) {
            this.messageText = this.buildPinMessage();
        }

        this.binding.purchaseDetails.paymentView.setOnClickListener((view) -> this.onChangePaymentClick(view));
        this.ensureLogoCache(this);
        if (this.productObject != null && this.product != null) {
            this.logoKey = MerchantLogoCache.resolveKey(JsonHelper.getMerchantId(this.productObject), JsonHelper.getMerchantLogo(this.productObject));
            this.updateSelectedAccount();
            this.updateUi();
            this.updateProductUi();
            this.buildOptionViews();
            this.updateOptionSelections();
        }

        // Registered for the lifetime of the activity and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.purchaseReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Nulling the receiver makes a second onDestroy skip unregistering.
        if (this.purchaseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.purchaseReceiver);
            this.purchaseReceiver = null;
        }

        Log.i("PurchaseActivity", "onDestroy");
        super.onDestroy();
    }

    /**
     * Checks, in order: connection, account, purchaseReady, no running payment, network for
     * OPERATOR accounts, a positive balance for COMMUTERBENEFIT accounts, and no accept screen
     * already open. Any failed check returns without launching. Then the refresh is cancelled, a
     * freshly cached id is stored as the product's shop id, and the accept screen is launched.
     */
    public synchronized void onPurchaseClick(View view) {
        if (this.checkConnection()) {
            if (this.selectedAccount == null) {
                return;
            }

            if (!this.purchaseReady) {
                return;
            }

            if (this.paymentStarted) {
                return;
            }

            if ("OPERATOR".equals(this.selectedAccount.getAccountType()) && !NetworkUtils.isNetworkAvailable(this)) {
                MessageDialog.show(this.getSupportFragmentManager(), R.string.loan_dlg_error_title, R.string.dlg_operator_bad_network_message);
                return;
            }

            double balance;
            if ("COMMUTERBENEFIT".equals(this.selectedAccount.getAccountType())) {
                balance = this.selectedAccount.getBalance();
                // The form !(balance > 0) also catches NaN, not only zero or negative balances.
                if (!(balance > 0.0D)) {
                    this.binding.notBuyableMessage.setText(R.string.details_dlg_buy_no_money_message);
                    this.binding.notBuyableMessage.setVisibility(View.VISIBLE);
                    return;
                }

                this.product.getDefaultVariant().getAmount();
            }

            if (this.purchaseInProgress) {
                return;
            }

            // Set before launching; onAcceptResult clears it.
            this.purchaseInProgress = true;
            this.cancelRefresh();
            ApiRequest.refreshCachedId();
            String storeId = ApiRequest.getCachedId();
            this.selectedProduct.setShopId(storeId);
            Intent intent = new Intent();
            intent.setClass(this, AcceptPurchaseActivity.class);
            intent.putExtra("selected_account", this.selectedAccount);
            intent.putExtra("PURCHASEOBJECT", this.product);
            if (this.externalShopLogo != null) {
                intent.putExtra("ExternalShopLogo", this.externalShopLogo);
            }

            // SINGLE_TOP reuses an accept screen that is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.acceptLauncher.launch(intent);
        }

    }

    @Override
    protected void onResume() {
        // Re-renders the account and price area each time the activity resumes.
        super.onResume();
        this.updateUi();
    }

    @Override
    protected void onStart() {
        // Each start resumes location updates and schedules the product refresh; the scroll
        // animation is posted 200 ms later, and only once per instance.
        super.onStart();
        LocationFinder.getInstance().resume();
        this.scheduleProductRefresh();
        if (!this.scrolled) {
            this.binding.scrollView.postDelayed(this::animateScrollDown, 200L);
        }

    }

    /**
     * Opens the payment selection screen for the selected product, passing the current account,
     * product and prompt; without a selected product, nothing opens. The result arrives in
     * onSelectPaymentResult.
     */
    void openPaymentSelection() {
        if (this.messageText == null) {
            this.messageText = this.buildPinMessage();
        }

        if (this.selectedProduct != null) {
            this.binding.notBuyableMessage.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
            intent.putExtra("ReturnToCaller", true);
            intent.putExtra("MessageText", this.messageText);
            intent.putExtra("SELECTED_ACCOUNT", this.selectedAccount);
            intent.putExtra("SELECTED_PRODUCTS", this.selectedProduct);
            intent.putExtra("PURCHASEOBJECT", this.product);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.selectPaymentLauncher.launch(intent);
        }
    }

    /**
     * Reconciles the account with the price map and redraws the payment method row and the buy
     * button. An account is dropped when its type has no price, or when it is an OPERATOR account
     * on a loaded group priced over OPERATOR_LIMIT. With an account, a product and a buyable
     * state, the account's icon, name and status are shown and purchaseReady is set. Otherwise the
     * wallet icon appears, purchaseReady is cleared and, for a non-buyable product, the reason
     * text is shown.
     */
    public void updateUi() {
        this.loadMerchantLogo(this.merchantLogoCache, this.logoCallback);
        if (this.selectedAccount != null && this.selectedProduct != null) {
            this.showText(this.binding.purchaseDetails.paymentMethodTitle, FormatUtils.accountDisplayName(this, this.selectedAccount));
            // Price for the account's type; a missing entry clears the account just below.
            Number ap = (Number) this.prices.get(this.selectedAccount.getAccountType());
            if ("OPERATOR".equals(this.selectedAccount.getAccountType()) && this.product.isLoaded() && ap != null && ap.doubleValue() > OPERATOR_LIMIT.intValue()) {
                this.selectedAccount = null;
            }

            if (ap == null) {
                this.selectedAccount = null;
            }
        }

        Drawable icon = null;
        if (this.selectedAccount != null && this.selectedProduct != null && this.buyable) {
            PaymentTypeResources res = PaymentTypeResources.getInstance();
            int logo = res.getPaymentLogo(this.selectedAccount.getAccountType());
            // A logo id of 0 means no icon, so the drawable stays null.
            if (logo != 0) {
                icon = ContextCompat.getDrawable(this, logo);
            }

            this.binding.purchaseDetails.paymentMethodIcon.setImageDrawable(icon);
            this.binding.purchaseDetails.paymentMethodIcon.clearColorFilter();
            this.showText(this.binding.purchaseDetails.paymentMethodTitle, FormatUtils.localizeName(this, this.selectedAccount.getAccountType()));
            String status = FormatUtils.accountStatus(this, this.selectedAccount);
            if (status.isEmpty()) {
                this.hideText(this.binding.purchaseDetails.paymentMethodDescription);
            } else {
                this.showText(this.binding.purchaseDetails.paymentMethodDescription, status);
            }

            this.purchaseReady = true;
            this.binding.purchaseButton.setEnabled(true);
            this.updatePriceUi();
        } else {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_wallet);
            this.binding.purchaseDetails.paymentMethodIcon.setImageDrawable(icon);
            this.binding.purchaseDetails.paymentMethodIcon.setColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color));
            this.hideText(this.binding.purchaseDetails.paymentMethodTitle);
            this.hideText(this.binding.purchaseDetails.paymentMethodDescription);
            this.binding.purchaseButton.setEnabled(false);
            this.purchaseReady = false;
            this.updatePriceUi();
            if (!this.buyable) {
                this.binding.purchaseButton.setEnabled(false);
                String reason = this.productObject.optString("buyable_reason", "");
                if (!reason.isEmpty()) {
                    PaymentTypeResources r = PaymentTypeResources.getInstance();
                    String errorText = r.getErrorMessage(reason, this);
                    this.showText(this.binding.notBuyableMessage, errorText);
                }
            } else {
                this.binding.notBuyableMessage.setVisibility(View.GONE);
                this.binding.purchaseButton.setEnabled(true);
            }
        }

        // Final guard: the button is disabled whenever no account remains, even if the branch
        // above enabled it.
        if (this.selectedAccount == null) {
            this.binding.purchaseButton.setEnabled(false);
        }

    }
}
