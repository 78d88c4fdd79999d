/*
 * Initialized with the application, then records category/action/value/label events and takes a
 * region.
 */
package milafen;

import android.app.Application;
import android.content.Context;

public interface MilafenCallbacks {
    void initialize(Application application, Context context);
    void track(String category, String action, double value, String label);
    void setRegion(String region);
}
