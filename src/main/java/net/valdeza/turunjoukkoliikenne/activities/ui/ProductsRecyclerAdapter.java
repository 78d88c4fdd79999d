/*
 * Feeds a vertical RecyclerView of bought products: currently usable ones come first, then a
 * history header, then expired ones, then a history toggle and a footer. setProducts rebuilds that
 * list and its counts, chooses each row's view type from the product's display JSON, and prunes
 * the barcode cache on a background thread. onCreateViewHolder inflates one layout per type and
 * onBindViewHolder styles it, with history rows shown only while showHistory is set. Each product
 * row hosts a nested ShopItemAdapter list fed by a barcode cache and a logo cache. Both are
 * created lazily, shared by all rows, and redraw the whole adapter when an image loads.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.Collections;

import app.barcode3.BarcodeCache;
import app.barcode3.MerchantLogoCache;
import app.model.BoughtProduct;
import app.crypto.Clock;
import milafen.QrCodeView;

import net.valdeza.turunjoukkoliikenne.utils.SnappingLinearLayoutManager;
import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View types used below: 0 and 1 are plain inactive and active rows, 2 the history toggle, 3 the
 * history header, 4 the footer, and 5, 6 and 7 rows whose display JSON carries a background entry.
 */
public class ProductsRecyclerAdapter extends RecyclerView.Adapter {

    ProductsRecyclerAdapter() {
    }

    private ProductActionListener itemClickListener = null;
    private HistoryToggleListener historyToggleListener = null;

    private BarcodeCache displayHelper = null;
    private MerchantLogoCache logoDownloader = null;

    private final RecyclerView.RecycledViewPool recycledViewPool = null;

    /**
     * Display order is active items, the type 3 header, expired items, the type 2 toggle, then the
     * type 4 footer; only setProducts rebuilds it.
     */
    private final ArrayList<ProductItem> items = new ArrayList<>();
    /**
     * Products that received a row, in the sorted order; products whose chosen text was empty are
     * left out.
     */
    private final ArrayList<BoughtProduct> allProducts = new ArrayList<>();
    /**
     * Zero means no minimum row height; setMinItemHeight only ever raises it from here.
     */
    private double minItemHeight = 0.0;
    /**
     * A position in items, or -1 for no selection; setProducts leaves it unchanged when it
     * rebuilds the list.
     */
    private int selectedIndex = -1;
    private static final String TAG = "ProductsRecyclerAdapter";
    private boolean showHistory = false;
    /**
     * Row counts from the last setProducts, excluding the header, toggle and footer.
     */
    private int activeCount = 0;
    private int inactiveCount = 0;

    /**
     * One list row; product is null for the header, toggle and footer rows.
     */
    public static class ProductItem {
        private final int type;
        /**
         * Set once when the row is built, for products active at that moment and for the toggle
         * row, and read by the findNext/PreviousActive navigation; unlike isActive it does not
         * change as time passes.
         */
        private boolean markedActive = false;
        private final BoughtProduct product;

        ProductItem(int type, BoughtProduct product) {
            this.type = type;
            this.product = product;
        }

        BoughtProduct getProduct() {
            return product;
        }

        int getType() {
            return type;
        }

        boolean isMarked() {
            return markedActive;
        }

        /**
         * Re-evaluated against the clock on every call, so an item built as active may report
         * false later; rows without a product are never active.
         */
        public boolean isActive() {
            if (product != null) {
                long currentTime = Clock.getInstance().currentTime();
                return product.isUsableAt(currentTime);
            }
            return false;
        }

        private void mark() {
            markedActive = true;
        }
    }

    public interface ProductActionListener {
        void onProductAction(ProductItem item, JSONObject object, View view, View va);
    }

    /**
     * Interface for toggle history click handling
     */
    public interface HistoryToggleListener {
        void onHistoryToggle();
    }

    /**
     * Ignores which view and bitmap finished and rebinds every row.
     */
    private void onBarcodeLoaded(QrCodeView view, Bitmap bitmap) {
        notifyDataSetChanged();
    }

    /**
     * Compare products' active status
     *
     * @param now Current time as timestamp
     * @param a Product to compare
     * @param b Product to compare
     * @return Result of the comparison, 1 = greater than, -1 = smaller than, 0 = equal
     */
    private static int compareUsability(long now, BoughtProduct a, BoughtProduct b) {
        // Usable products sort before unusable ones; two with the same state compare equal, so
        // Collections.sort, being stable, keeps their input order. Example: [expired A, usable B,
        // usable C] sorts to [B, C, A].
        if (!a.isUsableAt(now) && b.isUsableAt(now)) {
            return 1;
        } else {
            return (a.isUsableAt(now) && !b.isUsableAt(now)) ? (-1) : 0;
        }
    }

