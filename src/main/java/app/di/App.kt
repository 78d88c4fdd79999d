package app.di

import android.app.Application
import app.di2.ApiModule
import app.di2.AppModule

/**
 * Holds the tracker's graph for the process. init builds it once from the Application; the
 * workers, receivers, the service and SolvaRenImpl inject themselves through component().
 */
object App {
    @Volatile
    private var graph: TrackerComponent? = null

    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        if (graph == null) {
            graph = TrackerComponentHolder.builder().setAppModule(AppModule(application)).setStorageModule(ApiModule(application)).build()
        }
    }

    @JvmStatic
    fun component(): TrackerComponent =
        graph ?: throw IllegalStateException("The tracker's graph is not built: App.init was not called.")
}
