/*
 * Offers a static no-op hook that LanguageUpdater calls before setting locales.
 */
package app.barcode3;

public abstract class ConfigHelper {
    public static void ensureInitialized() {
        // Intentionally empty.
    }
}
