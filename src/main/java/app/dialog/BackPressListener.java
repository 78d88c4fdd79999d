/*
 * Callback that TimeSyncDialog's back-key handler calls through onBack.
 */
package app.dialog;

public interface BackPressListener {
    void onBack();
}
