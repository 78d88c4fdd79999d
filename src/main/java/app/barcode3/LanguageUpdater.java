/*
 * Applies an app language to a Context and remembers the code in a static field. setLanguage
 * stores a non-empty code and passes it to updateResources, which sets the JVM default locale. On
 * API 24 and up it then builds a configuration context; on older versions it updates the existing
 * Resources in place. wrapContext reapplies the stored code, and does nothing while none has been
 * set.
 */
package app.barcode3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

// Handles language definitions

abstract public class LanguageUpdater {
    static String language = "";

    public static String getLanguage() {
        return language;
    }

    public static Context wrapContext(Context context) {
        return setLanguage(context, getLanguage());
    }

    /**
     * An empty code returns the context untouched and keeps the previous language.
     */
    public static Context setLanguage(Context context, String aLanguage) {
        if( aLanguage.isEmpty() )
            return context;

        language = aLanguage;

        return updateResources(context, aLanguage);
    }

    private static Context updateResources(Context appContext, String aLanguage) {
        Context context = appContext;

        try {
            Log.d("updateResources", "updateResources sLanguage: " + language + " new " + aLanguage);
            Locale locale = new Locale(aLanguage);
            Locale.setDefault(locale);
            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());

            // LinkedHashSet keeps insertion order and skips duplicates, so the chosen locale stays
            // first and a default equal to it is not added twice.
            if (Build.VERSION.SDK_INT >= 24) {
                // Put the desired locale first, followed by the default locales.
                Set<Locale> fakeLocales = new LinkedHashSet<>();
                fakeLocales.add(locale);
                LocaleList loaded = LocaleList.getDefault();
                for (int i = 0; i < loaded.size(); i++) {
                    fakeLocales.add(loaded.get(i));
                }
                ConfigHelper.ensureInitialized();
                config.setLocales(LocaleListHelper.toLocaleList(fakeLocales.toArray(new Locale[0])));

                // On this path the caller must use the returned context, because the original one
                // keeps its old configuration.
                context = context.createConfigurationContext(config);
            } else {
                // Older versions change the shared Resources in place, and the original context is
                // returned.
                applyLegacyLocale(config, locale, res);
            }
        }
        catch( Exception e) {
            // Any failure is only logged, and the input context is returned, though
            // Locale.setDefault may already have run.
            Log.d("updateResources", "Exception in languageChanger : " + e.getLocalizedMessage());
        }

        return context;
    }

    private static void applyLegacyLocale(Configuration config, Locale locale, Resources res) {
        config.locale = locale;
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
