package persistence;

import android.content.Context;

/**
 * The values that the event store's module provides from the context.
 */
public final class AppModule {
    private AppModule() {
    }

    public static String providePackageName(Context context) {
        return context.getPackageName();
    }
}
