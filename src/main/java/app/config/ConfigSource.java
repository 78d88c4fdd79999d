/*
 * Supplies string and long configuration values to callers, plus a clear operation whose effect is
 * left to implementations.
 */
package app.config;

public interface ConfigSource {
    void clear();

    String getAppVersion();

    String getDeviceId();

    String getEndpoint();

    long getExpiry();

    String getLocale();

    String getRegion();

    String getSecret();

    long getStartTime();

    String getToken();

    String getUserId();
}
