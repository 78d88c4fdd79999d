/*
 * Prepares app state at startup: onCreate resets and initializes AppEventDispatcher, then
 * initialize sets up MilafenLayer, applies the stored theme mode and compares the installed
 * version code with the one saved in SharedPreferences. When that code is new or missing,
 * clearAppData decides whether the login survives, sets the biometric flag and clears the web
 * service cache before the new code is saved. Finally the partner id, supported languages and app
 * language are applied.
 */
package app.init;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.pm.PackageInfoCompat;

import app.MilaFen;
import app.barcode3.LanguageUpdater;
import app.http4.WebServiceCache;
import app.prefs.VirtualConsumerManager;
import milafen.MilafenLayer;

import config.FeatureFlags;

import java.util.Locale;

import net.milafen.paikkuri.R;


public class AppInitializer {
    /**
     * Reads the device language from system resources rather than any app override, and falls back
     * to "en" when the locale has no language.
     */
    private static String currentLanguageCode() {
        String language = currentLocale().getLanguage();
        return language.isEmpty() ? "en" : language;
    }

    private static Locale currentLocale() {
        // API 24 and above expose a locale list whose first entry is the primary locale; older
        // versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    private PackageInfo loadPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        Context applicationContext = context.getApplicationContext();
        // API 33 and above need the PackageInfoFlags overload; both branches ask for no extra
        // flags and throw NameNotFoundException for an unknown package.
        return Build.VERSION.SDK_INT >= 33 ? applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), PackageManager.PackageInfoFlags.of(0L)) : applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
    }

    private synchronized void clearAppData() {
        MilaFen appCore = MilaFen.getInstance();
        boolean keepLogin = true;
        // Offline mode is switched on before the session is refreshed and examined.
        appCore.setOfflineMode(true);
        String loginIdentity = MilaFen.getInstance().getLoginIdentity();
        MilaFen.getInstance().refreshSession();
        // keepLogin outcome: a logged-in virtual user keeps it, with the session reset if no
        // virtual login is stored and biometrics are required; a logged-in registered user keeps
        // it only when a PIN is required, and then the password is stored; a logged-out virtual
        // user loses it; a logged-out registered user keeps it only while registered with a
        // non-empty login identity.
        if (MilaFen.getInstance().getConsumerSession().isLoggedIn()) {
            if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                if (!VirtualConsumerManager.getInstance().hasStoredVirtualLogin()) {
                    if (!MilaFen.getInstance().isBiometricRequired()) {
                        Log.e("AppInit", "Error, cannot store logged in virtual user!");
                    } else {
                        MilaFen.getInstance().resetSession();
                    }
                }
                keepLogin = true;
            } else if (!MilaFen.getInstance().isPinRequired()) {
                keepLogin = false;
                Log.e("AppInit", "Error, cannot store logged in reg user!");
            } else {
                MilaFen.getInstance().storeLoginPasswordRegistered();
            }
        } else if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            keepLogin = false;
        } else {
            if (!MilaFen.getInstance().isPinRequired()) {
                Log.e("AppInit", "Error, cannot store reg user!");
            }
            if (!MilaFen.getInstance().isRegistered() || loginIdentity.isEmpty()) {
                keepLogin = false;
            }
        }
        // A stored virtual login forces biometrics on whatever keepLogin says; otherwise the flag
        // follows keepLogin.
        boolean biometricEnabled = !VirtualConsumerManager.getInstance().hasStoredVirtualLogin() ? keepLogin : true;
        MilaFen.getInstance().setBiometricEnabled(biometricEnabled);
        WebServiceCache.getInstance().clearAll();
    }

    public static void setAppLanguage(Context context, String str) {
        new StringBuilder().append("setAppLanguage to ").append(str);
        // Codes shorter than two characters are ignored, so null or "e" leaves the language
        // unchanged.
        if (str == null || str.length() < 2) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        // Nothing changes when LanguageUpdater already reports the requested code.
        if (LanguageUpdater.getLanguage().equals(str)) {
            new StringBuilder().append("app language (").append(str).append("): already ").append(LanguageUpdater.getLanguage());
            return;
        }
        new StringBuilder().append("Changing language to ").append(str).append(" from ").append(currentLanguageCode());
        LanguageUpdater.setLanguage(context, str);
    }

    /**
     * MilaFen must be initialised before FeatureFlags and MilaFen are read.
     */
    public synchronized void initialize(Context context) {
        int versionCode;
        MilafenLayer.init(context);
        MilaFen.getInstance().setSupportedLanguages(FeatureFlags.getInstance().getValue("APP_LANGUAGES"));
        Context applicationContext = context.getApplicationContext();
        try {
            // The long version code is cast to int; -1 marks an unreadable package and is then
            // stored and compared like any other code.
            versionCode = (int) PackageInfoCompat.getLongVersionCode(loadPackageInfo(context));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppInit", "Package info not found: " + e.getMessage());
            versionCode = -1;
        }
        // Mask 48 keeps the night bits of uiMode: 16 means night off, 32 night on. It reads
        // MilaFen's context, not the argument.
        int nightModeFlags = MilaFen.getInstance().getContext().getResources().getConfiguration().uiMode & 48;
        if (MilaFen.getInstance().getConsumerSession().hasThemeMode()) {
            // Theme modes: 1 follows the system, 2 is light, 3 is dark
            if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 1) {
                // For mode 1 the current system night state is turned into a fixed AppCompat mode:
                // 16 gives mode 1 (night off), 32 gives mode 2 (night on).
                if (nightModeFlags == 16) {
                    AppCompatDelegate.setDefaultNightMode(1);
                }
                if (nightModeFlags == 32) {
                    AppCompatDelegate.setDefaultNightMode(2);
                }
            }
            if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 2) {
                AppCompatDelegate.setDefaultNightMode(1);
            } else if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 3) {
                AppCompatDelegate.setDefaultNightMode(2);
            }
        }
        new StringBuilder().append("App version from app package ").append(versionCode);
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("AppPackageVersionPreferences", 0);
        // A missing key or a different code both clear data and then store the current code:
        // stored 41 with installed 42 clears and writes 42, while equal codes skip both. apply
        // writes asynchronously.
        if (sharedPreferences.contains("AppPackageVersion")) {
            int storedVersionCode = sharedPreferences.getInt("AppPackageVersion", 0);
            new StringBuilder().append("App version from preferences ").append(storedVersionCode);
            if (versionCode != storedVersionCode) {
                Log.e("AppInit", "App has been updated. Clean app data.");
                clearAppData();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("AppPackageVersion", versionCode);
                editor.apply();
            }
        } else {
            Log.e("AppInit", "App version missing from preferences. Maybe app has been updated. Clean app data.");
            clearAppData();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("AppPackageVersion", versionCode);
            editor.apply();
        }
        String webPageError = context.getString(R.string.web_page_error);
        // The partner id is taken from the web_page_error string of the passed context.
        MilaFen.getInstance().setPartnerId(webPageError);
        MilaFen.getInstance().setSupportedLanguages(FeatureFlags.getInstance().getValue("APP_LANGUAGES"));
        String currentLanguage = MilaFen.getInstance().getCurrentLanguage();
        LanguageUpdater.setLanguage(applicationContext, currentLanguage);
        // LanguageUpdater has just been given the session language, so this call returns early if
        // LanguageUpdater now reports that same code.
        setAppLanguage(applicationContext, currentLanguage);
    }

    public void onCreate(Application application, Context context) {
        // Order: dispatcher reset, listeners initialized, then app state set up by initialize.
        AppEventDispatcher.getInstance().reset();
        AppEventDispatcher.getInstance().initialize(application, context);
        initialize(context);
    }
}
