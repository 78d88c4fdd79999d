/*
 * Process-wide singleton that implements MilafenCallbacks itself and passes each callback
 * (initialize, track, setRegion) on to every entry of its listener list, in list order.
 * getInstance creates the one instance on first use and returns that same instance afterwards.
 */
package app.init;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import milafen.MilafenCallbacks;

public class AppEventDispatcher implements MilafenCallbacks {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppEventDispatcher instance;
    private final ArrayList<MilafenCallbacks> listeners = new ArrayList<>();

    protected AppEventDispatcher() {
    }

    public static synchronized AppEventDispatcher getInstance() {
        AppEventDispatcher appEventDispatcher;
        // The static synchronized method already holds the class monitor, so this block reenters
        // the same lock.
        synchronized (AppEventDispatcher.class) {
            if (instance == null) {
                instance = new AppEventDispatcher();
            }
            appEventDispatcher = instance;
        }
        return appEventDispatcher;
    }

    @Override // milafen.MilafenCallbacks
    public void initialize(Application application, Context context) {
        // A listener that throws stops the pass for the listeners after it, and the list's
        // fail-fast iterator throws if the list changes during a pass.
        Iterator<MilafenCallbacks> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().initialize(application, context);
        }
    }

    @Override // milafen.MilafenCallbacks
    public void track(String str, String str2, double value, String str3) {
        Iterator<MilafenCallbacks> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().track(str, str2, value, str3);
        }
    }

    @Override // milafen.MilafenCallbacks
    public void setRegion(String str) {
        Iterator<MilafenCallbacks> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().setRegion(str);
        }
    }

    public void reset() {
    }
}
