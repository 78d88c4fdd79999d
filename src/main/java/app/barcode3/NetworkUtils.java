package app.barcode3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.Objects;

public abstract class NetworkUtils {

    /**
     * An active cellular network counts as available without further checks. Otherwise the result
     * comes from the network info check.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // No connectivity service means no network.
        if (connectivityManager == null) {
            return false;
        }

        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCaps = connectivityManager.getNetworkCapabilities(activeNetwork);

        if (networkCaps != null && networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return true;
        }

        if (hasConnectedNetworkInfo(connectivityManager)) {
            return true;
        }

        return false;
    }


    @SuppressLint("MissingPermission")
    private static boolean hasConnectedNetworkInfo(ConnectivityManager cm) {
        if (cm != null) {
            try {
                // requireNonNull turns a null network info into an exception, and any failure
                // reports false.
                return Objects.requireNonNull(cm.getNetworkInfo(0)).isConnected();
            }
            catch (Exception ex) {
                return false;
            }
        }

        return false;
    }

}
