package providers

import android.app.Notification
import de.solvaren.tracker.internal.core.events.batch.SDKSettings
import app.inject.EventProcessor
import app.session.Session
import app.time.TimeController

/**
 * The [TrackerSettings] provider.
 * This provider contains methods, that let you configure the library.
 */
class TrackerSettings internal constructor(
    private val eventProcessor: EventProcessor,
    private val timeController: TimeController,
    private val session: Session
) {

    /**
     * The tracker foreground [Notification] as part of the settings.
     */
    private var currentNotification: Notification? = null

    /**
     * Hand the current SDK settings to the event processor.
     */
    fun sendSettings() {
        // The timestamp is taken at send time, not at the moment the state changed.
        val timestamp = timeController.now()
        val settings = SDKSettings(timestamp, isEnabled)
        eventProcessor.process(settings)
    }

    // Setter / Getter Functions

    /**
     * Set the foreground [Notification] the library uses; it is marked as ongoing.
     *
     * @param value Notification.
     */
    fun setNotification(value: Notification) {
        // The flag is OR-ed in, so the caller's other flags stay. The passed object itself is
        // changed and kept.
        currentNotification = value?.apply {
            flags = flags or Notification.FLAG_ONGOING_EVENT
        }
    }

    /**
     * Configure the user identification. It is only stored, if it changed.
     *
     * @param value User ID.
     */
    fun setUserId(value: String?) {
        // Compared with the stored ID, so setting the same ID again writes nothing.
        if (userId != value) {
            session.internalSettings = value
        }
    }

    /**
     * Set the enabling state of the library configuration. On a change, the state is
     * stored and the settings are sent again.
     *
     * @param value Enabling state.
     */
    fun setEnabled(value: Boolean) {
        if (isEnabled != value) {
            // Stored before sending, because sendSettings() reads isEnabled from the session. In
            // the other order the old state would be sent.
            session.isWifiOnlyDataTransfer = value
            sendSettings()
        }
    }

    /**
     * The current user ID.
     *
     * @return String
     */
    val userId: String?
        get() {
            return session.internalSettings
        }

    /**
     * The foreground service notification.
     *
     * @return Notification
     */
    val notification: Notification
        get() {
            // Throws IllegalStateException until setNotification() has been called.
            return currentNotification ?: error(
                message = "Notification has not been initialized."
            )
        }

    /**
     * The enabled state of the library.
     *
     * @return Boolean
     */
    val isEnabled: Boolean
        get() {
            return session.isWifiOnlyDataTransfer
        }

}
