package app.barcode3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeParser {

    /**
     * Returns the first run of six or more digits before the marker. Returns "" when there is no
     * marker, no match or an error.
     */
    public String extractVerificationCode(String message) {
        String code = "";
        try {
            if (message != null && (message.contains("/4p3RpEsplK") || message.contains("RorOxx/oist"))) {
                String[] array = message.split("RorOxx/oist");
                // Length 0 only when the message is the first marker alone, so the other marker is
                // tried.
                if (array.length == 0) {
                    array = message.split("/4p3RpEsplK");
                }
                String str = array[0];
                Matcher matcher = Pattern.compile("\\d{6,}").matcher(str);
                if (matcher.find()) {
                    code = matcher.group();
                }
            }
        }
        catch (Exception ex) {
        }

        return code;
    }
}
