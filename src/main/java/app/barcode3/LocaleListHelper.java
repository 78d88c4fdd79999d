/*
 * Wraps a Locale array in an Android LocaleList, a class available from API 24.
 */
package app.barcode3;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {
    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
