/*
 * Builds a display-ready history row for a bought product from its JSON: a formatted price, start
 * and end date-times and a duration text, kept as immutable strings. fromJson reads the amount,
 * currency, validity bounds and validity seconds through JsonHelper. It uses the product group's
 * timestamp when the start is missing, and lets a "history" item in the product's extra-text JSON
 * array replace the whole period. A null json, or any exception while building, gives null.
 */
package app.barcode3;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import app.account.BaseJsonParser;
import app.crypto.JsonHelper;
import app.model.BoughtProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEntry {
    private final String price;
    private final String startDate;
    private final String endDate;
    private final String duration;

    public HistoryEntry(String price, String startDate, String endDate, String duration) {
        this.price = price;
        this.startDate = startDate;
        this.endDate = endDate;
        this.duration = duration;
    }

    public static HistoryEntry fromJson(Context ctx, JSONObject json, BoughtProduct product) {
        if (json == null) {
            Log.e("HistoryHelper", " NO Product json!");
            return null;
        }
        try {
            // Price
            String currency = JsonHelper.getCurrency(json);
            String amountString = JsonHelper.getAmount(json);
            // An empty amount counts as price 0, so the row shows "0.00" in the context locale's
            // format with any currency symbol.
            double price = !amountString.isEmpty() ? Double.parseDouble(amountString) : 0;
            String priceSring = FormatUtils.formatAmount(ctx, price, currency);
            // START/END
            long start = JsonHelper.getValidFrom(json);
            long end = JsonHelper.getValidUntil(json);
            // A start of 0 counts as missing and is replaced only when a product is given.
            if (start == 0 && product != null) {
                start = product.getProductGroup().getTimestamp();
            }
            long valid = JsonHelper.getValiditySeconds(json);
            // "history" entries in the product's extra text override the validity period
            if (product != null) {
                String extraText = product.getExtraText();
                if (extraText != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(extraText);
                        // Each valid "history" item overwrites start, end and duration, so the
                        // last valid one in the array wins.
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject obj = jsonArray.getJSONObject(index);
                            String type = obj.optString("type", "");
                            if (type.equals("history")) {
                                long from = BaseJsonParser.parseDate(obj.optString("from"));
                                long to = BaseJsonParser.parseDate(obj.optString("to"));
                                // Both dates must parse to positive values and to must be after
                                // from; from and to one hour apart give valid=3600 seconds, which
                                // formatRemainingTime shows as one hour.
                                if (from > 0 && to > 0 && to > from) {
                                    valid = (to - from) / 1000;
                                    end = to;
                                    start = from;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed extra text is logged and the JsonHelper period is kept.
                        Log.e("HistoryHelper", "Could not parse display-invalid!");
                    }
                }
            }
            // VALID
            String formatedValidTime = FormatUtils.formatRemainingTime(ctx, valid);
            // Start and end show time, numeric date and year in the device's locale conventions.
            String formatedStart = DateUtils.formatDateTime(ctx, start, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
            String formatedEnd = DateUtils.formatDateTime(ctx, end, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);

            return new HistoryEntry(priceSring, formatedStart, formatedEnd, formatedValidTime);
        } catch (Exception e) {
            // Any failure, such as a NumberFormatException from a non-numeric amount, is turned
            // into null, so callers must handle null.
            return null;
        }
    }

    public String getPrice() {
        return price;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDuration() {
        return duration;
    }
}
