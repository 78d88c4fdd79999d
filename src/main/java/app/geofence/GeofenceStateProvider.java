/*
 * Supplies GeofenceEventParser objects: get and create build a new parser on every call, while the
 * provider itself is one shared instance returned by getInstance.
 */
package app.geofence;

import javax.inject.Provider;

public final class GeofenceStateProvider implements Provider {


    public static GeofenceEventParser create() {
        return new GeofenceEventParser();
    }

    public static GeofenceStateProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public GeofenceEventParser get() {
        return create();
    }

    // Lazily initialised singleton holder.
    private abstract static class InstanceHolder {
        private static final GeofenceStateProvider INSTANCE = new GeofenceStateProvider();
    }
}
