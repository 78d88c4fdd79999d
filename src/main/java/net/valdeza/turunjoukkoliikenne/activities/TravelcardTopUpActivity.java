/*
 * Shows the travel card top-up products from the shop feed and hands the chosen one on to purchase
 * or identification. onCreate shows a progress dialog and calls loadProducts. Its callback keeps
 * products from categories flagged travelcard_shortcut that are either buyable or need
 * identification, then fills the RecyclerView with an adapter that reports taps back through
 * select. select checks connectivity, wraps the product in a ProductGroup and starts the next
 * screen; only a RESULT_OK from the purchase screen closes this one. The progress dialog is shared
 * state: showProgress creates it at most once, and hideProgress clears it on each outcome of the
 * load and in onDestroy.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.MilaFen;
import app.adapters.TravelcardTopUpAdapter;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;
import app.callback.ItemFilter;
import app.databinding.TravelCardTopupBinding;
import app.dialog.ProgressDialogHelper;
import app.model.Product;
import app.model.Response2;
import app.model.purchase.ProductGroup;
import app.util.ProductNameProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelcardTopUpActivity extends AppCompatActivity implements TravelcardTopUpAdapter.OnPeriodSelectedListener {

    /**
     * Passed to the adapter so that taps on a row arrive in select; inside the anonymous
     * ItemFilter, a bare this would refer to the filter instead of the activity.
     */
    private final TravelcardTopUpAdapter.OnPeriodSelectedListener listener = this;

    /**
     * Raw list of Product, replaced with a fresh ArrayList on each successful response and handed
     * to the adapter that displays it.
     */
    private List products;

    /**
     * Group built from the last selected product; this is the object sent to the next screen under
     * the PURCHASEOBJECT extra.
     */
    private ProductGroup purchaseObject;

    /**
     * Non-null only while the loading dialog is showing; showProgress and hideProgress keep that
     * rule.
     */
    private DialogFragment progressDialog;

    private TravelCardTopupBinding binding;

    private  ProductNameProvider productNameProvider;

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * activity reaches STARTED; every result is passed to onPurchaseResult.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPurchaseResult(result));

    /**
     * Matches on the text of the whole flags array, so a category whose flags are
     * ["travelcard_shortcut"] passes; a null category or a missing flags array yields false.
     */
    private boolean featuredProductChecker(JSONObject categoryObject) {
        if (categoryObject == null) {
            return false;
        }
        JSONArray flags = categoryObject.optJSONArray("flags");
        return flags != null && flags.toString().contains("travelcard_shortcut");
    }

    /**
     * True only when there is an active network that reports the internet capability; a missing
     * ConnectivityManager, network or capabilities object all count as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities =
                connectivityManager.getNetworkCapabilities(network);
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Canceled and other result codes keep the user on the product list so they can pick again.
     */
    private void onPurchaseResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    /**
     * Used by the no-products dialog: with nothing to buy, closing the dialog also leaves the
     * activity through the default back handling.
     */
    private void dismissAndGoBack(Dialog dialog, View view) {
        dialog.dismiss();
        super.onBackPressed();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void showNoPurchaseDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);

        // requestFeature has to run before setContentView, which is why the window setup comes
        // first; if either call throws, the dialog still shows with the default window.
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        dialog.setContentView(R.layout.ok_dialog);
        ((TextView) dialog.findViewById(R.id.text_title)).setText(R.string.dlg_common_title_error);
        ((TextView) dialog.findViewById(R.id.text_message)).setText(R.string.no_purchase_available);
        Button dba = (Button) dialog.findViewById(R.id.buttonOk);
        dba.setText(R.string.ok);
        dba.setOnClickListener(v -> dismissAndGoBack(dialog, v));
        dialog.show();
    }

    /**
     * Same layout as the no-purchase dialog, but OK only closes the dialog, so the user stays on
     * the list and can tap again once connected.
     */
    private void showConnectionErrorDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);

        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        dialog.setContentView(R.layout.ok_dialog);
        ((TextView) dialog.findViewById(R.id.text_title)).setText(R.string.dlg_common_title_error);
        ((TextView) dialog.findViewById(R.id.text_message)).setText(R.string.dlg_bad_connection_message);
        Button dba = (Button) dialog.findViewById(R.id.buttonOk);
        dba.setText(R.string.ok);
        dba.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    /**
     * Appends to this.products each product in the array that lists catId among its categories and
     * is buyable or flagged require_identification. Example: a product with category ["5","7"],
     * buyable false and buyable_reason require_identification is added when catId is "5"; with
     * buyable false and any other reason it is skipped. The contains check keeps a product that
     * lists the same category twice, or that appears under several featured categories, from being
     * added again. A malformed entry only logs, and the loop moves on.
     */
    private void collectBuyableProducts(String catId, JSONArray products) {
        for (int i = 0; i < products.length(); i++) {
            try {
                JSONObject obj = products.getJSONObject(i);

                JSONArray categories = obj.optJSONArray("category");
                if (categories == null || categories.length() == 0) continue;

                for (int j = 0; j < categories.length(); j++) {
                    if (!categories.getString(j).equals(catId)) continue;

                    boolean buyable = obj.optBoolean("buyable", false);
                    String reason = obj.optString("buyable_reason", "");

                    if (buyable || reason.equals("require_identification")) {
                        Product product = Product.fromJson(obj);
                        if (!this.products.contains(product))
                            this.products.add(product);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the shop data with the "force_skip_cache" argument. accepts runs for a delivered
     * response and rejects for a failed one, and both take down the progress dialog shown in
     * onCreate.
     */
    public void loadProducts() {
        MilaFen.getInstance().fetchShopProduct(new ItemFilter() {
            @Override
            public boolean accepts(Response2 object) {
                JSONObject response = object.getJson();
                try {
                    JSONArray categories = response.getJSONArray("category");
                    JSONArray jsonProducts = response.getJSONArray("product");
                    // Reset on every response so that a repeated load doesn't carry over products
                    // from an earlier one.
                    products = new ArrayList<>();

                    // Build a list of purchasable items
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject categoryObject = categories.getJSONObject(i);
                        if (!featuredProductChecker(categoryObject)) {
                            continue;
                        }
                        String catId = categoryObject.optString("id", "");
                        if (catId.isEmpty()) continue;
                        collectBuyableProducts(catId, jsonProducts);
                    }

                    // No category produced a qualifying product, and the dialog's OK button then
                    // leaves the screen.
                    if (products.isEmpty()) {
                        // mikään tuote ei ollut ostettavissa
                        hideProgress();
                        showNoPurchaseDialog();
                        return true;
                    }

                    RecyclerView rv = binding.travelCardProducts;
                    // For each product the provider returns a name for, that name is handed to the
                    // adapter through storeSelection; products with a null name are not passed to
                    // that call.
                    TravelcardTopUpAdapter adapter = new TravelcardTopUpAdapter(products, listener);
                    for (Product p: (List<Product>)products) {
                        String name = productNameProvider.getName(p.getId());
                        if (name != null) {
                            adapter.storeSelection(p, name);
                        }
                    }
                    rv.setAdapter(adapter);
                    rv.setLayoutManager(new LinearLayoutManager(TravelcardTopUpActivity.this));

                    hideProgress();
                } catch (JSONException e) {
                    Log.e("TravelcardTopUpActivity", "onComplete: travel card product parsing failed!", e);
                    hideProgress();
                    showError(object);
                    return false;
                }
                return true;
            }
            @Override
            public boolean rejects(Response2 object) {
                hideProgress();
                ErrorHandler.handleError(getSupportFragmentManager(), TravelcardTopUpActivity.this, object);
                return false;
            }
        }, "force_skip_cache");
    }

    public void showError(Response2 error) {
        ErrorHandler.handleError(getSupportFragmentManager(), this, error);
    }

    /**
     * The null check stops repeated calls from stacking several loading dialogs.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    public void select(int pos, Product p) {
        if (!isNetworkAvailable()) {
            showConnectionErrorDialog();
            return;
        }
        JSONObject productObject = p.getJsonObject();
        purchaseObject = new ProductGroup(productObject);
        purchaseObject.setDefaultVariant(p);

        String reason = productObject.optString("buyable_reason", "");
        if (reason.equals("require_identification")) {
            Intent intent = new Intent(TravelcardTopUpActivity.this, IdentificationActivity.class);
            intent.putExtra("PURCHASEOBJECT", purchaseObject);
            startActivity(intent);
        } else {
            Intent intent = new Intent(TravelcardTopUpActivity.this, PurchaseActivity.class);
            intent.putExtra("PURCHASEOBJECT", purchaseObject);
            purchaseLauncher.launch(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TravelCardTopupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        productNameProvider = new ProductNameProvider(null);

        // The dialog must exist before loadProducts starts, since every outcome of the load calls
        // hideProgress.
        showProgress();
        loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still showing if the activity goes away before the
        // response arrives.
        hideProgress();
    }

    /**
     * When no dialog is showing, this only resets the field, so every exit path can call it.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
