/*
 * Builds the app's dependencies, one new object per provider call, except provideWorkManager,
 * which returns a shared instance. Some providers take earlier products as arguments, which fixes
 * the call order: provideDatabaseBuilder, then provideTrackerDatabase, then
 * provideTrackerRepository. The only state is the Application passed at construction.
 * provideSessionManager reads that Application, while the other providers take one as an argument.
 */
package app.di2

import android.app.Application
import android.content.pm.PackageManager
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.work.WorkManager
import app.clock.TimeSource
import components.ActivityComponents
import components.AppComponents
import components.FragmentComponents
import app.config.ConfigSource
import app.config.DeviceInfo
import app.config.SessionIdGenerator
import app.coroutines.DispatcherProvider
import app.crypto.CryptoHelper
import app.crypto.CryptoSettings
import app.crypto.KeyStoreWrapper
import app.database.DatabaseProvider
import app.repository.EventsRepository
import app.factory.BuildInfoProvider
import factories.SecureSessionStore
import app.json.JsonConverter
import app.repository.TrackerEventsRepository
import app.session.Session
import app.storage.DatabaseNameProvider
import app.time.TimeController
import de.solvaren.tracker.internal.persistence.database.Database
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusBuilder
import tracker.prefs.TrackerPrefsImpl

internal class AppModule(val application: Application) {

    /**
     * Room keys the database file on this path, so changing DatabaseNameProvider.getDatabasePath
     * makes the app open a different file.
     */
    fun provideDatabaseBuilder(application: Application): RoomDatabase.Builder<Database> =
        Room.databaseBuilder(
            application,
            Database::class.java,
            DatabaseNameProvider.getDatabasePath(application)
        )

    /**
     * The builder arrives unbuilt from provideDatabaseBuilder and is passed on as it is, along
     * with the SecureSessionStore and the literal true.
     */
    fun provideTrackerDatabase(
        application: Application,
        builder: RoomDatabase.Builder<Database>,
        secretsManager: SecureSessionStore
    ): DatabaseProvider =
        DatabaseProvider(application, builder, secretsManager, true)

    fun provideDeviceInfo(
        application: Application,
        packageManager: PackageManager,
        buildManager: BuildInfoProvider,
        session: Session,
        idGenerator: SessionIdGenerator
    ): ConfigSource =
        DeviceInfo(
            application,
            packageManager,
            buildManager,
            session,
            idGenerator
        )

    /**
     * Depends on the DatabaseProvider from provideTrackerDatabase, and callers see only the
     * EventsRepository interface.
     */
    fun provideTrackerRepository(
        trackerDatabase: DatabaseProvider,
        contextProvider: DispatcherProvider
    ) : EventsRepository =
        TrackerEventsRepository(trackerDatabase, contextProvider)

    fun provideFileStorage(application: Application): KeyStoreWrapper =
        KeyStoreWrapper(application)

    fun provideClock(): AppComponents = AppComponents()

    fun provideNetworkLogger(): CryptoHelper =
        CryptoHelper(CryptoSettings.DEFAULT)

    /**
     * WorkManager.getInstance returns the process-wide instance, so repeated calls give the same
     * object.
     */
    fun provideWorkManager(application: Application) =
        WorkManager.getInstance(application)

    /**
     * The bus is built from this in MilafenProvider: build() creates a bus separate from
     * EventBus.getDefault(), so posters and subscribers must share that instance.
     */
    fun provideEventBus(): EventBusBuilder =
        EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)


    fun provideSettingsStore(): JsonConverter =
        JsonConverter()

    fun provideMotionDetector(): ActivityComponents =
        ActivityComponents()

    fun provideStateStore(): FragmentComponents =
        FragmentComponents()

    /**
     * Uses the application held by AppModule rather than an argument, so the module must be built
     * with the running Application before this is called.
     */
    fun provideSessionManager(): Session =
        TrackerPrefsImpl(application)

    fun provideTimeController(): TimeController = TimeController(TimeSource.getInstance())

}
