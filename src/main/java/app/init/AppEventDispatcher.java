package app.init;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import sdk.AppCallbacks;

/**
 * Forwards each callback to every entry in listeners, in list order.
 */
public class AppEventDispatcher implements AppCallbacks {
    private static AppEventDispatcher instance;
    private final ArrayList<AppCallbacks> listeners = new ArrayList<>();

    protected AppEventDispatcher() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized AppEventDispatcher getInstance() {
        AppEventDispatcher appEventDispatcher;
        synchronized (AppEventDispatcher.class) {
            if (instance == null) {
                instance = new AppEventDispatcher();
            }
            appEventDispatcher = instance;
        }
        return appEventDispatcher;
    }

    @Override // sdk.AppCallbacks
    public void initialize(Application application, Context context) {
        // Iterates the live list. If the list changes during a dispatch, the ArrayList iterator
        // throws ConcurrentModificationException.
        Iterator<AppCallbacks> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().initialize(application, context);
        }
    }

    @Override // sdk.AppCallbacks
    public void track(String str, String str2, double value, String str3) {
        Iterator<AppCallbacks> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().track(str, str2, value, str3);
        }
    }

    @Override // sdk.AppCallbacks
    public void setRegion(String str) {
        Iterator<AppCallbacks> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().setRegion(str);
        }
    }

    /**
     * Does nothing here. onCreate calls it before initialize.
     */
    public void reset() {
    }
}
