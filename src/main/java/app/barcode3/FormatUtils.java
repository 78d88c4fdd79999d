/*
 * Static formatting helpers used across the app: hex and byte-array conversion, prices and
 * currency amounts, dates and durations, account labels built from Account fields and string
 * resources, error texts chosen from Response2 error codes, and a filter that turns a deserialized
 * map into String-to-Number entries. Most methods read string resources through the passed
 * Context, so they need a live Context. accountDisplayName and balanceText reuse formatPrice, and
 * formatTimeWithPattern delegates to formatTimeDiff for one special pattern. The DecimalFormat and
 * SimpleDateFormat fields are single static instances shared by every caller.
 */
package app.barcode3;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import app.model.Account;
import app.model.Response2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.milafen.paikkuri.R;

public abstract class FormatUtils {

    private final static String TAG = "FormatUtils";
    /**
     * Maps card-type keys to display-name string resource ids for getCardName, filled once in the
     * static block below; because the map is raw, getCardName casts the looked-up value back to
     * int.
     */
    private final static HashMap cardNameResIds = new HashMap<String, Integer>();
    static {
        cardNameResIds.put("TURKUTC", Integer.valueOf(R.string.travelcard_name_turku));
        cardNameResIds.put("TROIKA", Integer.valueOf(R.string.travelcard_name_troika));
        cardNameResIds.put("TESTSUITE", Integer.valueOf(R.string.travelcard_name_testsuite));
        cardNameResIds.put("PODOROZHNIK", Integer.valueOf(R.string.travelcard_name_podorozhnik));
        cardNameResIds.put("VARELY", Integer.valueOf(R.string.travelcard_name_seutuplus));
        cardNameResIds.put("UDOBNIY", Integer.valueOf(R.string.travelcard_name_udobniy));
    }

