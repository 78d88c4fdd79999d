/*
 * Renders a price display item in three text views: the formatted amount with currency, a VAT
 * line, and a surplus line naming the payment method of the first matching account.
 * setDisplayField stores the item whose "show" block decides hasPin through shouldShow. bindPrices
 * fills the texts from an amount object, using the app-wide consumer session and JsonHelper.
 * onFinishInflate must run before bindPrices.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Account;

import java.util.ArrayList;
import java.util.HashMap;

import app.crypto.Clock;
import app.crypto.JsonHelper;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import pin.PinScreen;

import app.barcode3.FormatUtils;

import config.FeatureFlags;

import app.MilaFen;

public class DisplayPriceLayout extends LinearLayout implements PinScreen {

    private TextView nameView;
    private TextView surplusView;
    private TextView detailsView;
    /**
     * Set only by setDisplayField and read only by shouldShow.
     */
    private JSONObject itemData;

    public DisplayPriceLayout(Context context) {
        super(context);
    }

    public DisplayPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayPriceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentType() {
        return 8;
    }

    public void clearPins() {
        setVisibility(GONE);
    }

    public boolean hasPin() {
        return shouldShow();
    }

    public void submit() {
        setVisibility(VISIBLE);
    }

    /**
     * Flips the "initial" state once for each "toggle_at" time earlier than now. A missing
     * "initial" comes back from optString as an empty string, which Boolean.valueOf reads as
     * false. So with no "initial" and one past toggle time the result is true.
     */
    public boolean shouldShow() {
        JSONObject show = itemData != null? itemData.optJSONObject("show"): null;
        if (show == null) {
            return true;
        }

        String initialString = show.optString("initial");
        JSONArray toggle_at = show.optJSONArray("toggle_at");

        boolean initial = initialString != null? Boolean.valueOf(initialString): true;
        long delta_ms = Clock.getInstance().currentTime();
        if (toggle_at != null) {
            for (int i = 0; i < toggle_at.length(); i++) {
                String at = toggle_at.optString(i);
                if (Clock.getInstance().parseTime(at) < delta_ms) {
                    // if now is behind toggling time
                    initial = !initial;
                }
            }
        }
        return initial;
    }

    /**
     * Does work only when the value object's "value" is empty or missing; then all three views are
     * rewritten from amount. The surplus map's keys go to filterAccounts, only the first account
     * returned is used, and its surplus is read by account type. Exceptions are logged with their
     * stack trace, and views set before the failure keep their new text.
     */
    public void bindPrices(JSONObject value, JSONObject amount) {
        try {
            String amountVal = value.optString("value");
            if (amountVal.isEmpty()) {
                String priceAmount = MilaFen.getInstance().getConsumerSession().resolveDisplayValue(amount);
                String currencyCode = JsonHelper.getCurrency(amount);
                String priceVatPercentage = JsonHelper.getAmountVatPercent(amount);
                HashMap<String, Object> surplus = JsonHelper.getAmountSurplusMap(amount);
                ArrayList<String> accountIds = new ArrayList<>(surplus.keySet());
                ArrayList<Account> accounts = MilaFen.getInstance().getConsumerSession().filterAccounts(accountIds);
                Account account = null;
                if (!accounts.isEmpty()) {
                    account = accounts.get(0);
                }
                if (priceAmount != null) {
                    priceAmount = FormatUtils.formatPriceWithCurrency(priceAmount, currencyCode);
                    nameView.setText(priceAmount);
                } else {
                    nameView.setText("");
                }
                // With a VAT percentage, the {vat} placeholder in vat_string is filled in; the
                // HIDE_VAT_ELEMENTS flag blanks the line instead.
                if (!priceVatPercentage.isEmpty()) {
                    if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                        detailsView.setText("");
                    } else {
                        priceVatPercentage = getContext().getString(R.string.vat_string).replace("{vat}", priceVatPercentage);
                        detailsView.setText(priceVatPercentage);
                    }
                } else {
                    detailsView.setText("");
                }
                String surplusPrice = "";
                if (account != null) {
                    double surplusAmount = 0;
                    Number surplusNumObj = (Number) surplus.get(account.getAccountType());
                    if (surplusNumObj != null) {
                        surplusAmount = surplusNumObj.doubleValue();
                    }
                    // A surplus that is zero, negative or missing for the account type leaves the
                    // line empty. Otherwise surplus_string gets the formatted amount in {surplus}
                    // and the localised account type in {paymentmethod}.
                    if (surplusAmount > 0) {
                        surplusPrice = getContext().getString(R.string.surplus_string);
                        String amountStr = FormatUtils.formatAmount(getContext(), surplusAmount, currencyCode);
                        String paymentMethod = FormatUtils.localizeName(getContext(), account.getAccountType());
                        surplusPrice = surplusPrice.replace("{surplus}", amountStr);
                        surplusPrice = surplusPrice.replace("{paymentmethod}", paymentMethod);
                    }
                }
                surplusView.setText(surplusPrice);
            }
        } catch (Exception e) {
            Log.e("DisplayPriceLayout", Log.getStackTraceString(e));
        }
    }

    /**
     * Binds the three text views that bindPrices writes to.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView)findViewById(R.id.text_name);
        detailsView = (TextView)findViewById(R.id.text_price_details);
        surplusView = (TextView)findViewById(R.id.text_price_surplus);
    }

    /**
     * Only stores the item for shouldShow; the texts are set separately by bindPrices.
     */
    @Override
    public void setDisplayField(JSONObject data) {
        itemData = data;
    }
}
