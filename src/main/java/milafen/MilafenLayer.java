package milafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrania.sdk.app.Changers;

import java.util.ArrayList;
import java.util.Properties;

import app.MilaFen;
import app.PermissionConstants;
import app.barcode3.AssetsPropertyReader;
import app.crypto.LocationFinder;
import app.http4.HttpApiTask;
import app.init.AppEventDispatcher;

import config.FeatureFlags;

/**
 * <p>
 *     Initializes the required parameters to the MilaFen object. These parameters are read
 *     from the assets/paikkuri-**.properties files.
 * </p>
 *
 *     <p>
 *         <ul>
 *             <li><b>api_url</b>: The base url of the shop to be used</li>
 *             <li><b>shop_id</b>: The id of the shop</li>
 *             <li><b>shop_password</b>: The shop password to be used</li>
 *             <li><b>region</b>: The region of the shop</li>
 *         </ul>
 *     </p>
 *
 * */
public abstract class MilafenLayer {

    /**
     * Synchronized, so concurrent callers can't interleave config loading, MilaFen setup and
     * receiver registration. A null context only logs an error. Every call registers another
     * logout receiver.
     */
    public static synchronized void init(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();

            // load paikkuri-**.properties file
            AssetsPropertyReader.getInstance().loadConfig(appContext.getAssets(), "paikkuri-**.properties", "paikkuri-eu.properties");

            // Example: with androidVersion "13" this gives "iQ-Paikkuri/3.4.15 (Android/13)".
            String userAgent = String.format("%s/%s (Android/%s)", "iQ-Paikkuri", "3.4.15", PermissionConstants.androidVersion);

            ArrayList<String> languages = FeatureFlags.getInstance().getList("APP_LANGUAGES");
            MilaFen.getInstance().initialize(context,userAgent, languages);

            // Only in-process broadcasts with the MILAFEN_USER_LOGOUT action reach this receiver.
            // The flag is checked on each broadcast, not at registration.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS")) {
                        Changers.clear();
                    }
                }
            }, new IntentFilter("MILAFEN_USER_LOGOUT"));

            HttpApiTask.setUserAgent(userAgent);

            // This relies on loadConfig above having already filled the reader.
            String url = AssetsPropertyReader.getInstance().getApiUrl();
            MilaFen.getInstance().setApiUrl(url);

            LocationFinder.getInstance().init(context);

            String region = MilaFen.getInstance().getConsumerIdentity();
            if (region != null && !region.isEmpty()) {
                initWithRegion(appContext, region);
            } else {
                initWithRegion(appContext, "");
            }
        } else {
            Log.e("MilaFenLayer", "context null!");
        }
    }

    /**
     * Loads the properties for the given region, falling back to the reader's already loaded
     * properties when that returns null. With neither, it only logs. The shop is re-initialized
     * and the region dispatched when the shop id, base URL or password differs from the current
     * ones.
     */
    public static void initWithRegion(Context context, String region) {
        Context appContext = context.getApplicationContext();

        Properties properties = AssetsPropertyReader.getInstance().loadProperties(appContext.getAssets(), region);
        if (properties == null) {
            properties = AssetsPropertyReader.getInstance().getProperties();
        }

        if (properties == null ) {
            Log.e("MilaFenLayer" , "ERROR Initialized MilaFen. properties is null !");
        } else {

            AssetsPropertyReader.getInstance().logProperties(properties);
            String baseUrl = properties.getProperty("api_url");
            String shopId = properties.getProperty("shop_id");
            String password = properties.getProperty("shop_password");

            // Any one of the three that differs re-initializes the shop. A null current value
            // throws NullPointerException here.
            if (!MilaFen.getInstance().getShopId().equals(shopId) ||
                    !MilaFen.getInstance().getBaseUrl().equals(baseUrl) ||
                    !MilaFen.getInstance().getPassword().equals(password)) {

                // The dispatched region comes from the properties file, not from the region
                // argument.
                String nw = properties.getProperty("region");

                MilaFen.getInstance().initShop( baseUrl, shopId, password);
                AppEventDispatcher.getInstance().setRegion(nw);

            }
        }
    }
}
