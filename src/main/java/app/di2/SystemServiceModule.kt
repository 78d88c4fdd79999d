package app.di2

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.PowerManager
import app.device.SettingsClientProvider

/**
 * The platform's system services that the tracker's parts are built on.
 */
class SystemServiceModule {

    fun provideActivityManager(application: Application): ActivityManager =
        application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    fun provideConnectivityManager(application: Application): ConnectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun provideLocationManager(application: Application): LocationManager =
        application.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun provideNotificationManager(application: Application): NotificationManager =
        application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun providePackageManager(application: Application): PackageManager = application.packageManager

    fun providePowerManager(application: Application): PowerManager =
        application.getSystemService(Context.POWER_SERVICE) as PowerManager

    fun provideSensorManager(application: Application): SensorManager =
        application.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    fun provideSettingsClient(): SettingsClientProvider = SettingsClientProvider()
}
