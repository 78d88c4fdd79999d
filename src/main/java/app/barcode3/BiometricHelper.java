package app.barcode3;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import net.milafen.paikkuri.R;

/**
 * Asks the system biometric prompt to confirm the user in place of the PIN. Results go to an
 * AuthCallback as status codes: 1 with "biometric_check_success" on success, -1 for a rejected
 * finger, -2 with the system's help text, -3 when the user turns to PIN entry, and the system
 * error code (7 and 9 are lockouts) with its text on other errors.
 */
public class BiometricHelper {
    public interface AuthCallback {
        void onResult(int status, String message);
    }

    private final Context context;
    private FragmentActivity activity;
    private CancellationSignal cancellationSignal;

    public BiometricHelper(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Returns whether biometrics can be used with this activity.
     */
    public boolean initialize(FragmentActivity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        return canUseBiometrics(this.activity);
    }

    /**
     * True only when the device has biometric hardware with an enrolled biometric.
     */
    @SuppressWarnings("deprecation")
    public boolean canUseBiometrics(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public void authenticate2(final AuthCallback callback) {
        if (activity == null || !canUseBiometrics(activity)) {
            callback.onResult(-3, "");
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(context.getString(R.string.accept_purchase_pin_finger))
                .setNegativeButton(context.getString(R.string.dlg_common_button_cancel), activity.getMainExecutor(),
                        (dialog, which) -> callback.onResult(-3, ""))
                .build();
        cancellationSignal = new CancellationSignal();
        prompt.authenticate(cancellationSignal, activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onResult(1, "biometric_check_success");
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onResult(-1, "");
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onResult(-2, String.valueOf(helpString));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                    callback.onResult(-3, String.valueOf(errString));
                } else {
                    callback.onResult(errorCode, String.valueOf(errString));
                }
            }
        });
    }
}
