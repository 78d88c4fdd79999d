/*
 * Application class that sets up localisation, optional Changers tracking and app-wide
 * initialisation, then watches activity starts and stops. attachBaseContext wraps the base context
 * through LanguageUpdater before anything else runs. onCreate starts Changers only when the
 * SHOW_CHANGERS flag is set, runs AppInitializer and registers itself for activity callbacks. The
 * started-activity count and the last stop's configuration-change flag together decide when
 * MainActivity.checkFastLogin is called.
 */
package net.valdeza.turunjoukkoliikenne;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;

import app.barcode3.LanguageUpdater;
import app.init.AppInitializer;

import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.activity.NotificationChannelFactory;
import com.zenrania.sdk.activity.NotificationSetup;
import com.zenrania.sdk.app.Changers;

import config.FeatureFlags;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.milafen.paikkuri.R;

public class MainApp extends Application implements Application.ActivityLifecycleCallbacks, androidx.work.Configuration.Provider {
    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so it counts activities that are
     * started and not yet stopped. It equals 1 right after the move from none to one.
     */
    private int activeActivityCount = 0;
    /**
     * Set from the activity that stopped last. On a rotation, the old activity stops with
     * isChangingConfigurations true (count 1 to 0) and the new one starts (0 to 1). This flag then
     * keeps checkFastLogin from running again.
     */
    private boolean wasChangingConfigurations = false;

    /**
     * Stays null unless startChangers or setChangers runs, so getChangers can return null.
     */
    private Changers changers = null;

    private Notification createTrackingNotification() {
        Intent bridge = new Intent(this, WebActivity.class);
        // Android 12 and later reject a PendingIntent without a mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, bridge, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String text = getString(R.string.changers_tracking_notification);
        // The channel id must match the one created in createNotificationChannel2.
        return new NotificationCompat.Builder(this, "net.milafen.paikkuri.notification_channel_persistent").setContentIntent(contentIntent).setContentText(text).setSmallIcon(R.drawable.ic_notification).setGroup("net.milafen.paikkuri.TRACKING").setPriority(NotificationCompat.PRIORITY_LOW).setCategory("service").build();
    }

    private void createNotificationChannel2() {
        // Notification channels exist only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationSetup.setUp();
        NotificationChannel channel = NotificationChannelFactory.createChannel("net.milafen.paikkuri.notification_channel_persistent", getString(R.string.navigation_changers), 1);
        channel.setDescription(getString(R.string.navigation_changers));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @Override // android.content.ContextWrapper
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
        // Runs after super.attachBaseContext, once the application has its base context.
        MultiDex.install(this);
    }

    /** WorkManager's configuration where the manifest's startup provider has not initialised it (the host). */
    @Override // androidx.work.Configuration.Provider
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    public Changers getChangers() {
        return this.changers;
    }

    public void startChangers() {
        // The channel is created before the notification that names it is built and passed into
        // Changers.Settings. The resulting Changers instance is kept for getChangers.
        createNotificationChannel2();
        Notification trackingNotification = createTrackingNotification();
        Changers changers = Changers.with(this, new Changers.Settings("", "", "", trackingNotification, getString(R.string.app_name), "3.4.15", ""), true);
        setChangers(changers);
    }

    public void setChangers(Changers changers) {
        this.changers = changers;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LanguageUpdater.wrapContext(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        // first started activity that does not come from a configuration change
        if (++this.activeActivityCount == 1 && !this.wasChangingConfigurations && activity.getClass().equals(MainActivity.class)) {
            ((MainActivity) activity).checkFastLogin();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        // Recorded from this stop and read on the next onActivityStarted.
        this.wasChangingConfigurations = activity.isChangingConfigurations();
        this.activeActivityCount--;
    }

    @Override // android.app.Application, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUpdater.wrapContext(this);
    }

    @Override // android.app.Application, android.content.ComponentCallbacks
    public void onCreate() {
        super.onCreate();
        // Changers is set up before AppInitializer runs, and only when SHOW_CHANGERS is true.
        if (FeatureFlags.getInstance().getBoolean("SHOW_CHANGERS")) {
            startChangers();
        }
        AppInitializer appInit = new AppInitializer();
        appInit.onCreate(this, getBaseContext());
        appInit.initialize(getBaseContext());
        // Registered last. Activities start only after Application.onCreate returns, so the count
        // begins from zero.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Resume, pause, state saving and destruction play no part in the count or the fast-login
     * check.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }
}
