/*
 * Shows the user's bought products in a vertical RecyclerView and turns taps on an item's links
 * into ticket actions: starting or stamping after an optional confirm dialog, a finger-drawn
 * pattern or a camera scan, opening web pages, files or barcodes, sharing a code and opening the
 * repurchase screen. Product data comes from the activity's MainViewModel live data or from
 * bindTransaction, and both end in setProducts, which fills the adapter; updateViewState then
 * picks the list, empty or loading views. Stamp and link requests go through
 * MilaFen.sendStampedConsumerRequest, and a successful one sends a local broadcast asking for a
 * refresh that skips the cache. The isBusy, captureStarted and isRefreshPending flags stop a
 * second link, scan or refresh from starting while one is outstanding, and lastStartStamp drops a
 * new start within five seconds of the last. While the page is active and has active products, the
 * screen is brightened and kept on; hiding or deselecting the page undoes this.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.MilaFen;
import app.barcode3.BrightnessHelper;
import app.barcode3.CenterSnapHelper;
import app.barcode3.FormatUtils;
import app.barcode3.LinkOpener;
import app.barcode3.ScreenAwakeManager;
import app.callback.ItemFilter;
import app.callback.ProcessListener;
import app.crypto.Clock;
import app.crypto.JsonHelper;
import app.databinding.ProductsListFragmentBinding;
import app.dialog.BarcodeDialog;
import app.dialog.MessageDialog;
import app.dialog.PatternDialog;
import config.FeatureFlags;
import app.model.BoughtProduct;
import app.model.ProductCatalog;
import app.model.Response2;
import app.prefs.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.WebFragmentActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

/**
 * Fragment showing the list of bought products.
 */
public class ProductsListFragment extends BaseFragment {
    private static final String TAG = "ProductsListFragment";
    /**
     * Local broadcast action sent by sendRefreshBroadcast. CACHE_POLICY_ID carries a cache policy
     * name such as force_cache or force_skip_cache, and REFRESH_VIEW_ID carries a boolean.
     */
    public static final String ACTION_ON_REFRESH_TICKET = "ProductsListFragment.ACTION_ON_REFRESH_TICKET";
    public static final String CACHE_POLICY_ID = "ProductsListFragment.CACHE_POLICY_ID";
    public static final String REFRESH_VIEW_ID = "ProductsListFragment.REFRESH_VIEW_ID";

    /**
     * View binding set in onCreateView. Most methods dereference it without a null check, so they
     * must only run while the view exists.
     */
    private ProductsListFragmentBinding binding;

    /**
     * Obtained from the activity's ViewModelProvider, so it lives as long as the activity. It is
     * null until onCreateView runs with an activity attached.
     */
    private MainViewModel viewModel;
    /**
     * Created in onAttach and re-attached to the activity in onStart. It keeps the screen on while
     * stamp tracking is active.
     */
    private ScreenAwakeManager stampHelper;
    // NFC
    private NfcAdapter nfcAdapter;

    /**
     * Set through attachListener. The shop button calls its onComplete.
     */
    private Listener listener;

    /**
     * The barcode dialog that is open, kept so onDetach can dismiss it. It is cleared when the
     * dialog reports dismissal.
     */
    private BarcodeDialog dialogHolder;

    private RecyclerView productsRecycler = null;
    private FrameLayout emptyContainer = null;
    private LinearLayout placeholderLayout = null;
    private CardView shopCard = null;
    private LinearLayout bottomLayout = null;
    private ProductsRecyclerAdapter adapter = null;
    /**
     * Set when a link or start request is sent and cleared in that request's accepts or rejects
     * callback. While it is set, handleTextLinkClick and handleStartConfirm return without doing
     * anything.
     */
    private boolean isBusy = false;
    private final PatternDialog drawArea = new PatternDialog();
    /**
     * True from onViewCreated, onStart or onResume until onStop or onDestroy. onRetry shows the
     * loading state only while it is set.
     */
    private boolean isResumed = false;
    /**
     * Set when the scanner is launched and cleared in onCaptureResult, so another tap cannot
     * launch a second scan meanwhile.
     */
    private boolean captureStarted = false;
    /**
     * The intent last sent to the scanner. onCaptureResult reads the product and STAMP_ACTION back
     * from it, because the result only carries the scanned text.
     */
    private Intent captureRequest;
    /**
     * Lets scheduleRefresh queue only one delayed ping at a time. It is cleared by the refresh
     * listener's callbacks.
     */
    private boolean isRefreshPending = false;
    private boolean wasActive = false;
    /**
     * Last position picked by findSelectedPosition, or -1 when none was found.
     */
    private int selectedPosition = -1;
    /**
     * Cleared the first time the NFC prompt is shown and never set again in this class, so the
     * prompt appears at most once per fragment instance.
     */
    private boolean nfcCheckEnabled = true;
    /**
     * Set when the repurchase screen is cancelled. The next onPageSelected(true) skips its refresh
     * work once and clears the flag, and updateViewState does not call showEmptyState while it is
     * set.
     */
    private boolean skipNextActive = false;
    /**
     * True when the last catalog gave no products, counted before any placeholder is added. It
     * tells updateViewState to show the empty state rather than the loading state.
     */
    private boolean isEmptyList = false;
    /**
     * Clock time of the last stamp start, or 0 before any start. handleStartConfirm uses it for
     * its five-second guard.
     */
    private long lastStartStamp = 0;

