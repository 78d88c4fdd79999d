/*
 * Receives each state change of an account add with its shared status.
 */
package billing.account;

public interface StateListener {
    void onStateChanged(int state, LicenseStatus status);
}
