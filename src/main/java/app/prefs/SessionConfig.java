package app.prefs;

/**
 * Settings of the restored session held by UserPreferences: the debug flag that UserManager keeps in
 * step with the consumer's DEBUG_1 flag.
 */
public class SessionConfig {
    private boolean debug = false;

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Active while debug is on.
     */
    public synchronized boolean isActive() {
        return debug;
    }
}
