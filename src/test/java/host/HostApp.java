package host;

import net.valdeza.turunjoukkoliikenne.MainApp;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The host's process start (robolectric.properties names it for the start command and the tests):
 * the device's AndroidKeyStore is there before MainApp starts, as on a device, where MainApp's
 * start already initialises the tracker.
 */
public class HostApp extends MainApp {
    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        super.onCreate();
    }
}
