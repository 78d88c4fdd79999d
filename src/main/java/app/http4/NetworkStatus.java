/*
 * Answers two connectivity questions from Android's ConnectivityManager. isOnline says offline,
 * and records offline in OnlineMonitor, when there is no active network or it has none of the
 * Wi-Fi, VPN, Ethernet or cellular transports. Otherwise its answer is OnlineMonitor's current
 * status, so a usable link alone does not make it online. isBackgroundRestricted reports whether
 * data saver restricts background data for this app.
 */
package app.http4;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

public abstract class NetworkStatus {

	public static synchronized boolean isOnline(Context context) {
		return checkNetwork(context);
	}

	private static synchronized boolean checkNetwork(Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager connmgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connmgr != null) {
				try {
					NetworkCapabilities networkCapabilities = connmgr.getNetworkCapabilities(connmgr.getActiveNetwork());
					if(networkCapabilities == null) {
						OnlineMonitor.getInstance().setStatus("offline_mode");
						return false;
					}

					// A network with only some other transport counts as offline.
					if (!(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
							&& !(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
							&& !(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
							&& !(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
						OnlineMonitor.getInstance().setStatus("offline_mode");
						return false;
					}
				} catch (NullPointerException ex) {
				}
			}
		}
		// A null context, a missing service or a caught NullPointerException also ends here,
		// leaving the answer to OnlineMonitor.
		result = OnlineMonitor.getInstance().getStatus().equals("online_mode");
		return result;
	}

	public static synchronized boolean isBackgroundRestricted(Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager connmgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// The status query exists from API 24; older releases always get false.
				if ((Build.VERSION.SDK_INT >= 24) && (connmgr != null)) {
					switch (connmgr.getRestrictBackgroundStatus()) {
					case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
						Log.w("NetworkStatus", "Restrict background: ENABLED -> restricted!");
						result = true;
						break;
					case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
					case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
						break;
					}
				}
			} catch (NullPointerException ex) {
			}
		}
		return result;
	}
}
