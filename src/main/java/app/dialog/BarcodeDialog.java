/*
 * Shows a full-screen dialog with a bought product's title and barcode, and keeps it in step with
 * the shared view model's transaction data. show() builds the fragment, stores the activity and
 * click listener, and adds it to the fragment manager. onCreateDialog inflates the layout, creates
 * the BarcodeCache renderer, adjusts screen brightness, subscribes to transaction updates and
 * binds the current item. Each update runs refreshItem, which swaps in the catalog's product with
 * the same unique id and then either rebinds it or dismisses when it is no longer usable at the
 * clock's current time. On dismiss the activity is cleared and each listener is called at most
 * once.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.barcode3.BarcodeCache;
import app.barcode3.BrightnessHelper;
import app.crypto.Clock;
import app.databinding.BarcodeDialogBinding;
import app.model.BoughtProduct;
import app.model.ProductCatalog;
import app.model.Response2;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainViewModel;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

import milafen.QrCodeView;

public class BarcodeDialog extends DialogFragment {

    /**
     * Set by show() and again from requireActivity() in onCreateDialog; onDismiss sets it back to
     * null.
     */
    private FragmentActivity activity;
    private BarcodeDialogBinding binding;
    /**
     * Created in onCreateDialog, so renderBarcode works only once the dialog has been created.
     */
    private BarcodeCache renderer = null;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnClickListener clickListener;
    private MainViewModel viewModel = null;
    /**
     * Passed unchanged to the renderer on every render; it is null when the fragment manager
     * recreates the dialog through the no-argument constructor.
     */
    private final JSONObject json;
    /**
     * Cached validity label for "waltti" products; refreshItem resets it to null whenever it swaps
     * in a fresh product, so the label is rebuilt from the new data.
     */
    private String routeLabel = null;

    /**
     * Replaced by the matching catalog product on each accepted transaction update.
     */
    private BoughtProduct item;

    /**
     * The fragment manager recreates a shown dialog with this constructor. Without an item the
     * dialog closes at the first transaction update.
     */
    public BarcodeDialog() {
        this(null, null);
    }

    /**
     * Instances are made through show(), which sets the activity and click listener before the
     * fragment is added.
     */
    private BarcodeDialog(BoughtProduct item, JSONObject json) {
        this.item = item;
        this.json = json;
    }

    private Dialog createDialog() {
        // onCreateDialog sets activity before this runs. onDismiss clears it again.
        Dialog dialog = new Dialog(activity, R.style.FullScreenDialogStyle);
        dialog.setContentView(binding.getRoot());
        // Touches outside the dialog don't close it, so it is closed through the back button or a
        // dismiss call.
        dialog.setCanceledOnTouchOutside(false);

        // Window setup failures are only logged, so the dialog is still returned even when it has
        // no styled window.
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.TOP);
            }
        } catch (Exception e) {
            Log.e("BarcodeDialog", "getQRDialog", e);
        }

        return dialog;
    }

    /**
     * Ignores the delivered value because refreshItem reads the live data's current value itself;
     * exceptions are logged so a bad update can't break the observer.
     */
    private void updateProducts(Response2 response) {
        try {
            refreshItem();
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception in updating Products", e);
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void refreshItem() {
        Response2 response = (Response2) viewModel.getTransactionLiveData().getValue();

        if (item == null) {
            dismiss();
        }

        // Until the first transaction arrives there is nothing to compare, so the dialog is left
        // as bound.
        if (response != null) {
            ProductCatalog productCatalog = null;
            // If the data is not a ProductCatalog the cast fails, productCatalog stays null and no
            // product is swapped in.
            try {
                productCatalog = (ProductCatalog) response.getData();
            } catch (Exception e) {
                Log.e("BarcodeDialog", " "+e);
            }

            // Only accepted responses replace the item; the first product whose unique id matches
            // wins and the loop stops.
            if (response.isAccepted()) {
                String itemId = item != null ? item.getUniqueId() : "";
                if (productCatalog != null) {
                    for (BoughtProduct product: productCatalog.getProducts()) {
                            if (product.getUniqueId().equals(itemId)) {
                                item = product;
                                routeLabel = null;
                                break;
                            }
                    }
                }
            }

            if (item != null) {
                // For example, a product whose validity ended before the clock's current time
                // closes the dialog instead of being rebound.
                if (!item.isUsableAt(Clock.getInstance().currentTime())) {
                    dismiss();
                } else {
                    bindItem();
                }
            } else {
                // With no item bindItem returns at once, so this branch leaves the view unchanged.
                bindItem();
            }
        }
    }

    /**
     * The activity and click listener are set before the add transaction, so they are in place
     * when onCreateDialog and onDismiss run. commitAllowingStateLoss lets the dialog be added even
     * after the activity saved its state; any failure is logged and the unattached instance is
     * still returned.
     */
    public static BarcodeDialog show(FragmentActivity activity, FragmentManager manager, BoughtProduct item,
                                     JSONObject json, DialogInterface.OnClickListener clickListener) {
        BarcodeDialog dialog = new BarcodeDialog(item, json);
        dialog.activity = activity;
        dialog.clickListener = clickListener;
        try {
            manager.beginTransaction().add(dialog, "BarcodeDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception", e);
        }
        return dialog;
    }

    private void bindItem() {
        if (item == null) {
            return;
        }

        // The product name is parsed as HTML, so markup in the name shows as styled text.
        binding.title.setText(HtmlCompat.fromHtml(item.getProductName(), HtmlCompat.FROM_HTML_MODE_LEGACY),
                TextView.BufferType.SPANNABLE);
        // Passes a fixed maximum size of 99 on to the renderer.
        renderBarcode(json, item, 99);
    }

    /* Renders the stored barcode data as a barcode on the screen. */
    public void renderBarcode(JSONObject json, BoughtProduct item, int maxSize) {
        // Star to render the barcode on the screen.
        QrCodeView qrCodeView = new QrCodeView(activity, binding.barcodeImage, binding.backgroundView, null);
        // The renderer draws the barcode into the QrCodeView built over the binding's image and
        // background views.
        renderer.loadBarcodeFor(qrCodeView, json, item, maxSize);

        // For "waltti" products the validity window takes the place of the title, e.g.
        // "<validFrom>:<validUntil>". The label is built once per product and reused on later rebinds.
        if (item.getOperatorId() != null && item.getOperatorId().equals("waltti")) {
            if (routeLabel == null) {
                routeLabel = item.getValidFromText() + ":" + item.getValidUntilText();
            }
            binding.walttiAccountId.setVisibility(View.VISIBLE);
            binding.walttiAccountId.setText(routeLabel);
            binding.title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The binding must exist and the activity must be set before createDialog, which uses
        // both.
        binding = BarcodeDialogBinding.inflate(getLayoutInflater());
        activity = requireActivity();
        Dialog dialog = createDialog();

        // Created before bindItem below, which renders through it.
        renderer = new BarcodeCache(getActivity());

        viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        // Publishes false to the view model's OTP error state each time the dialog is created.
        viewModel.publishOtpError(false);
        // Observed with the fragment as lifecycle owner; LiveData also delivers an already-set
        // value once active, so refreshItem may run right after creation.
        viewModel.getTransactionLiveData().observe(BarcodeDialog.this, response -> updateProducts((Response2) response));

        BrightnessHelper.getInstance().adjustBrightness(getActivity());
        binding.backButton.setOnClickListener(this::onCloseClicked);

        // Binds the item passed to show() directly, so the barcode appears before any transaction
        // update.
        bindItem();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {

            // Everything runs inside the try, so an exception from either listener is logged
            // rather than thrown.
            super.onDismiss(dialog);

            activity = null;
            if (dismissListener != null) {
                // Cleared after the call so the listener fires only once.
                dismissListener.onDismiss(dialog);
                dismissListener = null;
            }

            if (clickListener != null) {
                // A close without a button press is reported to the caller as a negative click,
                // and the listener is cleared so it is not reported twice.
                clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                clickListener = null;
                dismiss();
            }
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception in dismiss", e);
        }
    }
}
