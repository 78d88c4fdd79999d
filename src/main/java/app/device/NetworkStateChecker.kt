package app.device

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo

/**
 * Checks the connectivity state of the device.
 */
class NetworkStateChecker(
    private val connectivityManager: ConnectivityManager
) {

    /**
     * This is read again on every access, so each check sees the current active network. It is
     * null when there is none.
     */
    private val activeInfo: NetworkInfo?
        get() = connectivityManager.activeNetworkInfo


    /**
     * Return the capabilities of the passed [network].
     *
     * @param network the network whose capabilities are requested.
     * @return the capabilities or null if the network is unknown.
     */
    fun getCapabilities(network: Network): NetworkCapabilities? {
        return connectivityManager.getNetworkCapabilities(network)
    }

    /**
     * Returns true if a connected network is available.
     */
    fun isConnected(): Boolean {
        val active = activeInfo
        // A network that is still connecting also counts as connected.
        return active != null && active.isConnectedOrConnecting
    }

    /**
     * Returns true if a connected network with type [ConnectivityManager.TYPE_WIFI] is available.
     */
    fun isConnectedToWifi(): Boolean {
        val active = activeInfo
        return active != null && active.isConnectedOrConnecting
                && activeInfo?.type == ConnectivityManager.TYPE_WIFI
    }
}
