/*
 * Works as a javax.inject Provider that hands out a new ProvidedInstance on each get, while the
 * provider itself is one shared, lazily created object.
 */
package app.factory2;

import javax.inject.Provider;

public final class InstanceProvider implements Provider {
    /**
     * The nested holder defers creating the shared provider until getInstance first touches it.
     */
    private static abstract class InstanceHolder {
        private static final InstanceProvider instance = new InstanceProvider();
    }

    public static InstanceProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static ProvidedInstance newInstance() {
        return new ProvidedInstance();
    }

    @Override
    public ProvidedInstance get() {
        return newInstance();
    }
}
