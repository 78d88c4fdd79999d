/*
 * Shows a previously bought product, passed in the intent as PRODUCT together with TRANSACTION_ID,
 * and lets the user buy it again, send feedback or open its receipt. onCreate reads the extras and
 * fills the description, price and history fields from the product and its JSON. It also decides
 * which buttons are enabled and resolves the merchant logo key that onResume loads. Re-purchase
 * shows a progress dialog and asks the cache manager for variants matching the product's
 * description. handlePurchaseResult then either opens the purchase flow with the returned
 * ProductGroup or passes the error to handleError. Feedback and purchase clicks first check
 * network access.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.MilaFen;
import app.barcode3.ErrorHandler;
import app.barcode3.FormatUtils;
import app.barcode3.HistoryEntry;
import app.barcode3.LanguageUpdater;
import app.barcode3.MerchantLogoCache;
import app.barcode3.StatusBarColors;
import config.FeatureFlags;
import app.crypto.JsonHelper;
import app.crypto.LocationFinder;
import app.databinding.RepurchaseBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.http4.ResponseCache;
import app.model.BoughtProduct;
import app.model.Checkout;
import app.model.Response2;
import app.model.purchase.ProductGroup;
import app.prefs.VirtualConsumerManager;
import app.status.ResponseStatusParser;

import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RePurchaseActivity extends AppCompatActivity {
    private static final String TAG = "RePurchaseActivity";

    /**
     * Replaced in onCreate by the TRANSACTION_ID extra, which is null when the extra is absent; it
     * is forwarded as the "id" extra to the feedback screen.
     */
    private String transactionId = "";
    /**
     * Non-null only while a progress dialog shown by showProgressDialog is open; the null check
     * there keeps a second dialog from being stacked on top.
     */
    private DialogFragment progressDialog = null;
    private BoughtProduct product = null;
    /**
     * Taken from the product in onCreate and stays null without a product; updatePriceDisplay then
     * leaves the price and VAT views untouched.
     */
    private JSONObject productJson = null;
    private RepurchaseBinding binding;

    private MerchantLogoCache merchantLogoLoader = null;
    /**
     * Stays empty unless the product has a group; an empty key makes loadLogo show the default
     * launcher icon.
     */
    private String logoUrl = "";

    /**
     * Handed to the logo cache; it does nothing, because loadLogo sets the image itself from the
     * bitmap the cache returns.
     */
    final MerchantLogoCache.LogoLoadCallback loadCallback = RePurchaseActivity::onLogoLoadFinished;

    /**
     * Result of loadVariants. A status code of 1 is the success case: the returned group is
     * renamed to the bought product's ticket code and opened. Any other code goes to handleError.
     * The progress dialog is dismissed first in both branches, and false is always returned.
     */
    private boolean handlePurchaseResult(BoughtProduct pi, ProductGroup product, Response2 errorStatus) {
        dismissProgressDialog();
        if (errorStatus.getStatusCode() == 1) {
            product.setName(pi.getTicketCode());
            openPurchase(product);
        } else {
            handleError(errorStatus);
        }
        return false;
    }

    private static void onLogoLoadFinished() {
        // no operations
    }

    private static void onNotBuyableDismissed(DialogInterface dialogInterface) {
        // no operations
    }

    private void readProductFromIntent() {
        // From API 33 the typed getSerializableExtra is used; older versions cast the untyped
        // result. A missing extra leaves product null, which the rest of onCreate checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            product = getIntent().getSerializableExtra("PRODUCT", BoughtProduct.class);
        } else {
            product = (BoughtProduct) getIntent().getSerializableExtra("PRODUCT");
        }
    }

    /**
     * The product's description is the only lookup key sent to loadVariants. The lambda captures
     * pi so the result handler can copy its ticket code onto the group it receives.
     */
    private synchronized void startPurchase(BoughtProduct pi) {
        showProgressDialog();
        ArrayList<String> products = new ArrayList<>();
        products.add(pi.getDescription());
        MilaFen.getInstance().getCacheManagerInstance().loadVariants(products, null,
                null, (product, response) -> handlePurchaseResult(pi, product, response));
    }

    private void setDescriptionHtml(String html) {
        // API 24 and later parse with FROM_HTML_MODE_LEGACY; older versions fall back to the
        // one-argument fromHtml, which has the same legacy behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.productDescription.productDesc.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            setDescriptionHtmlLegacy(html);
        }
    }

    private void setDescriptionHtmlLegacy(String html) {
        binding.productDescription.productDesc.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
    }

    private void showDefaultLogo() {
        Drawable drawable = ContextCompat.getDrawable(RePurchaseActivity.this, R.drawable.ic_launcher);
        binding.productDescription.leftIcon.setImageDrawable(drawable);
    }

    private void loadPurchaseInfo() {
        try {
            // Builds the history entry from the product JSON and the product. A null entry or any
            // exception means showPurchaseInfo is not called, so this method never makes the
            // history table visible.
            HistoryEntry entry = HistoryEntry.fromJson(RePurchaseActivity.this, productJson, product);

            if (entry != null) {
                showPurchaseInfo(entry.getPrice(), entry.getStartDate(), entry.getEndDate(), entry.getDuration());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each row is shown only when its text is non-empty. The duration alone controls both the
     * valid-to and validity rows, so an empty duration hides the end date even when one is given.
     * Start date and price rows are only ever made visible here, never hidden. A null argument
     * throws on isEmpty and is caught and logged.
     */
    public void showPurchaseInfo(String price, String startDate, String endDate, String duration) {
        binding.productDescription.historyTable.setVisibility(View.VISIBLE);
        try {
            if (!duration.isEmpty()) {
                binding.productDescription.validToText.setText(endDate);
                binding.productDescription.validityText.setText(duration);
                binding.productDescription.validToText.setVisibility(View.VISIBLE);
                binding.productDescription.validityText.setVisibility(View.VISIBLE);
                binding.productDescription.validToIcon.setVisibility(View.VISIBLE);
                binding.productDescription.validityIcon.setVisibility(View.VISIBLE);
            } else {
                binding.productDescription.validToText.setVisibility(View.GONE);
                binding.productDescription.validityText.setVisibility(View.GONE);
                binding.productDescription.validToIcon.setVisibility(View.GONE);
                binding.productDescription.validityIcon.setVisibility(View.GONE);
            }
            if (!startDate.isEmpty()) {
                binding.productDescription.validFromText.setText(startDate);
                binding.productDescription.validFromText.setVisibility(View.VISIBLE);
                binding.productDescription.validFromIcon.setVisibility(View.VISIBLE);
            }
            if (!price.isEmpty()) {
                binding.productDescription.amountText.setText(price);
                binding.productDescription.amountText.setVisibility(View.VISIBLE);
                binding.productDescription.amountIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in showHistory", e);
        }
    }

    private void updatePriceDisplay() {
        String amountVatPercent;
        String currency;
        String amount;
        if (null != productJson) {

            amountVatPercent = JsonHelper.getAmountVatPercent(productJson);
            currency = JsonHelper.getCurrency(productJson);
            amount = JsonHelper.getAmount(productJson);

            // An empty amount is formatted as 0.0; otherwise the text is parsed, e.g. "12.50"
            // becomes 12.5 and is formatted with the JSON currency. A non-numeric amount makes
            // parseDouble throw, and nothing in this method catches it.
            final String newPriceStr = FormatUtils.formatAmount(this, amount.isEmpty() ? 0.0d : Double.parseDouble(amount), currency);

            new StringBuilder().append("new price: ").append(newPriceStr);
            binding.productDescription.shopDetailPrice.setText(newPriceStr);
            // The VAT line is cleared when no percent is present or when HIDE_VAT_ELEMENTS is
            // enabled. Otherwise "{vat}" in vat_string is replaced, e.g. with "24".
            if(!amountVatPercent.isEmpty()) {
                if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                    binding.productDescription.shopDetailVat.setText("");
                }else {
                    String vatString = getString(R.string.vat_string);
                    vatString = vatString.replace("{vat}", amountVatPercent);
                    binding.productDescription.shopDetailVat.setText(vatString);
                }
            }else {
                binding.productDescription.shopDetailVat.setText("");
            }
        }
    }

    /**
     * Returns false and shows the bad-connection dialog when there is no network access; callers
     * return early on false. A failure to show the dialog is logged, and false is still returned.
     */
    private boolean checkConnection() {
        if(!MilaFen.getInstance().hasNetworkAccess()) {
            try {
                MessageDialog.show(getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message)
                        .setOnDismissListener(RePurchaseActivity::onConnectionErrorDismissed);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return false;
        }
        return true;
    }

    private static void onConnectionErrorDismissed(DialogInterface dialogInterface) {
        // no operations
    }

    private void createLogoLoader(Context context) {
        // Fetches the shared cache only once per activity; an exception is swallowed and leaves
        // merchantLogoLoader null.
        if (merchantLogoLoader == null) {
            Log.w(TAG, "MerchantLogoDownloader is not created, creating...");
            try {
                merchantLogoLoader = MerchantLogoCache.getInstance(context);
            } catch (Exception e) {
            }
        }
    }

    private void tintIcons() {
        int tintColor = ContextCompat.getColor(RePurchaseActivity.this, R.color.app_icons_tint_color);

        binding.productDescription.validFromIcon.setImageResource(R.drawable.ic_repurchase_icon_one);
        binding.productDescription.validToIcon.setImageResource(R.drawable.ic_repurchase_icon_two);
        binding.productDescription.validityIcon.setImageResource(R.drawable.ic_repurchase_icon_three);
        binding.productDescription.amountIcon.setImageResource(R.drawable.ic_repurchase_icon_four);

        // SRC_IN keeps each icon's alpha shape and replaces its colours with the tint, so all four
        // history icons share the tint colour.
        binding.productDescription.validFromIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validToIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validityIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        binding.productDescription.amountIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LanguageUpdater.wrapContext(newBase);

        super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        // tell the caller that the user navigated back
        setResult(RESULT_CANCELED);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = RepurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        // Extras are read inside a try; on an exception the screen carries on with whatever was
        // read, possibly with product and productJson still null.
        try {
            final Intent intent = getIntent();
            transactionId = intent.getStringExtra("TRANSACTION_ID");
            readProductFromIntent();
            if(product != null) {
                productJson = product.getJsonObject();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception when getting Activity params", e);
        }

        // Placeholder icon until onResume replaces it through loadLogo.
        binding.productDescription.leftIcon.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_repurchase_logo));
        if (product != null) {
            binding.productDescription.shopDetailName.setText(HtmlCompat.fromHtml(product.getProductName(), 0), TextView.BufferType.SPANNABLE);
            setDescriptionHtml(product.getProductType());
        }

        binding.repurchaseButton.setOnClickListener(this::onPurchaseClick);
        binding.feedbackButton.setOnClickListener(this::onFeedbackClick);
        // The receipt button is shown only for an accepted product group that has either a short
        // description (used as a receipt file id) or a footer (used as a URL). Both inner branches
        // set up the same button, and onReceiptClick decides which one is used.
        if (product != null && product.getProductGroup() != null && product.getProductGroup().isAccepted()) {
            if (product.getShortDescription() != null && !product.getShortDescription().isEmpty()) {
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else if (product.getFooter() != null && !product.getFooter().isEmpty()) {
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else {
                binding.openReceiptButton.setVisibility(View.GONE);
                binding.openReceiptButton.setEnabled(false);
            }
        } else {
            binding.openReceiptButton.setVisibility(View.GONE);
            binding.openReceiptButton.setEnabled(false);
        }
        // The description is the variant lookup key in startPurchase, so re-purchase is disabled
        // without one.
        if (product == null || product.getDescription() == null || product.getDescription().isEmpty()) {
            binding.repurchaseButton.setEnabled(false);
        }

        FormatUtils.tintDrawables(binding.repurchaseButton.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawables(binding.feedbackButton.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawables(binding.openReceiptButton.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));

        // createLogoLoader and the logoUrl lookup below must finish here, before onResume calls
        // loadLogo with the loader and the key.
        tintIcons();
        loadPurchaseInfo();
        createLogoLoader(this);
        updatePriceDisplay();

        if (product != null && product.getProductGroup() != null) {
            logoUrl = MerchantLogoCache.resolveKey(product.getProductGroup().getType(), product.getProductGroup().getDescription());
        }
        // Set last, so the caller sees RESULT_OK unless onBackPressed replaces it with
        // RESULT_CANCELED.
        setResult(RESULT_OK);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Starts CustomerFeedbackActivity with the transaction id by default. When the cached shop
     * info has a link for the current language with both url and description, a multi-link shop
     * switches to a fresh CustomerMultiFeedbackActivity intent carrying both values. That intent
     * does not carry the id or the single-top flag. A single-link shop only adds ext_url to the
     * default intent. Any exception is swallowed, and no screen is started.
     */
    public void onFeedbackClick(View view) {
        if(!checkConnection()) {
            return;
        }
        Intent feedbackIntent;
        try {
            feedbackIntent = new Intent(this, CustomerFeedbackActivity.class);
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            feedbackIntent.putExtra("id", transactionId);
            Checkout checkout = ResponseCache.getCachedShopInfo();
            String language = MilaFen.getInstance().getCurrentLanguage();
            boolean hasSingleLinkFeedback = JsonHelper.hasSingleUrl(checkout);
            HashMap<String, String> extFeedBackMap = JsonHelper.getLinkForLanguage(checkout, language);
            if (extFeedBackMap != null && extFeedBackMap.containsKey("url") && extFeedBackMap.containsKey("description")) {
                if (!hasSingleLinkFeedback) {
                    feedbackIntent = new Intent(this, CustomerMultiFeedbackActivity.class);
                    feedbackIntent.putExtra("ext_url", extFeedBackMap.get("url"));
                    feedbackIntent.putExtra("ext_description", extFeedBackMap.get("description"));
                } else {
                    feedbackIntent.putExtra("ext_url", extFeedBackMap.get("url"));
                }
            }
            startActivity(feedbackIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when offline (the connection dialog is shown instead), without a product, or
     * when the product has no description to look up.
     */
    public synchronized void onPurchaseClick(View view) {
        if(!checkConnection()) {
            return;
        }
        if (product == null) {
            return;
        }
        if (product.getDescription() != null && !product.getDescription().isEmpty()) {
            startPurchase(product);
        }
    }

    public void onReceiptClick(View view) {
        if (null != product) {
            String fileId;
            // A footer takes precedence and is opened as a URL with ACTION_VIEW, without the web
            // view screen below.
            if(product.getFooter() != null && !product.getFooter().isEmpty()){
                String url = product.getFooter();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
                return;
            } else {
                // Otherwise the short description becomes a file id with a "receipt:" prefix, e.g.
                // "ABC" gives "receipt:ABC", shown in the web view screen with a print button.
                fileId = "receipt:" + product.getShortDescription();
            }
            Intent intent = new Intent(this, ConsumerGetFileWebViewActivity.class);
            intent.putExtra("WEB_FRAG_TAG_ID", "ExtHtmlReceipt");
            intent.putExtra("FILE_ID", fileId);
            intent.putExtra("SHOW_PRINT_BUTTON", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logo is reloaded on every resume, not just once in onCreate.
        loadLogo(merchantLogoLoader, loadCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        // Location lookup is resumed each time the screen becomes visible.
        LocationFinder.getInstance().resume();
    }

    public void loadLogo(MerchantLogoCache merchantLogoLoader,
                         final MerchantLogoCache.LogoLoadCallback loadCallback) {
        if (!logoUrl.isEmpty()) {
                // The cache's returned bitmap is used only if it has positive width and height; a
                // null or empty bitmap, like an empty key, falls back to the launcher icon.
                Bitmap aux = merchantLogoLoader.loadLogo(logoUrl, binding.productDescription.leftIcon, 0L, loadCallback);
                if (aux != null && aux.getWidth() > 0 && aux.getHeight() > 0) {
                    binding.productDescription.leftIcon.setImageBitmap(aux);
                } else {
                    showDefaultLogo();
                }
        } else {
            showDefaultLogo();
        }
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            try {
                // On failure the field stays null, so a later call tries again.
                progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
            } catch (Exception e) {
                Log.e(TAG, "Exception with progressDialog", e);
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Cleared even when no dialog existed, so the next showProgressDialog always creates a new
        // one.
        progressDialog = null;
    }

    public void openPurchase(ProductGroup product) {
        // With no group or no variants, the web shop is asked to reload through a local
        // RELOAD_WEBSHOP broadcast, a "not buyable now" dialog is shown, and this screen stays
        // open.
        if (product == null || product.getVariants().isEmpty()) {
            // Ask the web shop to reload
            final Intent restartWebShop = new Intent("RELOAD_WEBSHOP");

            LocalBroadcastManager.getInstance(this).sendBroadcast(restartWebShop);

            MessageDialog.show(getSupportFragmentManager(), R.string.not_buyable_now, 0)
                    .setOnDismissListener(RePurchaseActivity::onNotBuyableDismissed);
        } else {
            // With a virtual consumer, PurchaseActivity is chosen unless the group has no first
            // variant, in which case SelectPaymentPrePurchaseActivity is chosen instead. Both get
            // the default variant and its note. Without a virtual consumer only the group is
            // passed to PurchaseActivity.
            if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                final Intent purchase = new Intent();

                purchase.setClass(this, PurchaseActivity.class);

                if (product.getFirstVariant() == null) {
                    purchase.setClass(this, SelectPaymentPrePurchaseActivity.class);
                }
                purchase.putExtra("PURCHASEOBJECT", product);
                purchase.putExtra("MessageText", product.getDefaultVariant().getNote());
                purchase.putExtra("SELECTED_PRODUCTS", product.getDefaultVariant());

                purchase.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // This screen is finished before the purchase screen starts, so going back from
                // the purchase does not return here.
                finish();
                startActivity(purchase);
            } else {
                final Intent purchase = new Intent();

                purchase.setClass(this, PurchaseActivity.class);
                purchase.putExtra("PURCHASEOBJECT", product);
                purchase.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                startActivity(purchase);
            }
        }
    }

    public void handleError(Response2 errorStatus) {
        ResponseStatusParser.ResponseStatus status = errorStatus.getType();
        int statusCode = errorStatus.getErrorCode();
        // The switch uses the error code, not the status code checked in handlePurchaseResult.
        // Code 1 re-runs checkConnection, which shows its dialog only if the device is still
        // offline. Code 5 goes straight to ErrorHandler.
        switch (statusCode) {
            case 1:
                Log.e(TAG, "No connection " + statusCode);
                checkConnection();
                break;
            case 5:
                ErrorHandler.handleError(getSupportFragmentManager(), this, errorStatus);
                break;
            case 27:
                Log.e(TAG, "rejected with message");
                // Code 27 shows the server's message only when it is non-empty; otherwise nothing
                // is shown.
                if(status.getMessage() != null && !"".equals(status.getMessage())) {
                    String message = status.getMessage();
                    try {
                        MessageDialog.showText(getSupportFragmentManager(), getString(R.string.not_buyable_now), message)
                                .setOnDismissListener(RePurchaseActivity::onRejectedDialogDismissed);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                break;
            default:
                Log.e(TAG, "Error code " + statusCode);
                try {
                    // For any other code, ErrorHandler runs first and then a "not buyable now"
                    // dialog with its error text when that text is non-empty; exceptions are only
                    // logged.
                    ErrorHandler.handleError(getSupportFragmentManager(), this, errorStatus);
                    String errorMessage = ErrorHandler.getErrorText(status, this);
                    if(!(errorMessage == null || errorMessage.isEmpty())) {
                        MessageDialog.showText(getSupportFragmentManager(), getString(R.string.not_buyable_now), errorMessage)
                                .setOnDismissListener(RePurchaseActivity::onErrorDialogDismissed);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                break;
        }
    }

    private static void onRejectedDialogDismissed(DialogInterface dialogInterface) {
        // no operations
    }

    private static void onErrorDialogDismissed(DialogInterface dialogInterface) {
        // no operations
    }
}
