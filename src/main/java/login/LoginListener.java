package login;

/**
 * Told by LoginDispatcher, on the main thread, of the uuid that logged in, or null when the login
 * failed.
 */
public interface LoginListener {
    void onLogin(String uuid);
}
