package de.solvaren.tracker;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The tracker's public entry point. Its one implementation is app.tracker.SolvaRenImpl, which must
 * be initialized in the Application's onCreate() before any other call.
 */
public abstract class SolvaRen {

    /**
     * Receives the tracker's events (tracking started or stopped, location, battery settings,
     * transmissions) on the main thread.
     */
    public interface Callback {
        void onEvent(Event event);
    }

    /**
     * The implementation sits with the tracker's internals in app.tracker, which this public class
     * does not compile against, so it is found by name.
     */
    public static SolvaRen getInstance() {
        try {
            Object companion = Class.forName("app.tracker.SolvaRenImpl").getField("Companion").get(null);
            return (SolvaRen) companion.getClass().getMethod("getInstance").invoke(companion);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The tracker implementation is not available", e);
        }
    }

    public abstract void initialize(Application application, Notification notification, Callback callback);

    public abstract void start();

    public abstract void stop();

    public abstract boolean isTrackingActive();

    public abstract void clearData(Function0<Unit> onComplete);

    public abstract String getUserToken();

    public abstract void setUserToken(String token);

    public abstract String getInternalSettings();

    public abstract void setInternalSettings(String settings);

    public abstract Notification getNotification();

    public abstract void setNotification(Notification notification);

    public abstract boolean getWifiOnlyDataTransfer();

    public abstract void setWifiOnlyDataTransfer(boolean enabled);

    public abstract List<String> getRequiredPermissions();

    public abstract List<String> getDeniedRequiredPermissions();

    public abstract boolean hasRequiredPermissions();

    public abstract boolean hasRequiredLocationSettings();

    public abstract void requestRequiredLocationSettings(Activity activity, int requestCode);

    public abstract boolean isBatteryOptimizationsEnabled();

    public abstract boolean isPowerSaveModeEnabled();

    public abstract String getVersion();
}
