package app.barcode3;

import app.App;

public abstract class LanguageUtil {
    /**
     * Tries the selected language, then the device language, then "en", so the result is never
     * null or empty.
     */
    public static String getDefaultLanguage() {
        String language = "";
        if( App.getInstance().getSettings().isLanguageSelected() )
            language = App.getInstance().getSettings().getSelectedLanguage();

        if ( language == null || language.isEmpty())
            language = App.getInstance().getDeviceLanguage();
        if ( language == null || language.isEmpty())
            language = "en";
        return language;
    }
}
