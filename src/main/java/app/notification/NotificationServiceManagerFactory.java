package app.notification;

import android.app.NotificationManager;
import app.factory.BuildInfoProvider;
import javax.inject.Provider;

/**
 * Builds a new NotificationServiceManager on each get() from the two providers.
 */
public final class NotificationServiceManagerFactory implements Provider {
    private final Provider notificationManagerProvider;
    private final Provider buildInfoProvider;

    public NotificationServiceManagerFactory(Provider notificationManagerProvider, Provider buildInfoProvider) {
        this.notificationManagerProvider = notificationManagerProvider;
        this.buildInfoProvider = buildInfoProvider;
    }

    public static NotificationServiceManagerFactory create(Provider notificationManagerProvider, Provider buildInfoProvider) {
        return new NotificationServiceManagerFactory(notificationManagerProvider, buildInfoProvider);
    }

    @Override
    public NotificationServiceManager get() {
        return new NotificationServiceManager((NotificationManager) notificationManagerProvider.get(), (BuildInfoProvider) buildInfoProvider.get());
    }
}
