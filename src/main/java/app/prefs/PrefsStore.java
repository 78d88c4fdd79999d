package app.prefs;

/**
 * MilaFen's request dispatcher slot; MilaFen.initialize calls init and nothing else uses it.
 */
public class PrefsStore {
    public void init() {
    }
}
