package app.barcode3;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.crypto.Clock;

/**
 * Judges a payment card expired from the "MM/YY" expiry date in its alias, e.g. "VISA ****1234
 * 05/24": the card is valid through the end of that month. An alias without a date is not expired.
 */
public class CardExpiryChecker {

    private static final Pattern EXPIRY = Pattern.compile("(\\d{1,2})/(\\d{2})(?!\\d)");

    public static boolean isExpired(String alias) {
        if (alias == null) {
            return false;
        }
        Matcher m = EXPIRY.matcher(alias);
        String month = null;
        String year = null;
        while (m.find()) {
            month = m.group(1);
            year = m.group(2);
        }
        if (month == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(Clock.getInstance().currentTime());
        int expiry = (2000 + Integer.parseInt(year)) * 12 + Integer.parseInt(month) - 1;
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        return current > expiry;
    }
}