    /*
     * launchers
     */
    private final ActivityResultLauncher<Intent> captureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCaptureResult);
    /**
     * Both launchers are registered in field initialisers, so registration happens before the
     * fragment is created, as registerForActivityResult requires. Results go to onCaptureResult
     * and onRepurchaseResult.
     */
    private final ActivityResultLauncher<Intent> repurchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onRepurchaseResult);
    /**
     * get height of visible part
     *
     * @param view a view
     * @return visible height
     */
    private int getVisibleHeight(View view) {
        // Returns 0 for a missing view, or when the fragment has no view.
        if (view == null || getView() == null) {
            return 0;
        }

        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        // Works from the view's top edge in window coordinates. For an 800 px view whose top is at
        // y = -200, the result is 800 - 200 = 600; with the top at y = 300 it is 800 - 300 = 500.
        // findSelectedPosition compares these values across the visible children.
        if (viewLocation[1] < 0) {
            return view.getHeight() - Math.abs(viewLocation[1]);
        } else
            return view.getHeight() - viewLocation[1];

    }

    /**
     * Requests a refresh of the product list that may use cached data.
     */

    private void refreshWithCachePolicy() {
        // Asks receivers for a refresh that may use cached data, without a view refresh. onAttach
        // sends it.
        sendRefreshBroadcast("force_cache", false);
    }

    /**
     * The cache policy extra is left out when cachePolicyId is null, while REFRESH_VIEW_ID is
     * always set. The broadcast goes through LocalBroadcastManager, so only receivers in this
     * process get it.
     */
    private synchronized void sendRefreshBroadcast(String cachePolicyId, boolean refreshView) {
        Intent intent = new Intent(ACTION_ON_REFRESH_TICKET);
        if (cachePolicyId != null)
            intent.putExtra(CACHE_POLICY_ID, cachePolicyId);
        intent.putExtra(REFRESH_VIEW_ID, refreshView);
        LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * stop listening to stamp events
     */
    private void stopStampTracking() {
        // restore brightness
        BrightnessHelper.getInstance().restoreBrightness(getActivity());

        // Lets the screen turn off again. This undoes keepScreenOn from startStampTracking.
        if (stampHelper != null)
            stampHelper.allowScreenOff();
    }


    /**
     * Puts the item at the top edge of the list with zero offset. It does nothing if the list has
     * no LinearLayoutManager.
     */
    private void scrollToPositionTop(int position) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) binding.productDisplayList.getLayoutManager());
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /***
     * show progress on the view and send the link request
     * @param product Selected ticket
     */
    private synchronized void handleTextLinkClick(View view, BoughtProduct product, String linkType) {

        // Only one request runs at a time. isBusy is cleared again only in the accepts or rejects
        // callback below, so taps stay ignored until one of them runs.
        if (isBusy)
            return;
        isBusy = true;

        // This is an exact class match, so a subclass of DisplayTextLayout would not show the
        // spinner.
        if (view.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout displayTextLayout = (DisplayTextLayout) view;
            displayTextLayout.clearContent();
            displayTextLayout.showProgress();
        }

        // Both callbacks clear isBusy and return true. On success a cache-skipping refresh with a
        // view refresh is sent; on failure an error dialog is shown, and its button sends the same
        // refresh.
        ItemFilter listener = new ItemFilter() {

            @Override
            public boolean accepts(Response2 t) {
                isBusy = false;
                sendRefreshBroadcast("force_skip_cache", true);
                return true;
            }

            @Override
            public boolean rejects(Response2 t) {
                isBusy = false;
                if (getActivity() != null) {
                    Resources res = getActivity().getResources();
                    String title = res.getString(R.string.dlg_common_title_error);
                    String message = FormatUtils.errorMessage(t, getActivity());
                    MessageDialog.showTextWithListener(getActivity().getSupportFragmentManager(), title, message, (di, i) -> retryWithSkipCache(di, i));
                }
                return true;
            }

            private void retryWithSkipCache(DialogInterface dialog, int which) {
                sendRefreshBroadcast("force_skip_cache", true);
            }
        };

        // linkType is the link's type field; from onItemLinkClick this path is reached only for
        // selfstamp links. Unlike stampAndOpenProduct, no data map is sent.
        MilaFen.getInstance().sendStampedConsumerRequest(listener, product.getProductGroup().getTransactionId(),
                null, linkType, null, null);
    }

    /**
     * user has clicked stamp button, maybe send stamp
     *
     * @param product Ticket selected
     */

    private synchronized void handleStartConfirm(View view, BoughtProduct product, boolean confirm) {
        
        if (isBusy)
            return;

        //make sure we're still attached
        if (getActivity() == null)
            return;

        // Drops a start within five seconds of the previous one from stampAndOpenProduct. For
        // example, a last start at 10 000 ms and a tap at 13 000 ms give a diff of 3 000 < 5 000,
        // so the tap is ignored; a tap at 16 000 ms goes ahead. Math.abs also drops a tap after
        // the clock moved back by less than five seconds.
        long stamp = Clock.getInstance().currentTime();
        if (lastStartStamp > 0) {
            long diff = Math.abs(stamp - lastStartStamp);
            if (diff < 1000 * 5 /* not soon after start */) {
                
                return;
            }
        }
        // With confirm, the stamp is sent only after the user presses the positive button. Without
        // it, the stamp is sent at once.
        if (confirm) {
            MessageDialog.showTextWithListener(getActivity().getSupportFragmentManager(),
                    null, getString(R.string.dialog_are_you_sure),
                    (dialog, which) -> this.onStampConfirmed(view, product, dialog, which));
        } else {
            stampAndOpenProduct(view, product);
        }
    }


    private void showEmptyState() {
        // Does nothing unless all four views and the adapter exist. With any active or inactive
        // items the list is shown; otherwise the list is hidden and the empty view is shown unless
        // the SHOW_SHOP_BUTTON flag is on. Both loading views are hidden in every case.
        if (binding.productDisplayList != null &&
                binding.emptyView != null &&
                binding.waitForProductsView != null &&
                adapter != null && binding.loadingProductsLayout != null) {


            if (adapter.getActiveCount() > 0 || adapter.getInactiveCount() > 0) {
                binding.productDisplayList.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
            } else {
                binding.productDisplayList.setVisibility(View.GONE);
                if ( adapter.getInactiveCount() > 0)
                    binding.emptyView.setVisibility(View.VISIBLE);
                else {
                    if (FeatureFlags.getInstance().isEnabled("SHOW_SHOP_BUTTON")) {
                        binding.emptyView.setVisibility(View.GONE);
                    }
                    else
                        binding.emptyView.setVisibility(View.VISIBLE);
                }
            }
            binding.waitForProductsView.setVisibility(View.GONE);
            binding.loadingProductsLayout.setVisibility(View.GONE);

        }
    }


    private void showLoadingState() {
        if (binding.productDisplayList != null &&
                binding.emptyView != null &&
                binding.waitForProductsView != null &&
                binding.loadingProductsLayout != null) {
            // Shows both loading views and hides the list and the empty view, the reverse of what
            // showEmptyState does.
            binding.loadingProductsLayout.setVisibility(View.VISIBLE);
            binding.waitForProductsView.setVisibility(View.VISIBLE);
            binding.productDisplayList.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
        }
    }

    private void startCaptureActivity(View view, BoughtProduct product, boolean stamp) {

        if (null == product) {
            Log.e(TAG, "product is null, return");
            return;
        }
        // Ignored while a scan is already running; onCaptureResult clears the flag.
        if (captureStarted) {
            Log.e(TAG, "mCaptureActivityStarted, return");
            return;
        }
        if (view.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout displayTextLayout = (DisplayTextLayout) view;
            displayTextLayout.clearContent();
            displayTextLayout.showProgress();
        }


        Intent intent = new Intent(getContext(), CaptureActivity.class);
        // The product travels in the intent so onCaptureResult can read it back through
        // captureRequest. STAMP_ACTION is added only for start actions, and when it is absent the
        // result is sent as stamp.
        intent.putExtra("product", product);
        if (stamp)
            intent.putExtra("STAMP_ACTION", "start");
        captureStarted = true;
        captureRequest = intent;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        captureLauncher.launch(intent);
    }

    // keep the adapter's selected item in sync with the scroll position
    private void updateSelectionOnScroll(RecyclerView recyclerView, int newScrollState) {
        if (recyclerView == null)
            return;
        int scrollPosition = -1;
        int lastActivePosition;
        lastActivePosition = adapter.getActiveCount();
        switch (newScrollState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
            case RecyclerView.SCROLL_STATE_SETTLING:

                // With two or more active items, the most visible position becomes the selection,
                // clamped to the last active index. For example, with 3 active items and position
                // 5 found, setSelectedActive(2) is called. With exactly one active item it is
                // always selected; with none nothing changes. Dragging is ignored, so the
                // selection moves only once the list settles or goes idle.
                if (lastActivePosition > 1) {
                    scrollPosition = findSelectedPosition();
                    selectedPosition = scrollPosition;
                    if (selectedPosition != -1) {
                        if (scrollPosition < lastActivePosition)
                            adapter.setSelectedActive(scrollPosition);
                        else
                            adapter.setSelectedActive(lastActivePosition - 1);
                    }
                } else if (lastActivePosition == 1) {
                    adapter.setSelectedActive(0);
                }
                break;
        }

    }

    /**
     * update bottom card with data, or show "no data" view
     *
     * @param productCatalog New productCatalog
     */
    private void setProducts(ProductCatalog productCatalog) {

        // Returns early when the fragment has no view, so products bound before onCreateView or
        // after onDestroyView are not shown.
        View root = getView();
        if (root == null) {
            Log.e(TAG, "View a is null. Just return.");
            return;
        }
        ArrayList products = BoughtProduct.collectProducts(productCatalog);
        // isEmptyList reflects only the collected products, before the placeholder below is added.
        isEmptyList = (products == null || products.size() <= 0);
        // When there is no catalog at all, a PlaceholderTransaction goes to the front unless one
        // is already in the list, so this path never adds a second one.
        if (productCatalog == null) {
            boolean empty = true;
            for (Object product : products) {
                if (product instanceof PlaceholderTransaction) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                products.add(0, new PlaceholderTransaction());
            }
        }

        // Once the adapter has the new list, the selection is recalculated as if scrolling had
        // stopped. updateViewState(3) then refreshes the buttons without changing the history
        // setting.
        adapter.setProducts(products);
        updateSelectionOnScroll(binding.productDisplayList, RecyclerView.SCROLL_STATE_IDLE);
        updateViewState(3);
    }


    /**
     * start listening to stamp events
     */
    private void startStampTracking() {
        // Raises the screen brightness and keeps the screen on; stopStampTracking undoes both.
        BrightnessHelper.getInstance().adjustBrightness(getActivity());
        if (stampHelper != null)
            stampHelper.keepScreenOn();
    }

    private synchronized void stampAndOpenProduct(View view, BoughtProduct product) {

        // isBusy is not checked here. handleStartConfirm checks it before it shows the confirm
        // dialog or calls this method.
        long stamp = Clock.getInstance().currentTime();
        String ticketCode = product.getTicketCode();

        // The preference key is per ticket; for example, ticket code ABC gives stamp_startABC.
        String stampKey = "stamp_start" + ticketCode;
        isBusy = true;
        if (view.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout displayTextLayout = (DisplayTextLayout) view;
            displayTextLayout.clearContent();
            displayTextLayout.showProgress();
        }
        // Recorded before the request is sent, so the five-second guard in handleStartConfirm also
        // applies when the request fails.
        lastStartStamp = stamp;

        // reuse the previous stamp time if it is less than 10 minutes old
        Preferences prefs = MilaFen.getInstance().getConsumerSession().getCache();
        long stampStamp = prefs.getLong(stampKey, -1);
        // For example, with a saved time of 100 000 ms and now 400 000 ms, the diff 300 000 is
        // below 600 000, so the saved time is reused and the reference stays the same; at 800 000
        // ms the new time is used. The reused value is written back below, so the window counts
        // from the first start, not the latest.
        if (stampStamp > 0) {
            long diff = Math.abs(stamp - stampStamp);
            
            if (diff < 1000 * 60 * 10 /* 10 minutes */) {
                stamp = stampStamp;
            }
        }


        String timeStamp = Clock.getInstance().formatTime(stamp);
        // The reference is the ticket code, an underscore and the formatted start time. It is sent
        // with the timestamp in the request data.
        String reference = ticketCode + "_" + timeStamp;


        // save the stamp time
        prefs.putLong(stampKey, stamp);
        
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("timestamp", timeStamp);
        dataMap.put("reference", reference);

        // remember the stamp key
        Set<String> transactionStamps = prefs.getStringSet("transaction_stamp_keys");
        // Adds this key to the set of stamp keys kept in the session cache. Because it is a Set,
        // starting the same ticket again adds no duplicate.
        transactionStamps.add(stampKey);
        prefs.putStringSet("transaction_stamp_keys", transactionStamps);

        
        // send a stamped consumer request
        MilaFen.getInstance().sendStampedConsumerRequest(new ItemFilter() {

            // Same callbacks as in handleTextLinkClick: clear isBusy, then send a refresh on
            // success or show a retry dialog on failure.
            @Override
            public boolean accepts(Response2 t) {
                isBusy = false;
                sendRefreshBroadcast("force_skip_cache", true);
                return true;
            }

            @Override
            public boolean rejects(Response2 t) {
                isBusy = false;
                if (getActivity() != null) {
                    Resources res = getActivity().getResources();
                    String title = res.getString(R.string.dlg_common_title_error);
                    String message = FormatUtils.errorMessage(t, getActivity());
                    MessageDialog.showTextWithListener(getActivity().getSupportFragmentManager(), title, message, (di, i) -> retryWithSkipCache(di, i));
                }
                return true;
            }

            private void retryWithSkipCache(DialogInterface dialog, int which) {
                sendRefreshBroadcast("force_skip_cache", true);
            }

        }, product.getProductGroup().getTransactionId(),
                null, "start", null, dataMap);
    }

    private void ensureNfcIsOn() {
        // Prompts only if the device has an NFC adapter that is switched off. The flag is cleared
        // before the dialog, so even a failure to show it prevents any later prompt. The yes
        // button opens the wireless settings.
        if (nfcCheckEnabled && nfcAdapter != null && !nfcAdapter.isEnabled()) {
            try {
                nfcCheckEnabled = false;
                MessageDialog.showWithButtons(getParentFragmentManager(),
                        R.string.nfc_is_not_in_use,
                        R.string.nfc_goto_settings,
                        R.string.dlg_common_button_yes,
                        R.string.dlg_common_button_cancel,
                        (dialog, which) -> onWirelessSettingsResult(dialog, which));
            } catch (Exception e) {
                Log.e(TAG, "ensureNFCIsOn exception", e);
            }
        }
    }

    /**
     * show "draw letters with  fingertip" layout.
     */
    private synchronized void showDrawArea(BoughtProduct product, boolean stamp) {
        if (null == product)
            return;

        // The same PatternDialog instance is reused for every product, so the action is set on
        // each use.
        drawArea.setStamp(stamp ? "start" : "stamp");
        drawArea.setTicket(product);
        // The dialog is shown only while an activity is attached. Without one, the ticket and
        // action are still set on the reused dialog.
        if (getActivity() != null)
            drawArea.show(getActivity().getSupportFragmentManager(),"show_draw_area");
    }

    private ArrayList getProductItems() {
        // Falls back to an empty list when there is no adapter.
        return adapter != null ? adapter.getAllProducts() : new ArrayList<>();
    }

    private int getProductItemCount() {
        ArrayList products = getProductItems();
        return products == null || products.isEmpty() ? 0 : products.size();
    }

    // find view that is completely visible
    private int findSelectedPosition() {

        int selectedPosition = -1;

        if (binding.productDisplayList != null && adapter != null) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) binding.productDisplayList.getLayoutManager());
            if (layoutManager == null) {
                return -1;
            }
            // Prefers the first item that is completely visible.
            selectedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int firstChildPosition = layoutManager.findFirstVisibleItemPosition();
            int lastChildPosition = layoutManager.findLastVisibleItemPosition();
            // When no item fits fully, the one showing the most height is picked. For example,
            // with positions 3 and 4 partly visible, 200 px of 3 and 500 px of 4 showing gives 4.
            // A missing child view is logged and skipped, and if no view is found the result stays
            // NO_POSITION (-1).
            if (selectedPosition == -1) {
                if (firstChildPosition != -1 && lastChildPosition != -1) {
                    if (firstChildPosition != lastChildPosition) {
                        int maxVisibleHeight = 0;
                        View lastView = null;
                        int newPosition = RecyclerView.NO_POSITION;
                        for (int i = firstChildPosition; i <= lastChildPosition; i++) {
                            View view = layoutManager.findViewByPosition(i);
                            if (lastView == view) {
                                // same view returned twice, fall back to the first position
                                newPosition = firstChildPosition;
                                break;
                            }
                            if (view != null) {
                                int height = getVisibleHeight(view);
                                if (height > maxVisibleHeight) {
                                    maxVisibleHeight = height;
                                    newPosition = i;
                                }
                                lastView = view;
                            } else {
                                Log.e(TAG,"failed to get child view");
                            }
                        }
                        selectedPosition = newPosition;
                    } else {
                        // only one view is visible
                        selectedPosition = firstChildPosition;
                    }
                } else {
                    // If the first visible position is unknown but the last is not, the last is
                    // used. Otherwise the first is returned, which may be -1.
                    if (firstChildPosition == -1 && lastChildPosition != -1) {
                        selectedPosition = lastChildPosition;
                    } else {
                        selectedPosition = firstChildPosition;
                    }
                }

            }
        }
        
        return selectedPosition;
    }

    private int findLastVisiblePosition() {
        // Returns the last completely visible position, else the last partly visible one, else -1.
        // It also returns -1 when the list, adapter or layout manager is missing.
        int selectedPosition = -1;
        if (binding.productDisplayList != null && adapter != null) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) binding.productDisplayList.getLayoutManager());
            if (layoutManager == null) {
                return -1;
            }
            int completelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int lastChildPosition = layoutManager.findLastVisibleItemPosition();
            if (completelyVisiblePosition == -1) {
                if (lastChildPosition != -1) {
                    
                    selectedPosition = lastChildPosition;
                }
            } else {
                
                selectedPosition = completelyVisiblePosition;
            }
        }
        return selectedPosition;
    }


    private synchronized void handleBarcodeLink(JSONObject barcode, BoughtProduct product) {
        if (product == null)
            return;
        // Branches on the product's barcode format. A file id opens the file web view, a URL opens
        // the web page, and any other format shows a barcode dialog built from the barcode JSON.
        String contentType = product.getBarcodeFormat();
        if (contentType.equals("x-consumergetfile")) {
            String fileId = product.getPayload();
            Intent intent = new Intent(getContext(), ConsumerGetFileWebViewActivity.class);
            intent.putExtra("FILE_ID", fileId);
            // The sequence number is passed only when it is positive.
            if (product.getSequenceNumber() > 0)
                intent.putExtra("TIME_SYNC_LIMIT_ID", product.getSequenceNumber() );

            intent.putExtra("WEB_FRAG_TAG_ID", "ExtHtmlTicket");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            
        } else if (contentType.equals("x-url")) {
            String url = product.getPayload();
            Intent intent = new Intent(getContext(), WebFragmentActivity.class);
            intent.putExtra("url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            // The dialog is kept so onDetach can dismiss it; the dismiss callback clears the
            // reference.
            dialogHolder = BarcodeDialog.show(getActivity(), getParentFragmentManager(),
                    product, barcode, (dialog, action) ->
                            this.onBarcodeDialogDismiss(dialog, action));
        }
    }


    private synchronized void openWebViewLink(JSONObject link) {
        // A missing content-type reads as empty and so takes the URL branch. value is the file id
        // or the URL.
        String contentType = link.optString("content-type", "");
        if (contentType.equals("x-consumergetfile")) {
            String fileId = link.optString("value");
            Intent intent = new Intent(getContext(), ConsumerGetFileWebViewActivity.class);
            intent.putExtra("FILE_ID", fileId);
            
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            
        } else {

            String url = link.optString("value");
            Intent intent = new Intent(getContext(), WebFragmentActivity.class);
            intent.putExtra("url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    private void openFeedbackLink(JSONObject link, BoughtProduct product) {
        // Only for a logged-in user; otherwise an error message is shown.
        if (MilaFen.getInstance().isLoggedIn()) {
            try {
                FragmentActivity activity = getActivity();
                if (activity == null)
                    return;

                String transactionId = link.optString("value");
                // An empty value falls back to the product group's transaction id.
                if (transactionId.isEmpty())
                    transactionId = product.getProductGroup().getTransactionId();

                Intent intent = new Intent();
                intent.setClass(activity, RePurchaseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("PRODUCT", product);

                intent.putExtra("TRANSACTION_ID", transactionId);

                // Launched through repurchaseLauncher, so a cancelled result sets skipNextActive.
                repurchaseLauncher.launch(intent);
            } catch (Exception e) {
                Log.e(TAG, "openFeedbackLink exception", e);
            }
        } else {
            MessageDialog.show(getParentFragmentManager(), 0, R.string.web_page_error);
        }
    }

    private synchronized void handleActionLink(JSONObject link, View view, BoughtProduct product, boolean stamp, boolean confirm) {

        if (getActivity() == null)
            return;
        boolean drawLetters = false;
        boolean openCamera = false;

        // method is parsed as a JSON list of strings. finger takes priority over camera when both
        // appear.
        String actionMethod = link.optString("method", "");
        if (!actionMethod.isEmpty()) {
            ArrayList<String> methods = JsonHelper.jsonToList(actionMethod);
            for (String s : methods) {
                if (s.equals("finger"))
                    drawLetters = true;
                if (s.equals("camera"))
                    openCamera = true;
            }
        }
        if (drawLetters) {
            if (confirm) {
                MessageDialog.showTextWithListener(getActivity().getSupportFragmentManager(), null,
                        getString(R.string.dialog_are_you_sure),
                        (dialog, which) -> this.onStartConfirmed(product, stamp, dialog, which));
            } else {
                showDrawArea(product, stamp);
            }
        } else if (openCamera) {
            if (confirm) {
                MessageDialog.showTextWithListener(getActivity().getSupportFragmentManager(), null, getString(R.string.dialog_are_you_sure), (dialog, which) -> {
                    this.onCaptureConfirmed(view, product, stamp, dialog, which);
                });
            } else {
                startCaptureActivity(view, product, stamp);
            }
        } else {
            // Without either method, stamp links go through handleStartConfirm, and other links
            // send their type as a plain link request.
            if (stamp)
                handleStartConfirm( view, product, confirm);
            else {
                String type = link.optString("type", "");
                handleTextLinkClick(view, product, type);
            }
        }
    }

    private synchronized void shareTicketCode(JSONObject link) {

        // Receives the whole content object and reads the value of its nested link.
        JSONObject linkData = link.optJSONObject("link");
        if (linkData != null) {
            String data = linkData.optString("value");
            // Sharing needs a non-empty "value", which is the shared text.
            if (!data.isEmpty() && getActivity() != null) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_ticket_code));
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);


                sendIntent.setType("text/plain");
                Resources res = getResources();
                String shareText = res.getString(R.string.share_ticket_code);
                // Wrapped in a chooser, titled with the same string as EXTRA_TITLE, so the user
                // picks the target app.
                Intent shareIntent = Intent.createChooser(sendIntent, shareText);
                startActivity(shareIntent);

            }
        }
    }


    /**
     * Updates the buttons and the list state. A history value of 1 shows and 2 hides
     * the history items in the adapter.
     */

    private void updateViewState(int history) {

        // itemCount counts all products in the adapter; activeCount counts only the active ones.
        int itemCount = getProductItemCount();
        int activeCount = this.getProductCount();

        if (itemCount > 0) {
            if (binding.historyButton != null) {
                binding.historyButton.setVisibility(View.VISIBLE);
                if (FeatureFlags.getInstance().isEnabled("SHOW_SHOP_BUTTON")) {
                    binding.offlineViewErrorText.setVisibility(View.GONE);
                    binding.shopButton.setVisibility(View.GONE);
                }
            }
            // The up and down buttons appear only with two or more active items, since with fewer
            // there is nothing to step between.
            if (activeCount > 1) {
                binding.fabs.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.fabs.getRoot().setVisibility(View.GONE);
            }
            if (adapter != null) {
                // Other history values, such as the 3 passed by setProducts, leave the history
                // setting unchanged.
                if (history == 1) {
                    adapter.setShowHistory(true);
                    adapter.notifyDataSetChanged();
                    
                } else if (history == 2) {
                    adapter.setShowHistory(false);
                    adapter.notifyDataSetChanged();
                    
                }
            }
        } else {
            // With no items, the history button and the empty view are hidden.
            if (binding.historyButton != null) {

                binding.historyButton.setVisibility(View.GONE);
                binding.emptyView.setVisibility(View.GONE);
                if (FeatureFlags.getInstance().isEnabled("SHOW_SHOP_BUTTON")) {
                    binding.offlineViewErrorText.setVisibility(View.GONE);
                    binding.shopButton.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.GONE);
                }
            }
        }

        // Padding is cleared unless exactly one active item is shown.
        if (binding.productDisplayList != null && activeCount != 1)
            binding.productDisplayList.setPadding(0, 0, 0, 0);

        // Zero items while isEmptyList is false means no catalog has arrived yet, so the loading
        // views are shown. A known empty result goes to showEmptyState instead, unless
        // skipNextActive is set. For example, before the first catalog there are 0 items and
        // isEmptyList is false, so loading is shown.
        if (itemCount <= 0 && !isEmptyList)
            showLoadingState();
        else if (!skipNextActive)
            showEmptyState();
    }


    // internal button actions
    private void toggleSelectionState() {
        // Turns history on and scrolls to the first inactive item just after the last active one,
        // or to the last active item if the list ends there. For example, with last active index 2
        // and 5 items, 5 >= 4, so it scrolls to 3; with 3 items it scrolls to 2.
        if (!adapter.isShowHistory()) {
            binding.fabs.getRoot().setVisibility(View.VISIBLE);
            adapter.setShowHistory(true);
            int lastActivePosition = adapter.getLastActiveIndex();
            if (lastActivePosition != -1) {
                //inactive items
                if (adapter.getItemCount() >= lastActivePosition + 2) {
                    binding.productDisplayList.scrollToPosition(lastActivePosition + 1);
                } else {
                    binding.productDisplayList.scrollToPosition(lastActivePosition);
                }
            }
        } else {
            // Turning history off hides the step buttons and shows the empty state when no active
            // items remain.
            binding.fabs.getRoot().setVisibility(View.GONE);
            adapter.setShowHistory(false);
            if (adapter.getActiveCount() <= 0)
                showEmptyState();

        }
        // Rebinds all rows after the history flag changes.
        adapter.notifyDataSetChanged();
    }

    // click listener stuff

    private void onWirelessSettingsResult(DialogInterface dialog, int action) {
        // Only the positive button opens the system wireless settings.
        if (action == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    private void onBarcodeDialogDismiss(DialogInterface dialog, int action) {
        dialogHolder = null;
    }

    private void onStartConfirmed(BoughtProduct product, boolean stamp, DialogInterface dialog, int action) {
        if (action == DialogInterface.BUTTON_POSITIVE) {
            showDrawArea(product, stamp);
        }
    }

    private void onCaptureConfirmed(View view, BoughtProduct product, boolean stamp, DialogInterface dialog, int action) {
        if (action == DialogInterface.BUTTON_POSITIVE) {
            startCaptureActivity(view, product, stamp);
        }
    }

    private void onCaptureResult(ActivityResult result) {
        // Cleared first, whatever the result, so a cancelled scan allows a new one.
        captureStarted = false;
        // The scanned code stamps the ticket, as PatternDialog sends a drawn pattern.
        String scanned = result.getData() == null ? null : result.getData().getStringExtra(Intents.Scan.RESULT);
        // Needs RESULT_OK, a scanned string and the saved request. The scanned text is sent as the
        // request's third argument, and a missing STAMP_ACTION is sent as stamp. Unlike the other
        // request paths, isBusy is not touched here.
        if (result.getResultCode() == Activity.RESULT_OK && scanned != null && captureRequest != null) {
            BoughtProduct product = (BoughtProduct) captureRequest.getSerializableExtra("product");
            String action = captureRequest.getStringExtra("STAMP_ACTION");
            MilaFen.getInstance().sendStampedConsumerRequest(new ItemFilter() {
                @Override
                public boolean accepts(Response2 t) {
                    sendRefreshBroadcast("force_skip_cache", true);
                    return true;
                }

                @Override
                public boolean rejects(Response2 t) {
                    if (getActivity() != null)
                        MessageDialog.showText(getActivity().getSupportFragmentManager(), getString(R.string.dlg_common_title_error),
                                FormatUtils.errorMessage(t, getActivity()));
                    return true;
                }
            }, product.getProductGroup().getTransactionId(), scanned, action == null ? "stamp" : action, null, null);
        }
        System.gc();
    }

    private void onRepurchaseResult(ActivityResult result) {
        // Only a cancel sets skipNextActive; any other result code leaves it as it is.
        if (result.getResultCode() == Activity.RESULT_CANCELED)
            skipNextActive = true;
    }

    private void onShowListClick(View view) {
        // Shows the list and hides the waiting and empty views, but leaves the loading layout
        // visible.
        binding.productDisplayList.setVisibility(View.VISIBLE);
        binding.waitForProductsView.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);
        binding.loadingProductsLayout.setVisibility(View.VISIBLE);
    }

    private void onRefreshRequested() {
        // Swipe-to-refresh asks the view model for a retry that skips the cache. onProductsLoaded
        // stops the spinner when the live data next emits.
        if (viewModel != null) {
            viewModel.scheduleRetry("force_skip_cache");
        }
    }
    private void onShowHistoryClick(View view) {
        // Makes the list frame visible, turns history on and selects the top item. Any exception,
        // such as one from a missing view, is swallowed.
        try {
            binding.listFrame.setVisibility(View.VISIBLE);
            binding.waitForProductsView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
            adapter.setShowHistory(true);
            adapter.notifyDataSetChanged();
            binding.productDisplayList.scrollToPosition(0);
            adapter.setSelectedActive(0);

            if (adapter != null)
                binding.fabs.getRoot().setVisibility(View.VISIBLE);
            else
                binding.fabs.getRoot().setVisibility(View.GONE);

        } catch (Exception e) {
            //ignore
        }
    }

    private void onShareClick(View view) {
        try {
            // The shop button only forwards to the attached listener; without one, nothing
            // happens.
            if (listener!= null)
                listener.onComplete();

        } catch (Exception e) {
            //ignore
        }
    }

    private void onSelectorDownClick(View view) {
         moveSelectorDown();
    }

    private void onSelectorUpClick(View view) {
        moveSelectorUp();
    }

    private void onItemLinkClick(View ticketView, ProductsRecyclerAdapter.ProductItem item, JSONObject contentType, View buttonView, View deleteView) {
        BoughtProduct product = item.getProduct();
        // The link object inside the content picks the action by its type; unknown types do
        // nothing.
        JSONObject link = contentType.optJSONObject("link");
        // The ticketView passed here is the clicked button view, or the fragment root when there is none.
        if (product != null && link != null) {
            String type = link.optString("type");
            switch (type) {
                // start and start-confirm are stamp actions, and start-confirm asks first.
                // selfstamp takes the non-stamp route.
                case "start":
                    handleActionLink(link, ticketView, product, true, false);
                    break;
                case "start-confirm":
                    handleActionLink(link, ticketView, product, true, true);
                    break;
                case "selfstamp":
                    handleActionLink(link, ticketView, product, false, false);
                    break;
                case "geo":
                    LinkOpener.openGeo(getActivity(), link);
                    break;
                case "sharecode":
                    shareTicketCode(contentType);
                    break;
                case "url":
                    LinkOpener.openUrl(getActivity(), link);
                    break;
                case "webview":
                    openWebViewLink(link);
                    break;
                case "feedback":
                    // Feedback opens only when the adapter passed a delete view.
                    if (deleteView != null) {
                        openFeedbackLink(link, product);
                    }
                    break;
                case "barcode":
                    handleBarcodeLink(contentType, product);
                    break;
                default:
                    break;
            }
        }
        // Apart from the link, a barcode content type or a button that requests its barcode also
        // opens the barcode handling.
        String linkType = contentType.optString("type");
        if (linkType.equals("barcode"))
            handleBarcodeLink(contentType, product);
        else if (buttonView instanceof DisplayTextLayout
                && ((DisplayTextLayout) buttonView).isBarcodeRequested())
            handleBarcodeLink(contentType, product);
        try {
            // Finally scrolls the clicked item smoothly into view, passing a fresh
            // RecyclerView.State. Any failure is only logged.
            int newPosition = adapter.indexOfItem(item);
            RecyclerView.LayoutManager lm = binding.productDisplayList.getLayoutManager();
            if (lm != null)
                lm.smoothScrollToPosition(binding.productDisplayList, new RecyclerView.State(), newPosition);
        } catch (Exception e) {
            Log.e(TAG, "Exception in smoothScrollToPosition", e);
        }
    }

    private void onProductsLoaded(Response2 response) {
        // A null response only stops the refresh spinner. Otherwise the list jumps to the top and
        // the data is read as a ProductCatalog.
        if (response != null) {
            binding.swipeRefresh.setRefreshing(false);
            binding.productDisplayList.scrollToPosition(0);
            setProducts((ProductCatalog) response.getDataAs(ProductCatalog.class));
        } else {
            binding.swipeRefresh.setRefreshing(false);
        }
    }

    private void refreshDelayed() {
        // Runs 500 ms after scheduleRefresh. The listener clears isRefreshPending once either of
        // its callbacks is called.
        ProcessListener listener = createRefreshListener();
        MilaFen.getInstance().pingOffline(listener);
    }

    private void onStampConfirmed(View view, BoughtProduct product, DialogInterface dialog, int action) {
        if (action == DialogInterface.BUTTON_POSITIVE) {
            stampAndOpenProduct(view, product);
        }
    }

    /**
     * activate NFC if needed
     */
    private void ensureNfcForCards() {
        // Checks products in order for the HCE NFC type and stops at the first match, so the
        // prompt is requested at most once per call.
        ArrayList products = getProductItems();
        if (!products.isEmpty()) {
            for (int i = 0; i < products.size(); i++) {
                BoughtProduct product = (BoughtProduct) products.get(i);
                String nfcData = product.getNfcData();
                if (nfcData.equals("hce_kitkat_nfc-a_iso-dep")) {
                    ensureNfcIsOn();
                    break;
                }
            }
        }
    }

    private void moveSelectorDown() {
        // findNextActive starts from the item after the current one. -1 means there is no later
        // active item, and the selection stays where it is.
        int currentPos = adapter.getSelectedIndex();
        int position = adapter.findNextActive(currentPos + 1);
        if (position != -1) {
            
            scrollToPositionTop(position);
            adapter.setSelectedActive(position);
        }
    }

    private void moveSelectorUp() {
        int currentPos = adapter.getSelectedIndex();
        // Searches backwards from the item before the current one. When one is found, the list
        // ends with that item at the top and selected.
        int position = adapter.findPreviousActive(currentPos - 1);

        scrollToPositionTop(position + 1);

        if (position != -1) {
            
            scrollToPositionTop(position);
            adapter.setSelectedActive(position);
        }
    }

    // call-backs from adapter
    private void onPollTick() {
        // The adapter's history toggle callback, wired up in onCreateView.
        toggleSelectionState();
    }

    private ProcessListener createRefreshListener() {
        // Both callbacks clear isRefreshPending, and shouldProcess accepts every response.
        return new ProcessListener() {

            @Override
            public boolean shouldProcess(Response2 t) {
                isRefreshPending = false;
                return true;
            }

            @Override
            public void onComplete() {
                isRefreshPending = false;
            }
        };
    }

    public void scheduleRefresh() {

        // While a refresh is pending, further calls are ignored. The flag is cleared only by the
        // refresh listener's callbacks, not here.
        if (isRefreshPending) {
            return;
        }
        isRefreshPending = true;
        // Posted to the main looper, so refreshDelayed runs on the UI thread even if this method
        // is called from another thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(() -> refreshDelayed(), 500);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Hiding the fragment restores brightness and lets the screen turn off; becoming visible
        // changes nothing here.
        if (!isVisible)
            stopStampTracking();
    }

    /**
     * Called when this page becomes active or inactive.
     */

    @Override
    public void onPageSelected(boolean active, int historyState) {
        
        if (active) {
            if (!wasActive) {
                wasActive = true;
            }
            // Item height is set from the list's current height, which is 0 until the list has
            // been laid out.
            if (adapter != null && binding.productDisplayList != null)
                adapter.setMinItemHeight(binding.productDisplayList.getHeight());

            // The step buttons appear when the adapter's last active index is at least 1.
            if (adapter != null && adapter.getLastActiveIndex() >= 1)
                binding.fabs.getRoot().setVisibility(View.VISIBLE);
            else
                binding.fabs.getRoot().setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

            // After a cancelled repurchase this block is skipped once and the flag is cleared.
            // Otherwise, with active products the screen is kept on and NFC is checked, and the
            // view state is updated with the caller's history value.
            if (!skipNextActive) {
                if (  getProductCount() > 0) {
                    startStampTracking();
                    ensureNfcForCards();
                } else stopStampTracking();
                updateViewState(historyState);
            }
            else
                skipNextActive = false;
        } else stopStampTracking();
    }


    public int getProductCount() {
        // Counts only active items, and returns 0 without an adapter.
        return adapter != null ? adapter.getActiveCount() : 0;
    }

    @Override
    public BoughtProduct createItem() {
        BoughtProduct selectedProduct = null;
        int lastVisiblePosition;
        if (binding.productDisplayList != null && adapter != null) {
            // Returns the adapter's selected product. When that is null, the lookup below returns
            // the first active product from the selected position up to the last visible one.
            ProductsRecyclerAdapter.ProductItem selectedItem = adapter.getSelectedItem();
            selectedProduct = selectedItem != null ? selectedItem.getProduct() : null;
            if (selectedProduct == null) {
                ArrayList products = adapter.getItems();
                selectedPosition = findSelectedPosition();
                // Negative positions from both lookups are clamped to 0.
                if (selectedPosition < 0)
                    selectedPosition = 0;
                lastVisiblePosition = findLastVisiblePosition();
                if (lastVisiblePosition < 0)
                    lastVisiblePosition = 0;
                if (products != null && !products.isEmpty() && products.size() > lastVisiblePosition) {
                    int position = selectedPosition;
                    // Walks forward over inactive items but stops at the last visible position.
                    // The item reached is returned only if it is active, so a visible range with
                    // no active item gives null.
                    while (position < lastVisiblePosition && !((ProductsRecyclerAdapter.ProductItem) products.get(position)).isActive())
                        position++;
                    ProductsRecyclerAdapter.ProductItem activeItem = (ProductsRecyclerAdapter.ProductItem) products.get(position);
                    if (activeItem.isActive())
                        selectedProduct = activeItem.getProduct();
                }
            }
        }
        return selectedProduct;
    }

    @Override
    public void onRetry() {
        Log.e(TAG, "handleFailed");
        // While resumed, switches back to the loading views so a retry shows progress.
        if (isResumed) {
            showLoadingState();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The screen manager is created here so onStart can re-attach it. A refresh that may use
        // the cache is requested on every attach.
        stampHelper = new ScreenAwakeManager();
        stampHelper.attachActivity(getActivity());
        refreshWithCachePolicy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout
        binding = ProductsListFragmentBinding.inflate(inflater, container, false);
        final View mRoot = binding.getRoot();
        // Enabling CHANGING makes size changes inside listRoot animate, not only views appearing
        // or leaving.
        LayoutTransition layoutTransition = binding.listRoot.getLayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        // The step buttons start hidden; updateViewState and onPageSelected show them.
        binding.fabs.getRoot().setVisibility(View.GONE);

        nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
        binding.showProductsButton.setOnClickListener(this::onShowListClick);
        binding.swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
        binding.loadingProductsLayout.setVisibility(View.GONE);
        // Keeps four off-screen item views that can be reused without rebinding.
        binding.productDisplayList.setItemViewCacheSize(4);
        if (getActivity() != null) {
            binding.productDisplayList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        }
        binding.productDisplayList.setLayoutManager(new IgnoreErrorsLinearLayoutManager(getActivity()));
        // Change animations are off, so notifyDataSetChanged rebinds rows without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) binding.productDisplayList.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        adapter = new ProductsRecyclerAdapter();
        binding.productDisplayList.setAdapter(adapter);
        new CenterSnapHelper().attachToRecyclerView(binding.productDisplayList);
        FormatUtils.tintDrawables(binding.historyButton.getCompoundDrawablesRelative(), ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));
        binding.historyButton.setOnClickListener(this::onShowHistoryClick);
        FormatUtils.tintDrawables(binding.shopButton.getCompoundDrawablesRelative(), ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));
        binding.shopButton.setOnClickListener(this::onShareClick);

        // Only scroll state changes matter here; each one updates the selection through
        // updateSelectionOnScroll.
        binding.productDisplayList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateSelectionOnScroll(recyclerView, newState);
            }
        });

        binding.fabs.downFab.setOnClickListener(this::onSelectorDownClick);
        binding.fabs.upFab.setOnClickListener(this::onSelectorUpClick);

        adapter.setHistoryToggleListener(this::onPollTick);
        adapter.setItemClickListener((item, contentType, buttonView, deleteView) -> {
            onItemLinkClick(buttonView != null ? buttonView : mRoot, item, contentType, buttonView, deleteView);
        });


        // The list has not been laid out yet, so its height is 0 here; onStart and onPageSelected
        // set it again.
        adapter.setMinItemHeight(binding.productDisplayList.getHeight());
        binding.productDisplayList.scrollToPosition(0);

        if (getActivity() != null) {
            viewModel = (new ViewModelProvider(getActivity())).get(MainViewModel.class);
            // Observed with the view lifecycle as owner, so updates stop when this view is
            // destroyed.
            viewModel.getTransactionLiveData().observe(getViewLifecycleOwner(), response -> onProductsLoaded((Response2) response));
        }
        return mRoot;
    }

    /**
     * Called when the fragment is no longer in use. This is called
     * after {Fragment#onStop()} and before
     * {Fragment#onDetach()}.
     */
    @Override
    public void onDestroy() {
        isResumed = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the click listener and detaches the adapter before the view goes away. The adapter
        // stays in its field and is replaced in the next onCreateView.
        if (adapter != null) {
            adapter.setItemClickListener(null);
        }
        if (binding.productDisplayList != null) {
            binding.productDisplayList.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Called when the Fragment is no longer resumed. This is generally
     * tied to {Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // When the user is not logged in, a delayed offline ping is scheduled on each resume.
        if (!MilaFen.getInstance().isLoggedIn()) {
            scheduleRefresh();
        }
    }

    /**
     * Called when the Fragment is visible to the user. This is generally
     * tied to {Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Re-attaches the activity to the screen manager, then resets the list to the top with the
        // first item selected.
        stampHelper.attachActivity(getActivity());
        if (adapter != null && binding.productDisplayList != null) {
            adapter.setMinItemHeight(binding.productDisplayList.getHeight());
            binding.productDisplayList.scrollToPosition(0);
            adapter.setSelectedActive(0);
        }
        isResumed = true;
    }

    /**
     * Called when the Fragment is no longer started. This is generally
     * tied to {Activity#onStop() Activity.onStop} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after {Fragment#onDestroy()}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // dismissAllowingStateLoss lets the dialog close even after state has been saved; any
            // failure is only logged.
            if (dialogHolder != null) {
                dialogHolder.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception when dismissing barcode dialog");
        }
    }

    /**
     * Called immediately after {Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     *
     * @param view The View returned by {Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isResumed = true;
    }

    /**
     * Called when all saved state has been restored into the view hierarchy
     * of the fragment.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * A vertical, non-reversed LinearLayoutManager whose onLayoutChildren logs and swallows
     * IndexOutOfBoundsException, leaving that layout pass unfinished rather than throwing.
     */
    public static class IgnoreErrorsLinearLayoutManager extends LinearLayoutManager {
        /**
         * Creates a vertical LinearLayoutManager
         *
         * @param context Current context, will be used to access resources.
         */
        IgnoreErrorsLinearLayoutManager(Context context) {
            super(context, LinearLayout.VERTICAL,false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "IndexOutOfBoundsException in RecyclerView");
            }
        }
    }

    @Override
    public void attachListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void bindTransaction(ProductCatalog productCatalog) {
        // Takes the same path as live-data updates through setProducts, which ignores the call
        // when no view exists.
        setProducts(productCatalog);

    }
}
