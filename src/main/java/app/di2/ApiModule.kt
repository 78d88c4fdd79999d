package app.di2

import retrofit2.Retrofit
import tracker.transmission.EventBatchApi

/**
 * The event server's API. Its address is the setting solvaren.tracker.url (the tracker's event
 * server), so that it can point at this machine.
 */
class ApiModule {

    fun provideEventBatchApi(): EventBatchApi =
        Retrofit.Builder()
            .baseUrl(System.getProperty("solvaren.tracker.url", DEFAULT_URL))
            .build()
            .create(EventBatchApi::class.java)

    companion object {
        private const val DEFAULT_URL = "http://127.0.0.1:18090/"
    }
}
