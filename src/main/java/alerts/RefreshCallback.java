package alerts;

/**
 * Lets a service info page ask its activity to load the alerts again.
 */
public interface RefreshCallback {
    void refresh();
}
