package app.barcode3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

/**
 * Opens the "value" of a product link in another app: a map for "geo" links, a browser for "url"
 * links.
 */
public class LinkOpener {
    private static final String TAG = "LinkOpener";

    public static void openGeo(Activity activity, JSONObject link) {
        String value = link.optString("value");
        open(activity, value.startsWith("geo:") ? value : "geo:" + value);
    }

    public static void openUrl(Activity activity, JSONObject link) {
        open(activity, link.optString("value"));
    }

    private static void open(Activity activity, String uri) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app for " + uri, e);
        }
    }
}
