/*
 * Shows a bought product's display rows, given as a JSON array, as RecyclerView rows.
 * getItemViewType turns each row's "type" string into a layout resource id. onCreateViewHolder
 * inflates that id directly, and the holder's bind casts the inflated root to the matching layout
 * class through a second type code. setData must supply the rows before anything is shown. It also
 * records the positions of rows that carry a "timer" or "show" object, and a main-thread task
 * refreshes those positions every second until the adapter is detached; that position list is
 * shared with the task under a lock.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import app.barcode3.BarcodeCache;
import app.barcode3.MerchantLogoCache;
import app.model.BoughtProduct;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayBarcodeLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayBasicShopItemLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayHistoryLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayIconSetLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayLineLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayPriceLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayWalttiBarcodeLayout;
import net.milafen.paikkuri.R;
import pin.PinScreen;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopItemAdapter extends RecyclerView.Adapter {

    public interface ItemClickListener {
        void onItemClick(JSONObject itemJson, int position, View view, View senderView);
    }

    /**
     * Keeps the row JSON it last bound and its position so that clicks can report them; binding
     * the same JSONObject instance again skips the type-specific setup.
     */
    public class ShopItemViewHolder extends RecyclerView.ViewHolder {
        public ShopItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onRowClick);
        }

        public JSONObject rowJson;
        /**
         * Stays -1 until the first bind; it is set even when the row is null.
         */
        int position = -1;

        /**
         * Whole-row clicks pass null as the sender view, which tells them apart from icon clicks;
         * those pass the icon's ImageView.
         */
        private void onRowClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(rowJson, position, this.itemView, null);
            }
        }

        private void onLeftIconClick(ImageView view, View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(rowJson, position, this.itemView, view);
            }
        }

        private void onRightIconClick(ImageView view, View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(rowJson, position, this.itemView, view);
            }
        }

        /**
         * Produces a code used only by bind, separate from the view type. Unknown types give 0,
         * which binds nothing type-specific; for example "line" gives 0x0a (10) and reaches case
         * 10, while "placeholder" gives 0.
         */
        private int typeIndex(String type) {
            if (type.equals("text"))
                return 0x01;
            if (type.equals("image"))
                return 0x02;
            if (type.equals("barcode"))
                return 0x03;
            if (type.equals("history"))
                return 0x05;
            if (type.equals("basic-main"))
                return 0x07;
            if (type.equals("price"))
                return 0x08;
            if (type.equals("iconset"))
                return 0x09;
            if (type.equals("line"))
                return 0x0a;

            return 0x0;
        }

        public void bind(final JSONObject row, int position) {
            this.position = position;

            if(row == null) {
                new StringBuilder().append("Displayrow is null for index").append(position);
                return;
            }

            String type = row.optString("type");
            int index = typeIndex(type);
            // The cast requires every inflated root to be a PinScreen; a ClassCastException here
            // is caught in bindRow.
            PinScreen piv = (PinScreen)this.itemView;

            // Runs on every bind, even when the identity check below skips the setup.
            piv.setDisplayField(row);

            // Compares by reference, so only a different JSONObject instance triggers setup;
            // bindRow sets rowJson to null after a failure so the setup runs again next time.
            if(rowJson != row) {
                rowJson = row;
                switch(index)
                {
                    // Each case casts itemView to the class of the layout that getItemViewType
                    // chose for the same type, so both mappings must change together or the cast
                    // fails.
                    case 2:
                        ((DisplayImageLayout)this.itemView).bindItem(row, callbacks, callbackListener);
                        break;
                    case 8:
                        ((DisplayPriceLayout)this.itemView).bindPrices(row, shopJson);
                        break;
                    case 7:
                        ((DisplayBasicShopItemLayout)this.itemView).bindItem(row, shopJson, callbacks, callbackListener);
                        break;
                    case 6:
                    case 1:
                        DisplayTextLayout dp = (DisplayTextLayout)this.itemView;
                        dp.bindItem(row, shopState, callbacks, callbackListener, position, barcodeSource);
                        ImageView leftIcon = dp.getLeftIconImageView();
                        ImageView rightIcon = dp.getRightIconImageView();

                        // Listeners are reassigned on each setup so icon clicks report this
                        // holder's current row.
                        leftIcon.setOnClickListener(v -> onLeftIconClick(leftIcon, v));
                        rightIcon.setOnClickListener(v -> onRightIconClick(rightIcon, v));
                        break;
                    case 3:
                        // The Waltti layout gets its icons first, and then the unconditional cast
                        // requires both barcode layouts to be DisplayBarcodeLayout.
                        if(this.itemView instanceof DisplayWalttiBarcodeLayout)
                            ((DisplayWalttiBarcodeLayout)this.itemView).setIcons(row, callbacks, callbackListener);
                        ((DisplayBarcodeLayout)this.itemView).setBarcode(barcodeSource, row, shopState, position);
                        break;
                    case 9:
                        ((DisplayIconSetLayout)this.itemView).bindValues(row, callbacks, callbackListener);
                        break;
                    case 10:
                        ((DisplayLineLayout)this.itemView).setDisplayField(row);
                        break;
                    case 0:
                        break;
                    case 5:
                        ((DisplayHistoryLayout)this.itemView).bindHistory(row, shopJson, shopState);
                        break;
                }
            }
            // After binding, a view without a pin has its pins cleared; otherwise submit is
            // called.
            if(!piv.hasPin())
                piv.clearPins();
            else
                piv.submit();
        }
    }

    /**
     * Falls back to shopState's JSON when setData receives null.
     */
    private JSONObject shopJson = null;
    private JSONArray displayRows = null;
    private MerchantLogoCache callbacks = null;
    private MerchantLogoCache.MerchantLogoCallback callbackListener = null;
    private ShopItemAdapter.ItemClickListener itemClickListener;
    private BarcodeCache barcodeSource = null;
    /**
     * Bound to the main looper, so refreshTask and its notifyItemChanged calls run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BoughtProduct shopState = null;
    /**
     * True while refreshTask is scheduled; setData uses it to start or stop the timer only when
     * the state changes.
     */
    private boolean timerActive = false;
    /**
     * Replaced as a whole under lock by setData and iterated by refreshTask.
     */
    private ArrayList timedPositions = new ArrayList();
    private final Object lock = new Object();


    @Override
    public int getItemCount() {
        if(displayRows != null)
            return displayRows.length();
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns a layout resource id that onCreateViewHolder inflates directly. For example, a
        // "barcode" row whose operator id is "waltti" gets display_waltti_barcode, and any other
        // "barcode" row gets display_barcode.
        JSONObject rowJson = displayRows.optJSONObject(position);

        if(rowJson == null)
            return R.layout.display_none;

        String type = rowJson.optString("type", "");

        if(type.equals("text"))
            return R.layout.display_text;
        if(type.equals("image"))
            return R.layout.display_image;
        if(type.equals("history"))
            return R.layout.display_history;
        if(type.equals("barcode"))
        {
            if(shopState.getOperatorId() != null && shopState.getOperatorId().equals("waltti"))
                return R.layout.display_waltti_barcode;

            return R.layout.display_barcode;
        }

        if(type.equals("basic-main"))
            return R.layout.display_shopitem;
        if(type.equals("price"))
            return R.layout.display_price;
        if(type.equals("iconset"))
            return R.layout.display_iconset;
        if(type.equals("line"))
            return R.layout.display_line;
        if(type.equals("placeholder"))
            return R.layout.display_placeholder;

        return R.layout.display_none;
    }

    public void bindRow(@NonNull ShopItemViewHolder holder, int position) {
        // A position with no JSON object leaves the holder as it is.
        JSONObject item = displayRows.optJSONObject(position);

        if(item != null) {
            try {
                holder.bind(item, position);
            }
            catch(Exception e) {
                // The failure is logged and the holder's row is forgotten, so a later bind of the
                // same row redoes the setup; bind(null) only records the position.
                Log.e("ShopItemAdapter", "Exception onBindViewHolder item setup!", e);
                holder.rowJson = null;
                holder.bind(null, position);
            }
        }
    }

    @NonNull
    @Override
    public ShopItemAdapter.ShopItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // viewType is already a layout id; attachToRoot is false because RecyclerView attaches the
        // view itself.
        View rootView = inflater.inflate(viewType, parent, false);
        // Full width and wrapped height replace whatever root params the layout declared.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        rootView.setLayoutParams(lp);
        return new ShopItemViewHolder(rootView);
    }

    /**
     * Only delegates to the base implementation; onViewRecycled routes through here.
     */
    public void recycleRow(@NonNull ShopItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setBarcodeSource(BarcodeCache cache) {
        this.barcodeSource = cache;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        bindRow((ShopItemViewHolder)holder, position);
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing timerActive lets a later setData start the refresh again, and the caches are
        // dropped.
        stopTimers();
        timerActive = false;
        this.barcodeSource = null;
        this.callbacks = null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleRow((ShopItemViewHolder) holder);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ShopItemAdapter() {
        super();

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(BoughtProduct shopState, JSONObject json, JSONArray displayJson) {
        this.shopJson = json;
        this.shopState = shopState;
        this.displayRows = displayJson;

        if(json == null) {
            this.shopJson = shopState.getJsonObject();
        }

        ArrayList newTimedPositions = new ArrayList();
        boolean newTimerActive = false;

        if(displayRows != null) {
            for (int i = 0; i < displayRows.length(); ++i) {
                JSONObject displayRow = displayRows.optJSONObject(i);

                if(displayRow != null && (displayRow.optJSONObject("timer") != null || displayRow.optJSONObject("show") != null)) {
                    newTimedPositions.add(i);
                    newTimerActive = true;
                }
            }
        }

        // Starting only when the state goes from false to true keeps refreshTask from being posted
        // twice, which would double the refresh rate.
        if(!timerActive && newTimerActive)
            startTimers();
        else if (timerActive && !newTimerActive)
            stopTimers();

        timerActive = newTimerActive;

        // The list is swapped under the same lock that refreshTask iterates under.
        synchronized(lock) {
            timedPositions = newTimedPositions;
        }

        // Refreshes everything, because the new rows may differ in number and type.
        notifyDataSetChanged();
    }

    public void setCallbackListener(MerchantLogoCache.MerchantLogoCallback callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setCallbacks(MerchantLogoCache callbacks) {
        this.callbacks = callbacks;
    }

    // Refreshes rows that have a timer or show condition once per second
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    Iterator it = timedPositions.iterator();

                    while (it.hasNext()) {
                        int position = (int)it.next();

                        notifyItemChanged(position);
                    }
                }
            }
            finally {
                // Posting again in finally keeps the loop running even if a notify throws; only
                // stopTimers ends it.
                handler.postDelayed(refreshTask, 1000);
            }
        }
    };

    /**
     * The first refresh comes one second later; each call queues another copy of the task.
     */
    public void startTimers() {
        handler.postDelayed(refreshTask, 1000);
    }
    /**
     * Removes all pending posts of refreshTask from the handler.
     */
    public void stopTimers() {
        handler.removeCallbacks(refreshTask);
    }
}