    /**
     * Always two decimals and at least one integer digit, with the default locale's separator: 3.5
     * gives "3.50" and 0.25 gives "0.25".
     */
    public static final DecimalFormat priceFormat = new DecimalFormat("#0.00");
    /**
     * Pads to at least two digits, so 7 gives "07" while 123 stays "123"; formatTimeDiff uses it
     * for hours, minutes and seconds.
     */
    public static final DecimalFormat twoDigitFormat = new DecimalFormat("#00");
    /**
     * Fixed 24-hour clock with English digits, used only for the time part of formatDateAndTime.
     */
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    static {
        // Takes the device zone at class load; formatDateTime and formatDateTime24h set it again
        // on each call.
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Each byte becomes two uppercase hex characters, high nibble first; masking with 0xFF turns
     * negative bytes into 0..255 so they index the table correctly, e.g. {0x0F, (byte) 0xA0} gives
     * "0FA0". An empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sums all lengths first, then Arrays.copyOf pads the first array to the full size and each
     * further array is copied in at the running offset; with lengths 2 and 3 the second array
     * starts at index 2 of a 5-byte result. With no further arrays the result is a copy of the
     * first.
     */
    public static byte[] concatBytes(final byte[] firstArray, final byte[]... moreArrays) {
        int concatLength = firstArray.length;
        for (byte[] moreArray : moreArrays)
            concatLength += moreArray.length;

        byte[] result = Arrays.copyOf(firstArray, concatLength);
        int currentLength = firstArray.length;
        for (byte[] moreArray : moreArrays) {
            System.arraycopy(moreArray, 0, result, currentLength, moreArray.length);
            currentLength += moreArray.length;
        }
        return result;
    }

    /**
     * Reads two characters per byte, either letter case, e.g. "0fA0" gives {0x0F, (byte) 0xA0}; an
     * odd-length string is logged and yields null rather than an array, so callers must check for
     * null.
     */
    public static byte[] fromHex(String hex) {
        int len = hex.length();
        if (len % 2 == 1) {
            Log.e(TAG, "Hex string must have even number of characters");
            return null;
        }

        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * A null account yields the "none" resource. Otherwise the text is the localized payment name
     * and a space, followed either by a new line and the alias, or, for a limited account without
     * an alias, the account_left text with "[left]" replaced by the formatted balance in
     * parentheses.
     */
    public static String accountDisplayName(Context context, Account account) {
        if (account == null)
            return context.getResources().getString(R.string.account_name_none);

        StringBuilder builder = new StringBuilder();
        builder.append(PaymentTypeResources.getInstance().getPaymentName(account.getAccountType(), context));
        builder.append(" ");
        String alias = account.getAlias();
        // A non-empty alias takes precedence, so a limited account that has an alias shows no
        // balance.
        if (alias != null && !alias.isEmpty()) {
            builder.append("\n");
            builder.append(account.getAlias());

        } else {
            if (account.isLimited()) {
                String text = context.getResources().getString(R.string.account_left);
                text = text.replace("[left]", formatPrice(account.getBalance()));
                builder.append(" (");
                builder.append(text);
                builder.append(")");

            }
        }

        return builder.toString();
    }

    /**
     * Null entries are skipped, which fits arrays such as compound-drawable slots that may hold
     * nulls. Both a compat tint and an SRC_IN colour filter are applied; SRC_IN paints tintColor
     * only where the drawable has alpha, so its shape is kept.
     */
    public static void tintDrawables(final Drawable[] drawables, final int tintColor) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                DrawableCompat.setTint(drawable, tintColor);
                drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public static String formatPrice(double price) {
       return priceFormat.format(price);
    }

    /**
     * Numeric date with year in the system's date order, then the fixed HH:mm:ss time from
     * timeFormat.
     */
    public static String formatDateAndTime(Context ctx, long time) {
        String date = DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
        return date + " " + timeFormat.format(new Date(time));
    }

    /**
     * Same numeric date with year, but the time part follows the device's 12/24-hour setting
     * through getTimeFormat.
     */
    public static String formatDateTime(Context ctx, long time) {
        timeFormat.setTimeZone(TimeZone.getDefault());
        DateFormat localTimeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
        String date = DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
        return date + " " + localTimeFormat.format(new Date(time));
    }

    /**
     * Date without year, then a time in the device's 12/24-hour setting through getTimeFormat.
     */
    public static String formatDateTime24h(Context ctx, long time) {
        timeFormat.setTimeZone(TimeZone.getDefault());
        DateFormat localTimeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
        String date = DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        return date + " " + localTimeFormat.format(new Date(time));
    }

    /**
     * Splits the seconds into days, hours and minutes and drops the leftover seconds; unit texts
     * are resources with a leading space. Examples: 400000 s gives d=4, so days only; 100000 s
     * gives d=1 and h=3 (13600 s left), so days then hours; 5400 s gives h=1 and m=30. Under 60 s,
     * or a negative value, gives "".
     */
    public static String formatRemainingTime(Context ctx, long rawSeconds) {

        String minutes = " " + ctx.getResources().getString(R.string.capt_minuts_abr_short);
        String hours = " " + ctx.getResources().getString(R.string.capt_hours_abr);
        String days = " " + ctx.getResources().getString(R.string.capt_days_abr_short);

        String text;

        long d = TimeUnit.SECONDS.toDays(rawSeconds);
        long d_secs = TimeUnit.DAYS.toSeconds(d);
        long h = TimeUnit.SECONDS.toHours(rawSeconds - d_secs);
        long h_secs = TimeUnit.HOURS.toSeconds(h);
        long m = TimeUnit.SECONDS.toMinutes(rawSeconds - (d_secs + h_secs));

        // More than three days shows days only; one to three days adds the hours when non-zero,
        // and minutes are dropped in both cases.
        if (d > 3) {
            text = "" + d + days;
        } else if (d>0 && d <= 3){
            text = h > 0 ? "" + d + days + " " + h + hours : "" + d + days;
        } else {
            // d == 0
            text = h > 0 ? (m > 0 ? "" + h + hours + " " + m + minutes : "" + h + hours) : "";
            // Under one hour only minutes are shown, or "" when there are none.
            if (h <= 0)
                text = m > 0 ? "" + m + minutes : "";
        }

        return text;
    }


    /**
     * Medium date and time in the default locale and time zone.
     */
    public static String formatDateShort(long time) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        return df.format(new Date(time));
    }

    /**
     * Passes opt=true, so whole days are not shown and the hour field wraps at 24.
     */
    public static String formatElapsed(long diff) {
        return formatElapsedTime(diff, true);
    }

    /**
     * With 90061000 ms: s=1, m=1, total hours 25 gives h=1 and d=1, so opt=false gives "1d
     * 1:01:01" while opt=true gives "1:01:01" and the day is lost. English locale keeps ASCII
     * digits.
     */
    public static String formatElapsedTime(final long elapsedMillis, boolean opt) {
        long s = (elapsedMillis / 1000) % 60;
        long m = (elapsedMillis / (1000 * 60)) % 60;
        long h = (elapsedMillis/(1000*60*60)) % 24;
        long d = (elapsedMillis/(1000*60*60)) / 24;

        String time;
        if (opt || d <= 0) {
            time = String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
        } else {
            time = String.format(Locale.ENGLISH, "%dd %d:%02d:%02d", d, h, m, s);
        }

        return time;
    }

    /**
     * BigDecimal.valueOf works from the double's decimal string, so 2.675 rounds HALF_UP to 2.68.
     * "%.2f" then uses the context locale's decimal separator, and a currency code, if present,
     * adds a space and the symbol from CurrencySymbolProvider.
     */
    public static String formatAmount(Context context, double amount, String currency) {
        final int paymentScale = 2;
        Double amountD = BigDecimal.valueOf(amount)
                .setScale(paymentScale, RoundingMode.HALF_UP)
                .doubleValue();
        String amountText;
        if (currency == null || currency.isEmpty()) {
            amountText = String.format(getLocale(context), "%.2f", amountD);
        } else  {
            String symbol = new CurrencySymbolProvider().getCurrencySymbol(currency);
            amountText = String.format(getLocale(context), "%.2f", amountD) + " " + symbol;
        }
        return amountText;
    }

    /**
     * An empty price, a price that parses as negative, or a missing currency all give "". A price
     * that fails to parse is logged and still shown as given, followed by a space and the currency
     * symbol.
     */
    public static String formatPriceWithCurrency(String price, String currency) {
        if (!price.isEmpty()) {
            try {
                // negative prices are not shown
                double d = Double.valueOf(price);
                if (d < 0)
                    return "";
            } catch (Exception e) {
                Log.e(TAG, "Error checking price");
            }
            if (currency != null && !currency.isEmpty()) {
                String symbol = new CurrencySymbolProvider().getCurrencySymbol(currency);
                return price + " " + symbol;
            }
        }
        return "";
    }

    /**
     * Treats diff as a length of time in milliseconds. With 90061000 the parts are rs=1, rm=1,
     * rh=1, and rd=(90061-3600-60-1)/86400=1, giving "1d 01:01:01" with a null context or the days
     * resource in place of 'd' otherwise. Days appear only when at least one whole day has passed.
     */
    public static String formatTimeDiff(Context ctx, long diff) {

        int rs = (int) (diff / 1000) % 60;
        int rm = (int) (diff / (1000 * 60) % 60);
        int rh = (int) (diff / (1000 * 60 * 60) % 24);
        int rd = (int) ((diff / 1000 - rh * 3600 - rm * 60 - rs) / (60 * 60 * 24));

        StringBuilder sb = new StringBuilder();
        if (rd > 0) {
            sb.append(rd);
            if (ctx != null)
                sb.append(ctx.getResources().getString(R.string.capt_days_abr_short));
            else
                sb.append('d');
            sb.append(' ');

        }

        sb.append(twoDigitFormat.format(rh));
        sb.append(':');
        sb.append(twoDigitFormat.format(rm));
        sb.append(':');
        sb.append(twoDigitFormat.format(rs));

        return sb.toString();
    }

    /**
     * The literal pattern "{timediff}" treats the timestamp as a duration through formatTimeDiff.
     * Any other pattern is a SimpleDateFormat in the context locale, rendered in UTC rather than
     * the device zone. An invalid pattern is logged and yields "".
     */
    public static String formatTimeWithPattern(Context context, String pattern, long timestamp) {
        String dateString = "";

        if (pattern.equals("{timediff}")) {
            dateString = formatTimeDiff(context, timestamp);
        } else {
            try {
                DateFormat timeFormat = new SimpleDateFormat(pattern, getLocale(context));
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                dateString = timeFormat.format(new Date(timestamp));
            } catch(Exception e) {
                Log.e(TAG, "formatTimeDiff e:"+e.getMessage());
            }
        }
        return dateString;
    }

    /**
     * Same precedence as accountDisplayName (alias first, then the balance of a limited account)
     * but without the payment name, and the balance text comes from balanceText. The alias must be
     * non-null here because isEmpty is called on it directly.
     */
    public static String accountStatus(Context context, Account account) {
        StringBuilder builder = new StringBuilder();
        if (!account.getAlias().isEmpty()) {
            builder.append(account.getAlias());
        } else if (account.isLimited()) {
            String text = balanceText(context, account.getBalance());
            if (!text.isEmpty()) {
                builder.append(text);
            }
        }

        return builder.toString();
    }

    public static String localizeName(Context ctx, String paymentName) {
        return PaymentTypeResources.getInstance().getPaymentName(paymentName, ctx);
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used; older versions read
     * the single locale field.
     */
    public static Locale getLocale(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Known codes map to string resources, and codes 5 and 8193 share the login-failed text. Code
     * 27 uses the server description when it is non-empty and otherwise "". Code 30 gives "", and
     * any other code takes the message of the response type.
     */
    public static String errorMessage(Response2 response, Context ctx) {
        String error = "";
        int code = response.getErrorCode();
        new StringBuilder().append("Try handle error code ").append(code);
        switch (code) {
            case 1: { error = ctx.getResources().getString(R.string.dlg_bad_connection_title); break; }
            case 5: { error = ctx.getResources().getString(R.string.dlg_login_failed_message); break; }
            case 4: { error = ctx.getResources().getString(R.string.dlg_message_security_error_message); break; }
            case 18: { error = ctx.getResources().getString(R.string.dlg_need_verify_email_message); break; }
            case 10: { error = ctx.getResources().getString(R.string.dlg_pin_invalid_message); break; }
            case 27: {
                if (response.getDescription() != null && !response.getDescription().isEmpty()) {
                    error = response.getDescription();
                }
                break;
            }
            case 8193: {  error = ctx.getResources().getString(R.string.dlg_login_failed_message); break;}
            case 30: {
                break;}
            default: {
                error = response.getType().getMessage();
                new StringBuilder().append("Error code ").append(code).append(" not handled.");
            }
        }
        return error;
    }

    /**
     * A positive balance gives "label: 3.50". Zero or negative gives " (label)" with a leading
     * space and the amount filled into the label's placeholder.
     */
    public static String balanceText(Context context, double balance) {
        StringBuilder builder = new StringBuilder();

        String amount = FormatUtils.formatPrice(balance);
        if(balance > 0) {
            String text = context.getResources().getString(R.string.account_value_left);
            builder.append(text);
            builder.append(": ");
            builder.append(amount);
        } else {
            String text = context.getResources().getString(R.string.account_left);
            text = text.replace("[left]", amount);
            builder.append(" (");
            builder.append(text);
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * The key must match exactly, e.g. "TROIKA". An unknown key, or a resource id that fails to
     * resolve (logged), gives "".
     */
    public static String getCardName(String name, Context context) {
        String res = "";
        if (FormatUtils.cardNameResIds.containsKey(name)) {
            int id = (int) FormatUtils.cardNameResIds.get(name);
            try {
                res = context.getResources().getString(id);
            } catch (Exception e) {
                Log.e(TAG, "No resource found!");
            }
        }
        return res;
    }

    /**
     * Returns a new map holding only the entries with a String key and a Number value; other
     * entries are logged and dropped, e.g. {"a"=1, "b"="x"} gives {"a"=1}. Null input or input
     * that is not a HashMap (subclasses pass the check) gives an empty map, so the result is never
     * null.
     */
    public static HashMap filterNumberMap(Serializable serializable) {
        HashMap<String, Number> map = new HashMap<>();

        if (serializable == null) {
            Log.w(TAG, "Input Serializable object is null. Return empty map.");
            return map;
        }

        if (serializable instanceof HashMap) {
            HashMap<?, ?> hashMap = (HashMap<?, ?>) serializable;
            for (Map.Entry<?, ?> entry : hashMap.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key instanceof String && value instanceof Number) {
                    map.put((String) key, (Number) value);
                } else {
                    // Handle unexpected types
                    Log.w(TAG, "Unexpected key or value type: " + (key == null ? null : key.getClass()) + ", " + (value == null ? null : value.getClass()));
                }
            }
        } else {
            // Handle the case where the object is not a HashMap
            Log.w(TAG, "Input is not an instance of HashMap: " + serializable.getClass());
        }

        return map;
    }

}
