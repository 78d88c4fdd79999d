package app.di2

import android.content.Context
import com.zenrania.sdk.BuildConfig
import retrofit2.Retrofit
import tracker.transmission.EventBatchApi
import java.util.Properties

/**
 * The event server's API. Its address is the base_url of the tracker's settings on this machine
 * (assets/solvaren-tracker.properties), else BuildConfig.TRACKING_BASE_URL; the system property
 * solvaren.tracker.url, where set, points it at a stand-in on another port (the tests' free ports).
 */
class ApiModule @JvmOverloads constructor(private val context: Context? = null) {

    fun provideEventBatchApi(): EventBatchApi =
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .build()
            .create(EventBatchApi::class.java)

    private fun baseUrl(): String {
        val settings = Properties()
        context?.assets?.open("solvaren-tracker.properties")?.use { settings.load(it) }
        val url = System.getProperty("solvaren.tracker.url") ?: settings.getProperty("base_url", BuildConfig.TRACKING_BASE_URL)
        return url.trimEnd('/') + "/"
    }
}
