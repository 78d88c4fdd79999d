package app.service

/** The foreground service's binder: it hands out the service. */
interface ForegroundBinder {
    fun getService(): NotificationHandler
}
