/*
 * Holds one Android Context, storing the application context of whatever is passed, while a null
 * argument leaves the current value untouched.
 */
package app;

import android.content.Context;

public class ContextHolder {

    private Context context = null;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // keep only the application context
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

}
