/*
 * Picks the language code from the consumer's stored choice, then the device language, then "en",
 * treating null and empty as missing at each step.
 */
package app.barcode3;

import app.MilaFen;

public abstract class LanguageUtil {
    public static String getDefaultLanguage() {
        String language = "";
        if( MilaFen.getInstance().getConsumerSession().hasStoredLanguage() )
            language = MilaFen.getInstance().getConsumerSession().getConsumerLanguage();

        if ( language == null || language.isEmpty())
            language = MilaFen.getInstance().getDeviceLanguage();
        if ( language == null || language.isEmpty())
            language = "en";
        return language;
    }
}
