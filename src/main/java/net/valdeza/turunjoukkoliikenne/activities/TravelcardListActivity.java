/*
 * Shows the user's travel cards as a list with a trailing add-card row, and each card's product
 * lines in a nested list. onCreate builds the views and starts a consumer query whose filter
 * reports errors. onResume then loads the store's entries each time, and onCardsLoaded passes them
 * to CardListAdapter for a full redraw. Card rows open TravelcardDetailActivity with the card id
 * or "ADD_CARD". Their top-up button first registers the card through addExternalId and then opens
 * TravelcardTopUpActivity. The single loadingDialog field is shared by the query, the loads and
 * the top-up calls.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Response2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.crypto.Clock;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.databinding.TravelcardListBinding;
import app.databinding.ToolbarBinding;

import app.dialog.ProgressDialogHelper;

import app.barcode3.ErrorHandler;
import app.barcode3.FormatUtils;
import app.barcode3.CurrencySymbolProvider;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;

import app.MilaFen;

import app.callback.ItemFilter;

public class TravelcardListActivity extends AppCompatActivity {

    private TravelcardListBinding binding;
    /**
     * One adapter for the activity's whole lifetime; each load replaces its cards array and
     * redraws the list.
     */
    private final CardListAdapter cardAdapter
            = new CardListAdapter();
    /**
     * The progress dialog on screen, or null; only one is tracked at a time.
     */
    private DialogFragment loadingDialog;


    /**
     * Wraps the base context before resources are read, so all text resolves through the context
     * LanguageUpdater.wrapContext returns.
     */
    @Override
    protected void attachBaseContext(@NonNull Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }



    /**
     * Inner, not static, because it uses the activity's loading dialog and fragment manager. It
     * holds the name, number and type bindCard captured for one card.
     */
    private class TopUpClickListener implements View.OnClickListener {
        private final String cardName;
        private final String cardNumber;
        private final String cardType;

        TopUpClickListener(
                String cardName,
                String cardNumber,
                String cardType
        ) {
            this.cardName = cardName;
            this.cardNumber = cardNumber;
            this.cardType = cardType;
        }
        /**
         * Branches only on whether errors is null: errors go to ErrorHandler, and null errors open
         * the top-up screen.
         */
        private void onTopUpResult(boolean success, Response2 errors) {
            dismissLoading();
            if(errors != null) {
                ErrorHandler.handleError(
                        getSupportFragmentManager(), TravelcardListActivity.this, errors);
            } else {
                Intent intent =
                        new Intent(TravelcardListActivity.this,
                                TravelcardTopUpActivity.class);
                startActivity(intent);
            }
        }

        /**
         * The name passed is the extracted suffix, or the default card name when that suffix is
         * empty, and the card type is passed as the prefix argument.
         */
        @Override
        public void onClick(View v) {

            showLoadingDialog();
            MilaFen.getInstance().getStore().addExternalId(
                    cardName,
                    cardNumber,
                    cardType,
                    this::onTopUpResult
            );
        }
    }

    /**
     * Static, since it needs only the clicked view's context. It starts the detail screen with the
     * id in the SELECTED_CARD_ID extra that TravelcardDetailActivity reads.
     */
    private static class CardDetailClickListener
            implements View.OnClickListener {
        private final String cardId;

        CardDetailClickListener(String cardId) {
            this.cardId = cardId;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent
                    = new Intent(context,
                        TravelcardDetailActivity.class);
            intent.putExtra("SELECTED_CARD_ID", cardId);
            context.startActivity(intent);
        }
    }


    /**
     * Lists one card's product array. bindCard assigns lines directly, and a null array gives zero
     * rows.
     */
    public class LineAdapter extends RecyclerView.Adapter<LineAdapter.LineViewHolder> {
        private JSONArray lines = null;


        /**
         * Parses the from and to strings to epoch milliseconds with Clock.parseTime and joins them
         * as "from - to". If one end is missing, only the other is shown without a separator; if
         * both are missing, the result is empty and bindLine hides the row. API 26 and up uses a
         * short localized date-time in the system zone; older versions use the fixed pattern
         * dd/MM/yyyy HH:mm.
         */
        private String formatValidityPeriod(JSONObject timeObj) {
            if (timeObj == null) {
                return "";
            }
            String from = timeObj.optString("from", "");
            String to = timeObj.optString("to", "");
            String formattedDate = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DateTimeFormatter df = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                        .withLocale(Locale.getDefault())
                        .withZone(ZoneId.systemDefault());

                if (!from.isEmpty()) {
                    Instant instant = Instant.ofEpochMilli(Clock.getInstance().parseTime(from));
                    formattedDate = df.format(instant);
                }

                if (!to.isEmpty()) {
                    Instant instant = Instant.ofEpochMilli(Clock.getInstance().parseTime(to));
                    // The separator is added only when a from part was already written.
                    if (!formattedDate.isEmpty()) {
                        formattedDate += " - ";
                    }
                    formattedDate += df.format(instant);
                }
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

                if (!from.isEmpty()) {
                    formattedDate = formatter.format(new Date(Clock.getInstance().parseTime(from)));
                }

                if (!to.isEmpty()) {
                    Date endDate = new Date(Clock.getInstance().parseTime(to));
                    if (!formattedDate.isEmpty()) {
                        formattedDate += " - ";
                    }
                    formattedDate += formatter.format(endDate);
                }
            }

            return formattedDate;
        }

        /**
         * Parses the value string, rounds it to two places half-up, formats it with the app's
         * locale and appends the currency symbol. Example: value "12.345" gives 12.35, or 12,35 in
         * a locale that uses decimal commas, followed by whatever getCurrencySymbol returns for
         * the code. A missing value, or any exception such as unparsable text, gives an empty
         * string, and the value row then stays hidden.
         */
        private String formatValuePrice(JSONObject valueObj) {
            if (valueObj == null) {
                return "";
            }
            String total = valueObj.optString("value", "");
            String currencyCode = valueObj.optString("currency", "");

            if (total.isEmpty()) {
                return "";
            }


            try {
                double totalDouble = Double.parseDouble(total);

                CurrencySymbolProvider symbolProvider = new CurrencySymbolProvider();

                Double formattedAmount = BigDecimal.valueOf(totalDouble)
                        .setScale(2, RoundingMode.HALF_UP)
                        .doubleValue();

                String currencySymbol = symbolProvider.getCurrencySymbol(currencyCode);

                return String.format(FormatUtils.getLocale(TravelcardListActivity.this), "%.2f", formattedAmount) + " " + currencySymbol;
            } catch ( Exception e) {
                Log.e("TravelcardListActivity", "error in price", e);
                return "";
            }
        }

        /**
         * Returns the value field as text, or an empty string when absent; bindLine shows the
         * trips row even when this is empty.
         */
        private String getSeriesValue(JSONObject object) {
            if (object == null) {
                return "";
            }
            String eventCount = object.optString("value", "");
            if (eventCount.isEmpty()) {
                return "";
            }
            return eventCount;
        }


        // Shows the validity period in red once its end time has passed
        private void colorExpiredTime(JSONObject product, TextView timeText) {
            if (product == null) {
                return;
            }
            JSONObject timeInfo = product.optJSONObject("time");
            if (timeInfo == null) {
                return;
            }
            String toStr = timeInfo.optString("to", "");
            // An end time equal to the current time already counts as expired.
            if(!toStr.isEmpty() && Clock.getInstance().parseTime(toStr)
                    <= System.currentTimeMillis()) {
                timeText.setTextColor(
                        ContextCompat.getColor(
                                getBaseContext(),
                                R.color.red
                        )
                );
            }
        }

        /**
         * Looks up each row view once per holder, and sets the trips label's colon-suffixed text
         * here because it is the same for every row.
         */
        public class LineViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            final TextView timeText;
            final TextView valueText;
            final TextView remainingTripsValue;
            final LinearLayout tripRow;
            final TextView tripLabel;
            final String tripsLabelText;
            final LinearLayout timeRow;
            final LinearLayout valueRow;
            final TextView descriptionText;

            LineViewHolder(View view){
                super(view);
                itemView = view;
                timeText = itemView.findViewById(R.id.card_time_text);
                valueText = itemView.findViewById(R.id.card_value_text);
                remainingTripsValue = itemView.findViewById(R.id.card_trips_remaining_value);
                tripRow = itemView.findViewById(R.id.card_trip_row);
                tripLabel = itemView.findViewById(R.id.card_trip_label);
                tripsLabelText = getString(R.string.travelcard_remaining_trips);
                tripLabel.setText(tripsLabelText + ":");
                timeRow = itemView.findViewById(R.id.card_time_row);
                valueRow = itemView.findViewById(R.id.card_value_row);
                descriptionText = itemView.findViewById(R.id.card_description);
            }
        }

        /**
         * Hides every row first because holders are reused, then shows only the row for the
         * product's type: time, series or value. An unknown type shows no row but can still show
         * the description. A missing product at the index leaves everything hidden.
         */
        public void bindLine(LineViewHolder holder, int lineIndex) {
            holder.timeRow.setVisibility(View.GONE);
            holder.valueRow.setVisibility(View.GONE);
            holder.tripRow.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);


            if(lines == null || lines.optJSONObject(lineIndex) == null) {
                return;
            }

            JSONObject product = lines.optJSONObject(lineIndex);

            String type = product.optString("type", "");

            switch (type) {
                case "time":
                    String periodText = formatValidityPeriod(product.optJSONObject("time"));
                    if(!periodText.isEmpty()) {
                        colorExpiredTime(product, holder.timeText);
                        holder.timeText.setText(periodText);
                        holder.timeRow.setVisibility(View.VISIBLE);
                    }
                    break;
                case "series":
                    holder.tripRow.setVisibility(View.VISIBLE);
                    holder.remainingTripsValue.setText(getSeriesValue(product));
                    break;
                case "value":
                    String amountPriceText = formatValuePrice(product);

                    if(!amountPriceText.isEmpty()) {
                        holder.valueText.setText(amountPriceText);
                        holder.valueRow.setVisibility(View.VISIBLE);
                    }
                    break;

            }
            // The description is shown for any type, known or not, whenever it is non-empty.
            String description = product.optString("description", "");
                    if(!description.isEmpty()) {
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(description);
                    }
        }

        @Override
        public int getItemCount() {
            return lines != null ? lines.length() : 0;
        }

        /**
         * attachToRoot is false because RecyclerView adds the view to its parent itself.
         */
        @NonNull
        @Override
        public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater
                    .from(parent.getContext());
            return new LineViewHolder(inflater.inflate( R.layout.list_item_travelcard_line, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LineViewHolder holder, int position) {
            bindLine(holder, position);
        }
    }

    /**
     * Shows one row per card plus one final add-card row. cards stays null until the first load,
     * so the list starts with only the add row.
     */
    public class CardListAdapter
            extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {


        private JSONArray cards = null;

        /**
         * card and cardId are reset on every bind; on the add row, cardId becomes "ADD_CARD" only
         * when allowed prefixes exist.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            public JSONObject card;
            final CardView cardDataTable;
            final TextView cardNumberText;
            final TextView cardTypeText;
            final TextView cardNameLabel;
            final Button addCardButton;
            final Button shopLinkButton;
            final View topUpButton;
            final View editDetailsButton;
            final RecyclerView cardLinesList;
            String cardId = "";

            public CardViewHolder(View view) {
                super(view);
                itemView = view;
                cardDataTable = itemView.findViewById(R.id.card_data_table);
                cardNumberText = itemView.findViewById(R.id.card_number);
                cardTypeText = itemView.findViewById(R.id.card_type);
                cardNameLabel = itemView.findViewById(R.id.card_name_label);
                addCardButton = itemView.findViewById(R.id.add_new_card);
                shopLinkButton = itemView.findViewById(R.id.shop_link_button);
                editDetailsButton = itemView.findViewById(R.id.edit_details);
                cardLinesList = itemView.findViewById(R.id.card_lines);
                topUpButton = itemView.findViewById(R.id.topUpTravelCardBtn);
            }
        }

        /**
         * Wired to the shop link button in bindCard; it finishes the activity.
         */
        private void onBackClick(View v){
            closeScreen();
        }

        /**
         * Any position past the end of cards, or a null element, takes the add-row branch. Since
         * getItemCount adds one, the last position always does. Example: with three cards,
         * positions 0 to 2 show cards and position 3 shows the add row.
         */
        public void bindCard(CardViewHolder holder, int position) {
            JSONObject card = null;
            if(cards != null && cards.length() > position){
                card = cards.optJSONObject(position);
            }
            String cardId = "";
            if(card!=null){
                holder.card = card;
                cardId = card.optString("id");
                String extractId = MilaFen.getInstance().getStore().extractSuffix(card.optString("id"));
                String number = card.optString("number","");
                String type = card.optString("type", "");
                card.optString("description", "");
                String typeName = FormatUtils.getCardName(type, TravelcardListActivity.this);
                // An empty suffix falls back to the default card name, used both for the label and
                // for the top-up call.
                if(extractId.isEmpty()){
                    extractId = getResources().getString(R.string.default_travelcard_name);
                }

                // Types containing UMVIRTUAL hide the data table; all other types show it.
                if(type.contains("UMVIRTUAL")){
                    holder.cardDataTable.setVisibility(View.GONE);
                } else {
                    holder.cardDataTable.setVisibility(View.VISIBLE);
                }


                holder.cardNameLabel.setText(extractId);
                holder.cardId = cardId;
                holder.cardNumberText.setText(number);
                holder.cardTypeText.setText(typeName);

                // Card rows explicitly hide the add and shop buttons because the holder may last
                // have shown the add row.
                holder.addCardButton.setVisibility(View.GONE);
                holder.shopLinkButton.setVisibility(View.GONE);
                holder.topUpButton.setOnClickListener(new TopUpClickListener(extractId, number, type));

                // Every bind creates a new layout manager and a new LineAdapter over this card's
                // product array, so nested rows never show another card's lines.
                LinearLayoutManager linesLayout = new LinearLayoutManager(
                        binding.recyclerView.getContext(),
                        LinearLayoutManager.VERTICAL,
                        false);
                holder.cardLinesList.setLayoutManager(linesLayout);
                holder.cardLinesList.setHasFixedSize(true);
                LineAdapter lineAdapter =
                        new LineAdapter();
                lineAdapter.lines = card.optJSONArray("product");
                holder.cardLinesList.setAdapter(lineAdapter);
                lineAdapter.notifyDataSetChanged();
            } else {
                // Trailing row offering to add a new card
                holder.card = null;
                ArrayList<String> validTypes = MilaFen.getInstance()
                        .getStore().getAllowedPrefixes();
                holder.cardDataTable.setVisibility(View.GONE);
                // With no allowed prefixes, the add row stays in the list but shows nothing, and
                // its edit button gets an empty id.
                if(validTypes != null && !validTypes.isEmpty()) {
                    holder.cardId = "ADD_CARD";
                    holder.addCardButton.setVisibility(View.VISIBLE);
                    holder.shopLinkButton.setVisibility(View.VISIBLE);
                    cardId = "ADD_CARD";
                }
            }
            // These listeners are set for both row kinds. On card rows the add and shop buttons
            // are hidden, so only the edit and top-up listeners can fire.
            holder.editDetailsButton.setOnClickListener(
                    new CardDetailClickListener(cardId)
            );
            holder.addCardButton.setOnClickListener(
                    new CardDetailClickListener("ADD_CARD")
            );
            holder.shopLinkButton.setOnClickListener(this::onBackClick);
        }


        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.list_item_travelcard,
                            parent,
                            false);
            return new CardViewHolder(view);
        }

        /**
         * Does not redraw the list; the caller must call notifyDataSetChanged afterwards.
         */
        void setCards(JSONArray cards){
            this.cards = cards;
        }

        @Override
        public int getItemCount() {
            // The extra row is the add row that bindCard shows after the last card.
            if(cards!=null) {
                return cards.length() + 1;
            }else{
                return 1; //Only add button present on the list
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            bindCard(holder, position);
        }
    }




    /**
     * Dismisses loading and reveals the list before reporting errors. Cards are passed to the
     * adapter even on error; a null array leaves only the add row.
     */
    private void onCardsLoaded(JSONArray cards, Response2 errors) {
        showList();

        if (errors != null) {
            ErrorHandler.handleError(getSupportFragmentManager(),this, errors);
        }
        cardAdapter.setCards(cards);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Called from onResume, so the list refreshes each time the user returns from the detail or
     * top-up screens.
     */
    private void loadCards() {
        showLoading();
        MilaFen.getInstance().getStore().loadEntries(this::onCardsLoaded);
    }

    private void closeScreen(){
        finish();
    }

    private void setupRecycler(@NonNull final RecyclerView recyclerView) {
        recyclerView.setAdapter(cardAdapter);
    }

    /**
     * Shows the loading dialog before the consumer query. Because showLoadingDialog makes no
     * second dialog while one is tracked, the loadCards call in onResume reuses it, and whichever
     * path calls showList first dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        binding = TravelcardListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);


        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupRecycler(binding.recyclerView);


        // The toolbar is inflated straight into the app bar (attachToRoot true), and its help
        // button opens the travelcard help topic.
        ToolbarBinding toolbarBinding = ToolbarBinding.inflate(LayoutInflater.from(this), binding.travelcardListAppbar, true);
        toolbarBinding.toolbarTitle.setText(R.string.manage_travel_cards);
        toolbarBinding.helpButton.setVisibility(View.VISIBLE);
        toolbarBinding.helpButton.setOnClickListener(this::openHelp);

        showLoading();
        // Both filter methods return false, so neither accepts the response. accepts reports an
        // error only when the status code is 64. rejects reports every response it gets and also
        // reveals the list, dismissing the dialog.
        MilaFen.getInstance().getConsumerSession().queryConsumer(
                new ItemFilter() {
                    @Override
                    public boolean accepts(Response2 response) {
                        if(response.getStatusCode() == 64) {
                            ErrorHandler.handleError(getSupportFragmentManager(), TravelcardListActivity.this, response);
                        }

                        return false;
                    }

                    @Override
                    public boolean rejects(Response2 response) {
                        ErrorHandler.handleError(getSupportFragmentManager(), TravelcardListActivity.this, response);
                        showList();
                        return false;
                    }
                },
                new HashMap<>(),
        "force_skip_cache",
                Boolean.FALSE

        );
    }

    /**
     * SINGLE_TOP reuses a help screen already at the top of the stack instead of starting another;
     * the HELP_TOPIC extra selects the travelcard topic.
     */
    private void openHelp(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("HELP_TOPIC", "travelcard");
        startActivity(intent);
    }

    @Override
    protected void onResume(){
        super.onResume();
        loadCards();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Dismisses loading, fades the list in only while there are no cards yet, makes it visible,
     * and then records the first-run alert through markFirstRunShown.
     */
    private void showList() {
        dismissLoading();

        if (cardAdapter.cards == null || cardAdapter.cards.length() == 0) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            binding.recyclerView.startAnimation(animation);
        }
        binding.recyclerView.setVisibility(View.VISIBLE);

        markFirstRunShown();
    }

    /**
     * Records the travel card alert as seen only when the session does not require a PIN;
     * otherwise it is left unchanged.
     */
    private void markFirstRunShown() {
        if(!MilaFen.getInstance().getConsumerSession().isPinRequired()) {
            MilaFen.getInstance().getConsumerSession().setTravelcardAlertSeen(true);
        }
    }


    /**
     * Delegates to showLoadingDialog, so it keeps the same one-dialog rule.
     */
    private void showLoading() {
        showLoadingDialog();
    }
    /**
     * Clears the field even when no dialog was tracked, so the next show call creates a fresh
     * dialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }


    /**
     * Creates a dialog only when none is tracked; used by the query, loadCards and
     * TopUpClickListener.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogHelper.show(
                    getSupportFragmentManager());
        }
    }





}
