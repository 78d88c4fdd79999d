/*
 * Shows a list of Product rows in one of two layouts: plain rows, and rows whose flags include a
 * "quickperiod_" entry. Plain rows show name, price, VAT and an identification notice, and a tap
 * passes the row to the listener. Quick-period rows let the user pick a period through chips, step
 * buttons or a typed number. Each choice shows a loading state and fetches a priced product
 * through MilaFen.getInstance().fetchProductById, using an id built by PeriodRange. A successful
 * reply replaces the row's product in the shared items list and stores the period in
 * selectedPeriods, which later binds read to restore the chip, text and buttons.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.barcode3.CurrencySymbolProvider;
import app.databinding.TravelcardFlexProductItemBinding;
import app.databinding.TravelcardProductBinding;
import app.model.ItemList;
import app.model.Product;
import app.model.Response2;
import app.MilaFen;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.activities.TravelcardTopUpActivity;
import net.milafen.paikkuri.R;

import app.period.PeriodRange;

public class TravelcardTopUpAdapter extends RecyclerView.Adapter {
    /**
     * Kept as the same list object that was passed in, not a copy; onPeriodResponse writes priced
     * products into it with set, so the caller's list changes too.
     */
    private final List items;
    private final OnPeriodSelectedListener listener;


    public TravelcardTopUpAdapter(List items, OnPeriodSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }


    /**
     * The plain-row constructor fills only title, identification, price, VAT and card, and the
     * flex constructor fills everything else except identification. The rest stay null, so each
     * bind method must run only on holders built for its view type.
     */
    static class TopUpViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView priceText;
        ConstraintLayout card;
        TextView identificationText;
        TextView vatText;
        LinearLayout optionsContainer;
        EditText amountInput;
        Button increaseButton;
        Button decreaseButton;
        TextView loadingPanel;
        ProgressBar progressBar;
        TextView rangeHint;
        /**
         * The watcher attached by the last bind, kept so the next bind can detach it before it
         * sets the text for a different item.
         */
        TextWatcher amountWatcher;

        TopUpViewHolder(TravelcardProductBinding binding) {
            super(binding.getRoot());
            title = binding.travelcardProductName;
            identificationText = binding.travelcardProductIdentificationRequired;
            priceText = binding.travelcardProductPrice;
            vatText = binding.travelcardProductVat;
            card = binding.buyImageLayout;
        }

        TopUpViewHolder(TravelcardFlexProductItemBinding binding) {
            super(binding.getRoot());
            title = binding.travelcardProductName;
            priceText = binding.travelcardProductPrice;
            vatText = binding.travelcardProductVat;
            card = binding.buyImageLayout;
            optionsContainer = binding.quickPeriodContainer;
            loadingPanel = binding.travelcardProductLoading;
            amountInput = binding.travelcardFlexInputDayTextfield;
            rangeHint = binding.travelcardPeriodErrorText;
            progressBar = binding.loadingIcon;
            increaseButton =  binding.travelcardFlexIncreaseSelectedDay;
            decreaseButton = binding.travelcardFlexDecreaseSelectedDay;
        }
    }

    public interface OnPeriodSelectedListener {
        void select(int position, Product product);
    }

    /**
     * Maps a product id to the last period whose price request succeeded, keyed by the id of the
     * priced product that replaced the row.
     */
    private Map<String, String> selectedPeriods = new HashMap<>();

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // 1: product with quick period options, 0: plain product
    @Override
    public int getItemViewType(int position) {
        Product item = (Product) items.get(position);

        // Returns 1 as soon as any flag starts with "quickperiod_"; null or empty flags give 0.
        return hasQuickPeriods(item) ? 1 : 0;
    }

    // TODO: THERE IS A COMPLETE RENDER ON WHOLE LIST ON ONE SINGLE NOTIFY.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TopUpViewHolder) holder, position);
    }

    @NonNull
    @Override
    public TopUpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 1) {
            TravelcardFlexProductItemBinding binding = TravelcardFlexProductItemBinding.inflate(inflater, parent, false);
            return new TopUpViewHolder(binding);
        }

        TravelcardProductBinding binding = TravelcardProductBinding.inflate(inflater, parent, false);
        return new TopUpViewHolder(binding);
    }

    public void bindItem(TopUpViewHolder holder, int position) {
        Product item = (Product) items.get(position);
        int viewType = holder.getItemViewType();
        // View types other than 0 and 1 leave the holder unbound.
        if (viewType != 0) {
            if (viewType == 1) {
                bindQuickPeriod(holder, item);
            }
        } else {
            bindTopUp(holder, item);
        }
    }

    private boolean hasQuickPeriods(Product item) {
        List<String> flags = item.getFlags();
        if (flags != null) {
            for (String flag : flags) {
                if (flag.startsWith("quickperiod_")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void bindTopUp(TopUpViewHolder holder, Product item) {
        holder.title.setText(item.getName());
        String priceString = formatPrice(item);
        holder.priceText.setText(priceString);

        // Any non-empty reason is replaced by the fixed identification string and shown; a null or
        // empty reason hides the view.
        holder.identificationText.setText(item.getBuyableReason());
        if(item.getBuyableReason() != null && !item.getBuyableReason().isEmpty()) {
            holder.identificationText.setText(R.string.requires_identification_text);
            holder.identificationText.setVisibility(View.VISIBLE);
        }else {
            holder.identificationText.setVisibility(View.GONE);
        }

        // The vat_string resource must contain "{vat}", which is replaced by the VAT percent and
        // then wrapped in parentheses, e.g. 24 gives "(... 24 ...)".
        String vatString = String.format("(%s)", holder.vatText.getContext().getString(R.string.vat_string).replace("{vat}", String.valueOf(item.getVatPercent())));
        holder.vatText.setText(vatString);

        holder.card.setOnClickListener(v -> onTopUpClick(holder, item, v));
    }

    private void onTopUpClick(TopUpViewHolder holder, Product item, View v) {
        if (listener != null) {
            // The position is read at tap time, not at bind time, and can be
            // RecyclerView.NO_POSITION while the holder is detached or a layout update is pending.
            int position = holder.getBindingAdapterPosition();
            listener.select(position, item);
        }
    }

    private void bindQuickPeriod(TopUpViewHolder holder, Product item) {
        holder.title.setText(item.getName());

        String productPrice = formatPrice(item);

        holder.priceText.setText(productPrice);

        // Recycled holders keep the chips from their previous item, so they are dropped before new
        // ones are added.
        holder.optionsContainer.removeAllViews();

        String vatString = String.format("(%s)", holder.vatText.getContext().getString(R.string.vat_string).replace("{vat}", String.valueOf(item.getVatPercent())));
        holder.vatText.setText(vatString);

        PeriodRange range = new PeriodRange(item.getFlags());

        // Resets any loading state left from a request made while the holder showed another row.
        hideLoading(holder);
        holder.amountInput.setText("");
        List<String> quickPeriods = range.getQuickPeriods();
        String min = range.getMin();
        String max = range.getMax();

        // The period_min_max resource has {min} and {max} placeholders that are filled from the
        // range.
        String rangeHintString = String.format("%s", holder.vatText.getContext().getString(R.string.period_min_max)
                .replace("{min}", min)
                .replace("{max}", max));
        holder.rangeHint.setText(rangeHintString);

        holder.card.setOnClickListener(v -> onCardClick(holder, item, v));

        String selectedPeriod = selectedPeriods.get(item.getId());
        // The old watcher holds the range of whatever this holder showed before, so it is detached
        // before the text is replaced to keep that range from judging the new value.
        if (holder.amountWatcher != null) {
            holder.amountInput.removeTextChangedListener(holder.amountWatcher);
        }
        holder.amountInput.setText(selectedPeriod);
        if (selectedPeriod != null) {
            updateButtons(holder, range, selectedPeriod);
        } else {
            // With no stored period both buttons stay enabled, but stepUp and stepDown do nothing
            // until a period has been stored for this item.
            holder.increaseButton.setEnabled(true);
            holder.decreaseButton.setEnabled(true);
        }

        if (quickPeriods != null && !quickPeriods.isEmpty()) {
            for (String period : quickPeriods) {
                // A chip is drawn as selected only when its text equals the stored period exactly.
                boolean isSelected = period.equals(selectedPeriod);
                TextView chip = createChip(holder.itemView.getContext(), period, isSelected);
                holder.optionsContainer.addView(chip);

                chip.setOnClickListener(v -> onQuickPeriodClick(holder, range, item, period, v));
            }
        }

        holder.increaseButton.setOnClickListener(v -> onIncreaseClick(holder, item, range, v));
        holder.decreaseButton.setOnClickListener(v -> onDecreaseClick(holder, item, range, v));

        holder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text that fails isInRange shows the range hint and greys the card.
                // Empty text, or any in-range number, goes back to idle. With min "1" and max
                // "30", "45" and "abc" show the hint, while "" and "12" do not.
                String value = s.toString().trim();

                if (!isInRange(value, range.getMin(), range.getMax())
                        && !TextUtils.isEmpty(value)) {

                    showRangeHint(holder);

                } else {
                    showIdle(holder);
                }
            }
        };
        // Attached only after the stored period has been written into the field, so restoring the
        // text does not trigger the check.
        holder.amountInput.addTextChangedListener(holder.amountWatcher);

        holder.amountInput.setOnEditorActionListener((v, actionId, event) ->
                onEditorAction(holder, range, item, v, actionId, event)
        );
    }

    /**
     * Inclusive on both ends. If value, min or max is null, empty or not an integer, parseInt
     * throws and the method returns false.
     */
    private boolean isInRange(String value, String min, String max) {
        try {
            int number = Integer.parseInt(value);
            int minVal = Integer.parseInt(min);
            int maxVal = Integer.parseInt(max);

            return number >= minVal && number <= maxVal;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String formatPrice(Product item) {
        double price = item.getAmount();
        String currency = item.getCurrency();

        // The pattern always keeps at least one integer digit and exactly two decimals: 5 becomes
        // "5.00" and 12.5 becomes "12.50". DecimalFormat uses the default locale's decimal
        // separator and half-even rounding.
        String pattern = "#0.00";

        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        String productPrice = decimalFormat.format(price);

        // The symbol is added after a space only for a non-empty currency code, so a null currency
        // gives the bare number.
        if (currency != null && !currency.isEmpty()) {
            CurrencySymbolProvider symbolProvider = new CurrencySymbolProvider();
            String symbol = symbolProvider.getCurrencySymbol(currency);
            productPrice = productPrice + " " + symbol;
        }
        return productPrice;
    }


    private void onCardClick(
            TopUpViewHolder holder,
            Product item,
            View v
    ) {
        if (listener != null) {
            int position = holder.getBindingAdapterPosition();
            listener.select(position, item);
        }
    }

    private void onQuickPeriodClick(
            TopUpViewHolder holder,
            PeriodRange range,
            Product item,
            String period,
            View v
    ) {
        selectPeriod(holder, range, item, period);
    }

    private void onIncreaseClick(
            TopUpViewHolder holder,
            Product item,
            PeriodRange range,
            View v
    ) {
        stepUp(holder, item, range);
    }

    private void onDecreaseClick(
            TopUpViewHolder holder,
            Product item,
            PeriodRange range,
            View v
    ) {
        stepDown(holder, item, range);
    }

    private boolean onEditorAction(
            TopUpViewHolder holder,
            PeriodRange range,
            Product item,
            TextView v,
            int actionId,
            KeyEvent event
    ) {
        // Only the Done action is consumed; returning false for other actions leaves them to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            commitInput(holder, range, item);
            return true;
        }
        return false;
    }

    private void commitInput(TopUpViewHolder holder, PeriodRange range, Product item) {
        String value = holder.amountInput.getText().toString().trim();

        // An out-of-range or non-numeric entry sends no request. The field is cleared, which runs
        // the watcher on empty text, and the keyboard is hidden.
        if (!isInRange(value, range.getMin(), range.getMax())) {
            hideLoading(holder);
            showIdle(holder);
            holder.amountInput.setText("");
            hideKeyboard(holder.amountInput);
            return;
        }

        requestPeriod(holder, range, item, value);
        hideKeyboard(holder.amountInput);
        holder.amountInput.clearFocus();
    }

    private void stepUp(TopUpViewHolder holder, Product item, PeriodRange range) {
        // Steps from the stored period, not from the field's text, so a typed value that was never
        // committed is ignored.
        String current = selectedPeriods.get(item.getId());
        if (current != null) {
            int cur = Integer.parseInt(current);
            int max = Integer.parseInt(range.getMax());

            // At the upper bound nothing is requested. For example, with stored "5" and max "30"
            // the request is for "6".
            if (cur < max) {
                cur++;
                requestPeriod(holder, range, item, String.valueOf(cur));
            }
        }
    }

    private void stepDown(TopUpViewHolder holder, Product item, PeriodRange range) {
        String current = selectedPeriods.get(item.getId());
        if (current != null) {
            int cur = Integer.parseInt(current);
            int min = Integer.parseInt(range.getMin());

            if (cur > min) {
                // The result never drops below 1: with stored "3" and min "1" the request is for
                // "2", and with min "0" a stored "1" requests "1" again.
                cur = Math.max(1, cur - 1);
                requestPeriod(holder, range, item, String.valueOf(cur));
            }

        }
    }

    private void selectPeriod(TopUpViewHolder holder, PeriodRange range, Product item, String period) {
        requestPeriod(holder, range, item, period);
    }

    /**
     * Shows loading, then asks for the product whose id PeriodRange builds from the item id and
     * period. The response updates the holder captured here only while that holder still shows
     * this item.
     */
    private void requestPeriod(TopUpViewHolder holder, PeriodRange range, Product item, String period) {

        showLoading(holder);

        String productId = range.buildPeriod(item.getId(), period);

        // onPeriodResponse receives the holder, item, period and range as they were when the
        // request was made.
        MilaFen.getInstance().fetchProductById(
                productId,
                response -> onPeriodResponse(holder, item, period, range, response)
        );
    }


    private boolean onPeriodResponse(TopUpViewHolder holder, Product item, String period, PeriodRange range, Response2 response) {
        int holderPos = holder.getBindingAdapterPosition();
        // The bounds check lets items.get run safely, and the equals check confirms that the
        // recycled holder still shows the requested product before its views are changed.
        boolean sameRow = holderPos != RecyclerView.NO_POSITION && holderPos < items.size()
                && item.equals(items.get(holderPos));
        if (sameRow) {
            hideLoading(holder);
        }

        // Status code 1 is treated as success; only the first product in the returned list is
        // used, and an empty or null list changes nothing.
        if (response.getStatusCode() == 1) {
            ItemList list = (ItemList) response.getDataAs(ItemList.class);
            if (list != null && !list.isEmpty()) {
                Product pricedOption = (Product) list.get(0);

                // indexOf finds the row by equals on the product captured at request time. If that
                // row has already been replaced, -1 skips the update.
                int position = items.indexOf(item);
                if (position != -1) {
                    items.set(position, pricedOption);
                    notifyItemChanged(position);
                    // The period is stored under the priced product's id, which is the id the
                    // replaced row reports on its next bind.
                    storeSelection(pricedOption, period);

                    if (sameRow) {
                        updateButtons(holder, range, period);
                    }

                }
            }
        } else {
            // Requires the holder's context to be a TravelcardTopUpActivity; any other context
            // makes this cast throw.
            TravelcardTopUpActivity activity = (TravelcardTopUpActivity) holder.itemView.getContext();
            activity.showError(response);
        }
        return true;
    }

    /**
     * notifyDataSetChanged rebinds every row, and each quick-period bind reads selectedPeriods to
     * rebuild its chips and buttons.
     */
    public void storeSelection(Product item, String period) {
        selectedPeriods.put(item.getId(), period);
        notifyDataSetChanged();
    }

    /**
     * All three values must parse as integers. For example, with min "1" and max "30", a current
     * "30" disables increase and leaves decrease enabled.
     */
    private void updateButtons(TopUpViewHolder holder, PeriodRange range, String current) {
        int cur = Integer.parseInt(current);
        int min = Integer.parseInt(range.getMin());
        int max = Integer.parseInt(range.getMax());

        holder.increaseButton.setEnabled(cur < max);
        holder.decreaseButton.setEnabled(cur > min);
    }

    /**
     * Restores the state that showRangeHint changes; the loading panel and progress bar are left
     * as they are.
     */
    private void showIdle(TopUpViewHolder holder) {
        holder.rangeHint.setVisibility(View.GONE);
        holder.card.setClickable(true);
        holder.priceText.setVisibility(View.VISIBLE);
        holder.vatText.setVisibility(View.VISIBLE);
        holder.card.setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.primaryColor));
    }

    private void showRangeHint(TopUpViewHolder holder) {
        holder.rangeHint.setVisibility(View.VISIBLE);
        // The card is not clickable while the hint shows, so an out-of-range entry cannot reach
        // the listener.
        holder.card.setClickable(false);
        holder.priceText.setVisibility(View.GONE);
        holder.vatText.setVisibility(View.GONE);

        holder.card.setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.gray));

    }

    private void showLoading(TopUpViewHolder holder) {
        holder.loadingPanel.setVisibility(View.VISIBLE);
        holder.vatText.setVisibility(View.GONE);
        holder.priceText.setVisibility(View.GONE);
        // Also blocks card taps until hideLoading runs, so the listener cannot get the row while
        // its price is being fetched.
        holder.card.setClickable(false);
        holder.card.setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.gray));


        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setIndeterminate(true);
    }

    private void hideLoading(TopUpViewHolder holder) {
        holder.loadingPanel.setVisibility(View.GONE);
        holder.vatText.setVisibility(View.VISIBLE);
        holder.priceText.setVisibility(View.VISIBLE);
        holder.card.setClickable(true);
        holder.card.setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.primaryColor));
        holder.progressBar.setVisibility(View.GONE);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm =
                (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's own window token, so it works only while the view is attached to a
        // window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private TextView createChip(Context context, String period, boolean isSelected) {
        TextView view = new TextView(context);
        view.setText(period);

        view.setClickable(true);
        // Padding is in raw pixels, not dp, so its visual size depends on screen density.
        view.setPadding(32, 12, 32, 12);


        // Unselected chips get no background of their own; only the selected one gets a rounded
        // rectangle with a grey stroke sized from dimension resources.
        if (isSelected) {
            int radius = context.getResources().getDimensionPixelSize(R.dimen.quickperiod_selected_item_corner_radius);
            int stroke = context.getResources().getDimensionPixelSize(R.dimen.quickperiod_selected_item_corner_stroke);

            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(radius);
            bg.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.travelcard_quickperiod_background_selected));
            bg.setStroke(stroke, androidx.core.content.ContextCompat.getColor(context, R.color.gray));
            view.setBackground(bg);
        }

        return view;
    }
}
