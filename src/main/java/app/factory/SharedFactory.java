/*
 * Singleton provider whose get() returns a new BuildInfoProvider on every call.
 */
package app.factory;

import javax.inject.Provider;

public final class SharedFactory implements Provider<BuildInfoProvider> {
    /**
     * The holder class is initialized by the JVM on the first getInstance call, so the singleton
     * is created lazily and once.
     */
    private abstract static class InstanceHolder {
        private static final SharedFactory INSTANCE = new SharedFactory();
    }
    public static SharedFactory getInstance() {
        return SharedFactory.InstanceHolder.INSTANCE;
    }
    public static BuildInfoProvider createHandler() {
        return new BuildInfoProvider();
    }

    @Override
    public BuildInfoProvider get() {
        BuildInfoProvider infoProvider = SharedFactory.createHandler();
        return infoProvider;
    }
}
