package app.prefs;

/**
 * Created with MilaFen and initialised with the consumer session in MilaFen.initialize; it holds
 * nothing yet.
 */
public class PrefsStore {
    public void init() {
    }
}
