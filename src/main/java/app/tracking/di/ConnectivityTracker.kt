package app.tracking.di

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.di.App
import app.inject.EventProcessor
import app.session.Session
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import org.greenrobot.eventbus.EventBus

/**
 * Tracks the kind of network the device is on: each change of it becomes a Connectivity event,
 * and the last one is kept in the session.
 */
class ConnectivityTracker(
    private val eventProcessor: EventProcessor,
    private val connectivityManager: ConnectivityManager,
    private val trackerEventBus: EventBus,
    private val session: Session
) : Tracking() {
    private var started = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = report()

        override fun onLost(network: Network) = report()

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = report()
    }

    fun start() {
        if (started) return
        started = true
        App.component().injectTracking(this)
        report()
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    fun stop() {
        if (!started) return
        started = false
        connectivityManager.unregisterNetworkCallback(callback)
    }

    private fun currentStatus(): Connectivity.Status = when {
        !networkStateChecker.isConnected() -> Connectivity.Status.DISCONNECTED
        networkStateChecker.isConnectedToWifi() -> Connectivity.Status.WIFI
        isMobile() -> Connectivity.Status.MOBILE
        else -> Connectivity.Status.OTHER
    }

    private fun isMobile(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        return networkStateChecker.getCapabilities(network)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }

    @Synchronized
    private fun report() {
        val status = currentStatus()
        if (status == session.connectivityStatus) return
        session.connectivityStatus = status
        eventProcessor.process(Connectivity(timeController.now(), status))
    }
}