    /**
     * One holder class serves every view type; only product rows get the nested recycler and
     * adapter.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        ShopItemAdapter productAdapter = null;
        RecyclerView productRecycler = null;


        final MerchantLogoCache.MerchantLogoCallback logoListener = new MerchantLogoCache.MerchantLogoCallback() {
            /**
             * Refresh the inner product adapter unless its list is
             * computing layout.
             */
            private void refreshAdapter() {
                // A posted refresh that still finds the nested list mid-layout is dropped.
                if (!productRecycler.isComputingLayout()) {
                    productAdapter.notifyDataSetChanged();
                }
            }
            /**
             * Notify holder of adapter, that logo is loaded and dataset
             * might be modified
             */
            @Override
            public void onLogoLoaded() {
                try {
                    // Refreshes the outer adapter directly when it is safe; otherwise it defers
                    // only the inner adapter's refresh to the next main-loop turn.
                    if (!productRecycler.isComputingLayout()) {
                        ProductsRecyclerAdapter.this.notifyDataSetChanged();
                    } else {
                        new Handler(Looper.getMainLooper()).post(this::refreshAdapter);
                    }
                } catch (Exception e) {
                    // Exceptions are logged here and never reach the logo cache.
                    Log.e(TAG, "Exception updating logo", e);
                }
            }
        };

        public ProductViewHolder(View itemView, int type) {
            super(itemView);
            // Tagging the view with its holder lets code that only has the view reach the holder.
            itemView.setTag(this);
            // Toggle (2) and header (3) rows only wire their button; productAdapter and
            // productRecycler stay null for them.
            if (type == 2) {
                itemView.findViewById(R.id.toggleHistoryButton).setOnClickListener(this::onHistoryButtonClick);
                return;
            }
            if (type == 3) {
                itemView.findViewById(R.id.toggleHistoryButton).setOnClickListener(this::onHistoryHeaderClick);
                return;
            }
            // The inner adapter is created before the recycler lookup, so layouts without one,
            // such as the footer, still get an adapter but skip the rest of the wiring.
            productAdapter = new ShopItemAdapter();
            productAdapter.setCallbackListener(logoListener);

            productRecycler = itemView.findViewById(R.id.product_recyclerview);
            if (productRecycler == null) {
                return;
            }
            if (recycledViewPool != null) {
                productRecycler.setRecycledViewPool(recycledViewPool);
            }

            ((SimpleItemAnimator) productRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
            productRecycler.getItemAnimator().setChangeDuration(0);
            // After change animations are turned off, the animator is removed altogether, so the
            // frequent full refreshes from barcode and logo loads redraw rows in place.
            productRecycler.setItemAnimator(null);
            productRecycler.setAdapter(productAdapter);
            productRecycler.setLayoutManager(new SnappingLinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            // The lazy getters make every holder share one logo cache and one barcode cache; the
            // logo cache may be null if getInstance threw.
            productAdapter.setCallbacks(getLogoDownloader(itemView.getContext()));
            productAdapter.setBarcodeSource(getDisplayHelper(itemView.getContext()));
            // The empty handler makes taps on the row itself do nothing, while taps inside the
            // nested list go to onProductClick.
            itemView.setOnClickListener(ProductViewHolder::onItemClick);
            productAdapter.setItemClickListener(this::onProductClick);
        }

        private void onHistoryButtonClick(View view) {
            if (historyToggleListener != null) {
                historyToggleListener.onHistoryToggle();
            }
        }

        private void onHistoryHeaderClick(View view) {
            if (historyToggleListener != null) {
                historyToggleListener.onHistoryToggle();
            }
        }

        /**
         * The nested list's index is ignored; the outer listener receives this holder's most
         * recently bound item.
         */
        private void onProductClick(JSONObject jsonObject, int index, View view, View vu) {
            if (itemClickListener != null) {
                itemClickListener.onProductAction(this.item, jsonObject, view, vu);
            }
        }

        // Consumes clicks on the item itself
        private static void onItemClick(View view) {

        }

        /**
         * Null hides the row. Otherwise the item is stored and its product's text is chosen by the
         * same active test setProducts uses, evaluated at the current time.
         */
        public void bind(ProductItem newItem) {
            if (newItem == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            this.item = newItem;
            BoughtProduct boughtProduct = newItem.getProduct();
            if (boughtProduct != null) {
                JSONObject jsonObject = boughtProduct.getJsonObject();
                boolean big = false;
                JSONArray array = new JSONArray();
                long ts = Clock.getInstance().currentTime();
                String displayText = "";
                // Active means usable now and either the one operator id tested here or isValid;
                // setProducts applies the same test, so the text matches the view type it chose
                // unless the product has expired since.
                if (boughtProduct.isUsableAt(ts) && "waltti".equals(boughtProduct.getOperatorId()) || boughtProduct.isValid() && boughtProduct.isUsableAt(ts)) {
                    displayText = boughtProduct.getDisplayText(ts);
                    big = true;
                } else {
                    displayText = boughtProduct.getExtraText();
                }
                try {
                    // A parse failure is logged and leaves the empty array, so the nested list
                    // gets no display entries.
                    array = new JSONArray(displayText);
                } catch (JSONException e) {
                    Log.e(TAG, "Could not make display-json from string!");
                }
                productAdapter.setData(boughtProduct, jsonObject, array);
                // An empty text collapses the row and clears both minimum heights, so a recycled
                // view does not keep an earlier minimum.
                if (displayText.isEmpty()) {
                    itemView.setVisibility(View.GONE);
                    productRecycler.setMinimumHeight(0);
                    itemView.setMinimumHeight(0);
                } else {
                    itemView.setVisibility(View.VISIBLE);
                    // The minimum height applies only to active ("big") rows and only once a
                    // positive minimum has been set.
                    if (productRecycler != null && minItemHeight > 0.0 && big) {
                        // Example: with minItemHeight 1000 the threshold is 600, so a row measured
                        // at 400 gets a 600 minimum and one at 700 is left alone; a row not yet
                        // laid out measures 0 and always gets the minimum.
                        if (itemView.getHeight() < minItemHeight * 0.6) {
                            productRecycler.setMinimumHeight((int) (minItemHeight * 0.6));
                            itemView.setMinimumHeight((int) (minItemHeight * 0.6));
                            itemView.invalidate();
                        }
                    }
                }
            }
        }

        void setVisible(boolean value) {
            if (value) {
                show();
            } else {
                hide();
            }
        }

        /**
         * Zero-size layout params go with GONE so the row takes no space; show restores full width
         * and wrap-content height.
         */
        void hide() {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        void show() {
            itemView.setVisibility(View.VISIBLE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Last item passed to bind, read by onProductClick.
         */
        public ProductItem item;
    }


    private boolean isSelected(int position) {
        return position == selectedIndex;
    }


    /**
     * Runs on a worker thread started by setProducts; the list holds the cache ids of barcodes
     * still on display.
     */
    private void pushDisplayItems(ArrayList<String> displayItems) {
        if (displayHelper != null) {
            displayHelper.pruneCache(displayItems);
        }
    }

    /**
     * Helper function to collect barcodes from a JSON array string
     *
     * @param displayItems Collection to which the cache ids of found barcodes are added
     * @param boughtProduct BoughtProduct to collect barcodes from
     * @param displayText JSON formatted string describing the barcode view
     */
    private void collectBarcodes(@NonNull ArrayList<String> displayItems, BoughtProduct boughtProduct, @Nullable String displayText) {
        JSONArray array = new JSONArray();
        try {
            if (displayText != null && !displayText.isEmpty()) {
                array = new JSONArray(displayText);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not make display-json from string!");
        }
        // Each entry with a non-empty barcode value yields an id built from the product, the
        // entry's index and that value; entries that are not objects reach getBarcodeValue as
        // null.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            String barcodeValue = BarcodeCache.getBarcodeValue(o, boughtProduct);
            if (!barcodeValue.isEmpty()) {
                displayItems.add(BarcodeCache.buildCacheId(boughtProduct, i, barcodeValue));
            }
        }
    }

    /**
     * Created on first use with the first holder's context, then reused by every holder.
     */
    private BarcodeCache getDisplayHelper(Context ctx) {
        if (displayHelper == null) {
            displayHelper = new BarcodeCache(ctx);
            displayHelper.setHideProgressOnUpdate(true);
            displayHelper.setListener(this::onBarcodeLoaded);
        }
        return displayHelper;
    }

    /**
     * Zero or negative values are ignored, so a set minimum cannot be cleared through here.
     */
    public void setMinItemHeight(int itemHeight) {
        if (itemHeight > 0) {
            minItemHeight = itemHeight;
        }
    }

    public void setItemClickListener(ProductActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A failing getInstance is swallowed and leaves the field null, so the next call tries again.
     */
    private MerchantLogoCache getLogoDownloader(Context ctx) {
        if (logoDownloader == null) {
            Log.w(TAG, "MerchantLogoDownloader is not created, creating...");
            try {
                logoDownloader = MerchantLogoCache.getInstance(ctx);
            } catch (Exception e) {
            }
        }
        return logoDownloader;
    }

    /**
     * Synchronized with getAllProducts. Example: input [expired X with extra text, usable valid Y,
     * usable Z whose display text is empty] sorts to [Y, Z, X]; Y becomes active, Z gets no row, X
     * goes to history, giving items [Y, header, X, toggle, footer] with both counts 1.
     */
    synchronized void setProducts(ArrayList<BoughtProduct> products) {
        if (products == null) {
            return;
        }
        ArrayList<String> displayItems = new ArrayList<>();
        //Move active products first
        ArrayList<BoughtProduct> allProducts = new ArrayList<>(products);
        long timestamp = Clock.getInstance().currentTime();
        Collections.sort(allProducts, (a, b) -> compareUsability(timestamp, a, b));
        ArrayList<ProductItem> visibleActive = new ArrayList<>();
        ArrayList<ProductItem> visibleExpired = new ArrayList<>();
        ArrayList<BoughtProduct> activeProducts = new ArrayList<>();
        for (int i = 0; i < allProducts.size(); i++) {
            BoughtProduct boughtProduct = allProducts.get(i);
            boolean active = false;
            String displayText = "";
            // For this operator id usability alone decides; other products must also pass isValid.
            if ("waltti".equals(boughtProduct.getOperatorId())) {
                active = boughtProduct.isUsableAt(timestamp);
            } else if (boughtProduct.isUsableAt(timestamp) && boughtProduct.isValid()) {
                active = true;
            }
            if (active) {
                displayText = boughtProduct.getDisplayText(timestamp);
                // Only active products add barcode ids to the list later passed to pruneCache.
                collectBarcodes(displayItems, boughtProduct, displayText);
            } else {
                displayText = boughtProduct.getExtraText();
            }
            // The view type is derived from the same text that decides whether the product gets a
            // row.
            int type = resolveViewType(active, displayText);
            // Products whose chosen text is empty get no item and are not kept in
            // this.allProducts.
            if (!displayText.isEmpty()) {
                activeProducts.add(boughtProduct);
                ProductItem productItem = new ProductItem(type, boughtProduct);
                if (active) {
                    visibleActive.add(productItem);
                    productItem.mark();
                } else {
                    visibleExpired.add(productItem);
                }
            }
        }
        activeCount = visibleActive.size();
        inactiveCount = visibleExpired.size();
        StringBuilder active_label = new StringBuilder();
        active_label.append("Found ").append(activeCount).append(" active product(s) and ").append(inactiveCount).append(" inactive");
        // The header is inserted even when there are no expired products, so it always sits
        // between the active and expired rows.
        visibleExpired.add(0, new ProductItem(3, null));
        items.clear();
        items.addAll(visibleActive);
        items.addAll(visibleExpired);
        this.allProducts.clear();
        this.allProducts.addAll(activeProducts);
        ProductItem toggle = new ProductItem(2, null);
        // Marking the toggle makes it a stop for findNextActive and findPreviousActive.
        toggle.mark();
        items.add(toggle);
        ProductItem footer = new ProductItem(4, null);
        items.add(footer);

        // Pruning runs off the main thread while the list refresh is requested at once.
        new Thread(() -> pushDisplayItems(displayItems)).start();
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions, the current selection, and items not active at this moment are
     * ignored; the header, toggle and footer are never active, so they are never selected.
     */
    void setSelectedActive(int index) {
        if (index >= 0 && index < items.size() && selectedIndex != index) {
            ProductItem item = items.get(index);
            if (!item.isActive()) {
                return;
            }
            StringBuilder i = new StringBuilder();
            i.append("setSelectedActive: selected index ").append(selectedIndex).append(", set to ").append(index);

            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    void setHistoryToggleListener(HistoryToggleListener listener) {
        this.historyToggleListener = listener;
    }

    /**
     * Update showHistory flag indicating if history is visible
     *
     * @param value Boolean flag to indicate if history is shown
     */
    void setShowHistory(boolean value) {
        // Only stores the flag; the caller must trigger a rebind for rows to show or hide.
        showHistory = value;
    }

    /**
     * Get number of items in adapter
     *
     * @return Number of items in items array
     */
    @Override
    @MainThread
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem throws for a position outside the list.
        if (items != null && getItem(position) != null) {
            return getItem(position).getType();
        }
        return -1;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;

        // Types 1, 5 and 7 inflate through a context forced to the non-night UI mode, so those
        // rows use the day resources of AppTheme whatever the system setting.
        switch (viewType) {
            case 7:
                int uiMode = Configuration.UI_MODE_NIGHT_NO;
                ContextThemeWrapper cw = getDayNightContext(parent.getContext(), uiMode);
                v = inflater.cloneInContext(cw).inflate(R.layout.list_item_selected_active_product, parent, false);
                v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.selected_expired_ticket_border_background_drawable));
                break;
            case 6:
                v = inflater.inflate(R.layout.list_item_selected_active_product, parent, false);
                v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.selected_active_inactive_border_background_drawable));
                break;
            case 5:
                uiMode = Configuration.UI_MODE_NIGHT_NO;
                cw = getDayNightContext(parent.getContext(), uiMode);
                v = inflater.cloneInContext(cw).inflate(R.layout.list_item_selected_active_product, parent, false);
                v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.selected_active_border_background_drawable));
                break;
            case 4:
                v = inflater.inflate(R.layout.list_item_footer, parent, false);
                break;
            case 2:
                v = inflater.inflate(R.layout.list_item_toggle_history, parent, false);
                break;
            case 3:
                v = inflater.inflate(R.layout.list_item_history_header, parent, false);
                break;
            case 1:
                uiMode = Configuration.UI_MODE_NIGHT_NO;
                cw = getDayNightContext(parent.getContext(), uiMode);
                v = inflater.cloneInContext(cw).inflate(R.layout.list_item_selected_active_product, parent, false);
                break;
            case 0:
                v = inflater.inflate(R.layout.list_item_active_inactive_product, parent, false);
                break;
            default:
                // Unknown types, including -1, fall back to a plain platform list row.
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                break;
        }

        return new ProductViewHolder(v, viewType);
    }

    /**
     * Create an AppTheme-styled context wrapper with the given UI mode.
     *
     * @param base     Base context
     * @param uiMode   Configuration.uiMode to apply
     * @return         Themed context
     */
    @NonNull
    private ContextThemeWrapper getDayNightContext(Context base, int uiMode) {
        // Wraps the base context in AppTheme and overrides only the uiMode field of the
        // configuration.
        ContextThemeWrapper daynight = new ContextThemeWrapper(base, R.style.AppTheme);
        Configuration configuration = new Configuration();
        configuration.uiMode = uiMode;
        daynight.applyOverrideConfiguration(configuration);
        return daynight;
    }

    /**
     * Get view type for JSON data
     *
     * @param active  Boolean indicating if product is active or not
     * @param json    JSON string containing display data of the product
     * @return        Item view type as integer
     */
    private int resolveViewType(boolean active, String json) {
        // Empty text gives 1 if active, else 0. Otherwise the first entry whose type is
        // "background" decides: the one color value tested gives 5 if active or 6 if not, and any
        // other color gives 7 either way. With no background entry the result falls back to 1 or
        // 0.
        int type = -1;
        try {
            if (json == null || json.isEmpty()) {
                if (active) {
                    type = 1;
                } else {
                    type = 0;
                }
                return type;
            }
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                // A non-object entry throws, which is logged, and the type falls back to 1 or 0
                // unless a background entry was already found.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String t = jsonObject.optString("type", "");
                if (!t.isEmpty()) {
                    if (t.equals("background")) {
                        String color = jsonObject.optString("color", "");
                        if (color.equals("CADEFF")) {
                            if (active) {
                                type = 5;
                            } else {
                                type = 6;
                            }
                        } else {
                            type = 7;
                        }
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not make display-json from string!");
        }
        if (type == -1) {
            if (active) {
                type = 1;
            } else {
                type = 0;
            }
        }
        return type;
    }

    @MainThread
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        if (items == null) {
            return;
        }
        ProductItem newItem = items.get(position);
        holder.bind(newItem);
        switch (holder.getItemViewType()) {
            case 0:
                holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.inactive_background_drawable));
                holder.setVisible(showHistory);
                break;
            case 1:
                // If the item is no longer active, the background set earlier on this view is left
                // as it was.
                if (newItem.isActive()) {
                    if (isSelected(position)) {
                        holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_active_background_drawable));
                    } else {
                        holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.active_inactive_background_drawable));
                    }
                }
                break;
            case 2:
                TextView toggleText = (TextView) holder.itemView.findViewById(R.id.toggleHistoryButton);
                if (toggleText != null) {
                    if (showHistory) {
                        toggleText.setText(R.string.purchase_history_hide);
                    } else {
                        toggleText.setText(R.string.purchase_history_show);
                    }
                }
                break;
            case 3:

                holder.setVisible(showHistory);
                View historyButton = holder.itemView.findViewById(R.id.history_button);
                // The header's history button is hidden when there are no expired rows.
                if (inactiveCount == 0) {
                    historyButton.setVisibility(View.GONE);
                } else {
                    historyButton.setVisibility(View.VISIBLE);
                }
                TextView toggleHistoryText = (TextView) holder.itemView.findViewById(R.id.toggleHistoryButton);
                if (toggleHistoryText != null) {
                    if (showHistory) {
                        toggleHistoryText.setText(R.string.purchase_history_hide);
                    } else {
                        toggleHistoryText.setText(R.string.purchase_history_show);
                    }
                }
                break;
            case 5:
                if (newItem.isActive()) {
                    if (isSelected(position)) {
                        holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_active_border_background_drawable));
                    } else {
                        holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_active_inactive_border_background_drawable));
                    }
                }
                break;
            case 6:
                holder.setVisible(showHistory);
                break;
            case 7:
                holder.setVisible(showHistory || newItem.isMarked());
                if (isSelected(position)) {
                    holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_expired_ticket_border_background_drawable));
                } else {
                    holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.inactive_expired_ticket_border_background_drawable));
                }
                break;
            default:
        }
    }

    /**
     * Only forwards to the base implementation.
     */
    public void recycleItem(ProductViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Returns the first marked position at or after from, or -1 past the end. Example: for [Y
     * marked, header, X, toggle marked, footer], findNextActive(1) returns 3. A negative from
     * throws, and recursion depth grows with the distance searched.
     */
    int findNextActive(int from) {
        if (from > items.size() - 1) {
            return -1;
        } else {
            if (getItem(from).isMarked()) {
                return from;
            }
            return findNextActive(from + 1);
        }
    }

    /**
     * Mirror of findNextActive, searching toward the start and returning -1 below zero.
     */
    int findPreviousActive(int from) {
        if (from < 0) {
            return -1;
        } else {
            if (getItem(from).isMarked()) {
                return from;
            }
            return findPreviousActive(from - 1);
        }
    }

    int getActiveCount() {
        return activeCount;
    }

    int getInactiveCount() {
        return inactiveCount;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Bridges the raw adapter callback to the typed overload by casting.
        onBindViewHolder((ProductViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Casts and forwards to recycleItem.
        recycleItem((ProductViewHolder) holder);
    }

    /**
     * Get a copy of the adapter data items
     *
     * @return ArrayList of adapter data items
     */
    @NonNull
    ArrayList<ProductItem> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * Active rows occupy positions 0 to activeCount - 1, so this is -1 when none are active.
     */
    int getLastActiveIndex() {
        return activeCount - 1;
    }

    /**
     * Get all BoughtProducts in thread safe manner
     *
     * @return ArrayList of all Products
     */
    @NonNull
    synchronized ArrayList<BoughtProduct> getAllProducts() {
        // Returns the adapter's own list, which setProducts clears and refills in place, rather
        // than a copy as getItems does.
        return allProducts;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Get active item by selected index
     *
     * @return Selected active item or NULL if datalist does not contain item referenced by selected index
     */
    @Nullable
    ProductItem getSelectedItem() {
        // The range check also makes the -1 no-selection value return null.
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    /**
     * ProductItem does not override equals, so this matches by identity and returns -1 for items
     * from an earlier rebuild.
     */
    int indexOfItem(ProductItem item) {
        if (items != null) {
            return items.indexOf(item);
        }
        return 0;
    }

    /**
     * Throws for a position outside the list.
     */
    private ProductItem getItem(int index) {
        return items.get(index);
    }

    boolean isShowHistory() {
        return showHistory;
    }
}
