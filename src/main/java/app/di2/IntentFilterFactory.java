/*
 * Supplies an IntentFilter from PendingIntentFactory.batteryChangedFilter with no other inputs;
 * get() delegates to the static provideIntentFilter each time.
 */
package app.di2;

import android.content.IntentFilter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IntentFilterFactory implements Provider {
    private final PendingIntentFactory module;

    public IntentFilterFactory(PendingIntentFactory module) {
        this.module = module;
    }

    public static IntentFilter provideIntentFilter(PendingIntentFactory instance) {
        return Preconditions.checkNotNullFromProvides(instance.batteryChangedFilter());
    }

    public static IntentFilterFactory create(PendingIntentFactory instance) {
        return new IntentFilterFactory(instance);
    }

    @Override
    public IntentFilter get() {
        // Each call re-invokes the module, so whether callers share one filter depends on the
        // module.
        return provideIntentFilter(module);
    }
}
