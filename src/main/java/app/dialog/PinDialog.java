/*
 * Asks for a four-digit app PIN, or a biometric check, to unlock the app. In setup mode, once
 * unlocked, it shows the lock settings: an on/off checkbox and a timeout picker from 0 to 240
 * minutes, saved to PinLockManager as they change. Views are built in onCreateDialog. onStart then
 * works out whether fingerprint is offered, and onResume syncs the settings with PinLockManager
 * and resets the PIN entry, in that order on each show. Typed digits flow through the TextWatcher
 * into updateDots and, at four characters, into handleAuthResult. Biometric results reach the same
 * method through onPinStatus. A wrong PIN shows the remaining-attempt message. An expired session
 * leads through a logout message to ChangePinActivity, whose result either reopens the dialog in
 * setup mode or restarts the app at AppStartActivity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.MilaFen;
import app.barcode3.BiometricHelper;
import app.barcode3.KeyboardUtils;
import app.barcode3.PinLockManager;
import app.databinding.LockAppPinDialogBinding;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Objects;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.milafen.paikkuri.R;

public class PinDialog extends DialogFragment {
    private static final String TAG = "AppPinDialog";
    /**
     * Index i of this array pairs with index i of dotCircleIds; updateDots and blinkFirstDot loop
     * over a literal 4, so both arrays must keep exactly four entries.
     */
    private static final int[] pinDotIds = new int[]{R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4}; // always 4 digits
    private static final int[] dotCircleIds = new int[]{R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle, R.id.dot4Circle}; // always 4 digits
    /**
     * Filled in onCreateDialog by looking up the ids above in the dialog's content.
     */
    private View[] pinDots;
    private View[] dotCircles;
    private BiometricHelper pinPad;
    private Dialog dialog;
    private LockAppPinDialogBinding binding;
    /**
     * Set by the constructor, replaced by the host activity in onCreateDialog and cleared in
     * onDismiss.
     */
    private FragmentActivity activity;
    private String lockMessage;
    private String timeoutPrompt;
    /**
     * Set by unlockSuccess in setup mode so that onResume shows the settings again rather than the
     * PIN entry.
     */
    private boolean setupDone = false;
    /**
     * Whether the fingerprint area is offered: set true in onCreateDialog, and cleared by
     * refreshPinState when biometrics cannot be used and by hideError.
     */
    private boolean pinAvailable = false;
    private boolean setupMode;
    private Animation blinkAnimation;
    /**
     * Last invalid-PIN text shown, compared in beforeTextChanged so the watcher does not wipe that
     * message.
     */
    private String lastError;
    private int failCount = 0;
    /**
     * Timeout in minutes; 0 is shown as the "always lock" text.
     */
    private int timeoutMinutes = 0;
    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created.
     */
    private final ActivityResultLauncher changePinLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onChangePinResult(result));

    /**
     * The fragment manager recreates a shown dialog with this constructor; onCreate restores the
     * mode.
     */
    public PinDialog() {
        // Leaves activity null and setupMode false; onCreateDialog replaces activity, and onCreate
        // restores setupMode from saved state.
        this(null, false);
    }

    public PinDialog(FragmentActivity activity, boolean setupMode) {
        this.activity = activity;
        this.setupMode = setupMode;
    }

    /**
     * Blocks the back key unless the dialog is in setup mode.
     *
     * @param dialog   The Dialog interface associated with this event.
     * @param keyCode  The code for the physical key that was pressed.
     * @param keyEvent The KeyEvent object containing full information about the event.
     * @return True if the key is consumed.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        new StringBuilder().append("onKey  ").append(keyCode).append(" ").append(keyEvent);
        // In setup mode every key is handled normally; otherwise only the back key is consumed and
        // other keys pass through.
        if (setupMode)  // don't cancel if we are setting up the settings
            return false;
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Save and skip both only dismiss, because the picker and checkbox handlers have already
     * written each change to PinLockManager.
     */
    private void onCloseClick(View view) {
        if (dialog != null)
            dialog.dismiss();
    }

    private void onSkipClick(View view) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Tapping the dots or the field discards any digits typed so far and starts again from the
     * first dot.
     */
    private void onDotsClick(View view) {
        clearPin();
    }

    private void onPinInputClick(View view) { clearPin(); }

    /**
     * Stores the new value and, only when the prompt text is loaded, updates and announces the
     * label, saves the timeout and enables the save button; for 15 the "[timeout]" placeholder
     * becomes "15", and 0 shows the always-lock text.
     */
    private void onTimeoutChanged(NumberPicker numberPicker, int oldVal, int newVal){
        new StringBuilder().append("selected value: ").append(newVal);
        timeoutMinutes = newVal;

        if (timeoutPrompt != null) {
            if (newVal == 0) {
                binding.numPickerText.setText(R.string.use_app_lock_always);
            } else {
                binding.numPickerText.setText(timeoutPrompt.replace("[timeout]", Integer.toString(newVal)));
            }
            binding.numPickerText.announceForAccessibility(binding.numPickerText.getText());
            PinLockManager.getInstance().setPinTimeout(getContext(), timeoutMinutes);
            binding.saveButton.setEnabled(true);
        }
    }

    /**
     * Either way the timeout returns to 0; checking enables the picker and saves 0 as the timeout,
     * while unchecking hides the picker and calls PinLockManager.unlock.
     */
    private void onLockToggled(CompoundButton button, boolean checked) {
        timeoutMinutes = 0;
        binding.numberPicker.setValue(timeoutMinutes);
        if (timeoutMinutes == 0) {
            binding.numPickerText.setText(R.string.use_app_lock_always);
        } else {
            binding.numPickerText.setText(timeoutPrompt.replace("[timeout]", Integer.toString(timeoutMinutes)));
        }
        if (checked) {
            binding.numberPicker.setEnabled(true);
            binding.numPickerText.setVisibility(View.VISIBLE);
            binding.saveButton.setEnabled(true);
            PinLockManager.getInstance().setPinTimeout(getContext(), timeoutMinutes);
            binding.numberPicker.setVisibility(View.VISIBLE);
        } else {
            binding.numberPicker.setEnabled(false);
            binding.numPickerText.setVisibility(View.INVISIBLE);
            binding.saveButton.setEnabled(true);
            PinLockManager.getInstance().unlock(getContext());
            binding.numberPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Status 1 is passed on as a finger result with statusText; -1 is ignored; 7 and 9 show the
     * text and turn the fingerprint option off; -3 shows the PIN entry again and clears it; -2
     * shows the text and then falls into default, which shows the text only when failCount is
     * above 0.
     */
    private void onPinStatus(int status, String statusText) {
        // status codes reported by BiometricHelper
        switch (status) {
            case 1:
                handleAuthResult(statusText, "finger");
                break;
            case -1:
                break;
            case 7:
            case 9:
                binding.txtWarning.setText(statusText);
                binding.txtWarning.setVisibility(View.VISIBLE);
                hideError();
                break;
            case -3:
                binding.mainPinTableArea.setVisibility(View.VISIBLE);
                binding.pinDots.setVisibility(View.VISIBLE);
                clearPin();
                break;
            case -2:
                binding.txtWarning.setText(statusText);
                binding.txtWarning.setVisibility(View.VISIBLE);
                // fall through
            default:
                if (failCount > 0) {
                    binding.txtWarning.setVisibility(View.VISIBLE);
                    binding.txtWarning.setText(statusText);
                }
                break;
        }
    }

    /**
     * The keyboard is hidden and the field unfocused before authenticate2 starts, with onPinStatus
     * as the callback.
     */
    private void onFingerprintClick(BiometricHelper.AuthCallback authCallback, View view) {
        KeyboardUtils.hideKeyboard(getActivity(), binding.pinEdit);
        binding.pinEdit.clearFocus();
        pinPad.authenticate2(authCallback);
    }

    private void focusPinField() {
        try {
            View pinEdit = binding.pinEdit;
            if (pinEdit != null) {
                pinEdit.requestFocus();
                // last hack to try to show the keyboard
                new Handler(Looper.getMainLooper()).postDelayed(() -> postShowKeyboard(), 300);
            }
        } catch (Exception e) {
            // this happens if activity which holds this dialog has been finished or closed
            Log.e(TAG, "Exception when focusing pin, maybe activity has been closed", e);
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(getActivity(), binding.pinEdit);
    }

    private void postShowKeyboard() {
        try {
            View pinEdit = binding.pinEdit;
            if (pinEdit != null) {
                pinEdit.post(() -> showKeyboard());
            }
        } catch (Exception e) {
            // this happens if activity which holds this dialog has been finished or closed
            Log.e(TAG, "Exception when focusing pin, maybe activity has been closed", e);
        }
    }
    /**
     * Resets all four dots to the empty look and blinks only the first circle, marking position 0
     * as the next digit.
     */
    private void blinkFirstDot(){
        for (int i = 0; i < 4; i++) {
            pinDots[i].setBackgroundResource(R.drawable.dot_disable);
            dotCircles[i].clearAnimation();
            dotCircles[i].setVisibility(View.INVISIBLE);
        }
        dotCircles[0].startAnimation(blinkAnimation);
        dotCircles[0].setVisibility(View.VISIBLE);
    }

    /**
     * On Android 11 (API 30) and later, and only while attached to an activity, the status bar is
     * hidden through the insets controller; older versions only get the transparent, untitled
     * window set in setTransparentWindow.
     */
    private void hideStatusBar(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (getActivity() != null) {
                WindowInsetsController windowInsetsController;
                windowInsetsController =
                        Objects.requireNonNull(dialog.getWindow()).getInsetsController();
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                if (windowInsetsController != null) {
                    windowInsetsController.hide(WindowInsets.Type.statusBars());
                }
            }
        } else {
            setTransparentWindow(dialog);
        }
    }

    /**
     * Any exception from changing the window is ignored, so the dialog still opens with whatever
     * settings were applied.
     */
    private void setTransparentWindow(Dialog dialog) {
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * pinAvailable can only be turned off here, never on: it stays as it is only when biometrics
     * can be used and the flag is 1, either from getSessionTimeout for a verified consumer or
     * forced to 1, with account type 1, for an unverified one; a verified consumer whose value is
     * 2 loses fingerprint.
     */
    private void refreshPinState() {
        pinPad.initialize(activity);

        if (!pinPad.canUseBiometrics(getContext())) {
            pinAvailable = false;
        } else {
            int enableFingerPrint;
            if (MilaFen.getInstance().isConsumerVerified()) {
                enableFingerPrint = MilaFen.getInstance().getSessionTimeout();
            } else {
                MilaFen.getInstance().setAccountType(1);
                enableFingerPrint = 1;
            }
            if (enableFingerPrint != 1) {
                pinAvailable = false;
            }
        }

        // Each start resets failCount, so the default branch of onPinStatus keeps warnings hidden
        // until it is raised.
        failCount = 0;

        if (pinAvailable) {
            binding.fingerPrintConfirmArea.setVisibility(View.VISIBLE);
        } else {
            binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        }
        // make sure that the textfield is visible
        binding.mainPinTableArea.setVisibility(View.VISIBLE);
        binding.pinDots.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once fingerprint is off; otherwise the confirm button starts biometric
     * authentication, with results routed through onPinStatus.
     */
    private void setupFingerprint() {
        if (!pinAvailable)
            return;

        pinPad.initialize(activity);
        BiometricHelper.AuthCallback authCallback = (status, statusText) -> onPinStatus(status, statusText);
        if (pinPad.canUseBiometrics(getContext())) {
            binding.confirmButton.setVisibility(View.VISIBLE);
            binding.confirmButton.setOnClickListener((view) -> onFingerprintClick(authCallback, view));
        } else {
            binding.confirmButton.setVisibility(View.GONE);
        }
    }

    private void clearPin(){
        // setText fires the TextWatcher with an empty string, which is below four characters, so
        // it does not trigger a PIN check.
        binding.pinEdit.setText("");
        updateDots("");
        binding.mainPinTableArea.setVisibility(View.VISIBLE);
        // focus again with a short timeout so we should be OK
        new Handler(Looper.getMainLooper()).postDelayed(() -> focusPinField(), 50);
    }

    /**
     * Starts AppStartActivity in a fresh task that clears the existing one, passing 7 as the next
     * stage, then dismisses this dialog.
     */
    private void openAppStart() {
        Intent appStartIntent = new Intent(activity, AppStartActivity.class);
        appStartIntent.putExtra("appStartActivityNextStage", 7);
        appStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(appStartIntent);
        dialog.dismiss();
    }

    /**
     * For "12", dots 0 and 1 show as active, circle 2 blinks and dot 3 stays empty; at exactly
     * four characters blinkFirstDot resets everything to the empty look; longer input shows four
     * active dots and no blinking circle.
     */
    private void updateDots(String pin) {
        for (int i = 0; i < 4; i++) {
            if (i >= pin.length()) {
                pinDots[i].setBackgroundResource(R.drawable.dot_disable);
                dotCircles[i].setVisibility(View.INVISIBLE);
                dotCircles[i].clearAnimation();
                if (i == pin.length()) {
                    dotCircles[i].setVisibility(View.VISIBLE);
                    dotCircles[i].startAnimation(blinkAnimation);
                }
            } else {
                pinDots[i].setBackgroundResource(R.drawable.dot_active);
                dotCircles[i].clearAnimation();
                dotCircles[i].setVisibility(View.INVISIBLE);
            }
        }
        if (pin.length() == 4) {
            blinkFirstDot();
        }
    }

    /**
     * Clearing pinAvailable also makes later setupFingerprint calls return early.
     */
    private void hideError() {
        binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        pinAvailable = false;
    }

    /**
     * Opened through changePinLauncher, so its result arrives in onChangePinResult.
     */
    private void openChangePin() {
        Intent changeIntent = new Intent(activity, ChangePinActivity.class);
        changeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        changeIntent.putExtra("EnableBackButton", false);
        changeIntent.putExtra("FromAcceptPurchase", true);
        changePinLauncher.launch(changeIntent);
    }

    /**
     * For a PIN, getIntOption turns the typed text into a remaining-fail count, and 0 means
     * success; a finger result succeeds only on "biometric_check_success" and otherwise keeps the
     * default 4. A failed finger result while fingerprint is offered shows the message with
     * failCount and returns early; otherwise a failure either leads to logout when the session has
     * expired or shows the message with the count, e.g. 2 replacing "{attempt}". Any exception is
     * only logged.
     */
    private synchronized void handleAuthResult(String result, String authType) {
        new StringBuilder().append("handleFinished ").append(authType);
        try {
            boolean biometricCheckSuccess = result.equals("biometric_check_success");
            int pinFailCount = 4;
            if (!biometricCheckSuccess && pinAvailable && authType.equals("finger")) {
                String pinInvalidMessage = getString(R.string.dlg_pin_invalid_message);
                pinInvalidMessage = pinInvalidMessage.replace("{attempt}", String.valueOf(this.failCount));
                binding.txtWarning.setText(pinInvalidMessage);
                binding.txtWarning.setVisibility(View.VISIBLE);
                // Clearing the text re-enters the TextWatcher with an empty string, which only
                // resets the dots.
                binding.pinEdit.setText("");
                updateDots("");
                return;
            }
            if (authType.equals("pin")) {
                String pinOptions = result;
                pinFailCount = MilaFen.getInstance().getIntOption(pinOptions);
            }
            // The consumer session status is reset on both kinds of success in unlockSuccess; a
            // biometric success also clears the warning here.
            if (biometricCheckSuccess || pinFailCount == 0) {
                if (biometricCheckSuccess) {
                    MilaFen.getInstance().getConsumerSession().resetStatus();
                    binding.txtWarning.setText("");
                    binding.txtWarning.setVisibility(View.GONE);
                }
                unlockSuccess();
            } else {
                if (pinFailCount != 4) {
                    new StringBuilder().append("Pin is not ok. Pin fail count is ").append(pinFailCount);
                }
                if (MilaFen.getInstance().getConsumerSession().isSessionExpired()) {
                    confirmLogout();
                } else {
                    String pinInvalidMessage = getString(R.string.dlg_pin_invalid_message);
                    pinInvalidMessage = pinInvalidMessage.replace("{attempt}", String.valueOf(pinFailCount));
                    binding.txtWarning.setVisibility(View.VISIBLE);
                    binding.txtWarning.setText(pinInvalidMessage);
                    lastError = pinInvalidMessage;       // keep a local copy to detect if user has started to write
                    // lastError is set before this setText, so beforeTextChanged sees the same
                    // text and keeps the warning visible.
                    binding.pinEdit.setText("");
                    updateDots("");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "*** Exception in HandleFinished ***", ex);
        }
    }

    private synchronized void confirmLogout() {
        showLogoutDialog();
    }

    /**
     * Dismissing the logout message, by any means, opens ChangePinActivity.
     */
    private void showLogoutDialog() {
        try {
            MessageDialog
                .show(activity.getSupportFragmentManager(),
                        0, R.string.dlg_pin_logout_message)
                .setOnDismissListener((DialogInterface dialog) -> onLogoutConfirmed(dialog));
        } catch (Exception ex) {
            Log.e(TAG, "Exception " + ex.getMessage());
        }
    }

    /**
     * In setup mode the dialog stays open and switches from PIN entry to the settings view at
     * full-screen size; otherwise unlocking just dismisses it.
     */
    private synchronized void unlockSuccess() {
        MilaFen.getInstance().getConsumerSession().resetStatus();
        KeyboardUtils.hideKeyboard(getActivity(), binding.pinEdit);

        if (setupMode) {
            setupDone = true;           // handle any calls to OnResume()
            binding.settings.setVisibility(View.VISIBLE);
            if (binding.txtMessage != null) {
                binding.pinEdit.setVisibility(View.GONE);              // hide the pin entry
                binding.txtMessage.setText(lockMessage);    // set new message
                binding.fingerPrintConfirmArea.setVisibility(View.GONE);  // hide this layout
                binding.pinDots.setVisibility(View.GONE);
                binding.buttonsView.setVisibility(View.VISIBLE);
                binding.numberPicker.requestFocus();
                // cancelButton takes focus last, so it ends up focused, not the picker.
                binding.cancelButton.requestFocus();
                binding.txtWarning.setVisibility(View.GONE);
                try {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);     // set full screen
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            dialog.dismiss();
        }
    }

    private void onLogoutConfirmed(DialogInterface dialogInterface) {
        openChangePin();
    }

    /**
     * On RESULT_OK, with both activity and dialog still set, the current dialog is dismissed and
     * dropped, and a new setup-mode PinDialog is added only if this one was in setup mode. On
     * RESULT_CANCELED the app restarts at AppStartActivity. Other result codes do nothing.
     */
    private void onChangePinResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (activity != null && dialog != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                PinDialog pin = new PinDialog(getActivity(), true);
                dialog.dismiss();
                dialog = null;      // dismiss and drop the current dialog
                if (setupMode)
                    pin.commitDialog(fm, pin); // show the new dialog
            }
        }
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            openAppStart();
        }
    }

    /**
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state,
     * at the cost that this add may be missing from that saved state.
     */
    public void commitDialog(FragmentManager fragmentManager, DialogFragment dialogFragment){
        try {
            fragmentManager.beginTransaction()
                .add(dialogFragment, "AppPinDialog")
                .commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e(TAG, "Exception", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only setupMode is restored; every other field is rebuilt in onCreateDialog and the
            // later lifecycle steps.
            setupMode = savedInstanceState.getBoolean("setupMode");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LockAppPinDialogBinding.inflate(getLayoutInflater());
        // Whatever activity was passed to the constructor is replaced by the host activity here.
        activity = requireActivity();
        Dialog appPinDialog = new Dialog(activity, R.style.AppCompatDialogStyle);
        appPinDialog.setOnKeyListener((dialogInterface, keyId, keyEvent) -> onBackKey(dialogInterface, keyId, keyEvent));
        appPinDialog.setContentView(binding.getRoot());
        // Kept in a field so the click handlers, unlockSuccess and onChangePinResult can dismiss
        // this dialog or resize its window.
        dialog = appPinDialog;
        appPinDialog.setCanceledOnTouchOutside(false);
        // With both set to false, neither the back key nor a tap outside closes the dialog; only
        // the explicit dismiss calls do.
        appPinDialog.setCancelable(false);
        hideStatusBar(appPinDialog);

        // Access controls :
        pinPad = new BiometricHelper(getContext(), getActivity());

        // Clear any previous consumer session
        MilaFen.getInstance().clearConsumerSession();
        // Starting value for the picker; onResume reads it again.
        timeoutMinutes = PinLockManager.getInstance().getPinTimeout();

        // Set up locking dialog's messages
        lockMessage = requireContext().getResources().getString(R.string.app_lock_timeout_message);
        timeoutPrompt = requireContext().getResources().getString(R.string.app_lock_timeout_from_start);

        binding.numberPicker.setMinValue(0);
        // Range 0 to 240 minutes.
        binding.numberPicker.setMaxValue(240);

        binding.settings.setVisibility(View.GONE);
        binding.saveButton.setEnabled(false);   // disable this button until the NumberPicker has been touched
        binding.saveButton.setOnClickListener(v -> onCloseClick(v));
        binding.cancelButton.setOnClickListener(v -> onSkipClick(v));

        binding.buttonsView.setVisibility(View.GONE);
        binding.mainPinTableArea.setOnClickListener(v -> onDotsClick(v));
        binding.pinEdit.setOnClickListener(v -> onPinInputClick(v));
        // beforeTextChanged clears the warning whenever the user types, unless it shows the last
        // invalid-PIN message. afterTextChanged redraws the dots and checks the PIN as soon as
        // there are four or more characters.
        binding.pinEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clear txtWarning on user write unless it has already been
                // populated by the handleFinished function.
                if (!binding.txtWarning.getText().toString().equals(lastError))
                    binding.txtWarning.setText("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDots(s.toString());
                if (s.length() >= 4) {
                    handleAuthResult(s.toString(), "pin");
                }
            }
        });
        binding.txtWarning.setVisibility(View.GONE);

        pinDots = new View[pinDotIds.length];
        dotCircles = new View[dotCircleIds.length];
        // pinDotIds.length drives the loop, so both id arrays must have the same length.
        for (int i = 0; i < pinDotIds.length; i++) {
            pinDots[i] = appPinDialog.findViewById(pinDotIds[i]);
            dotCircles[i] = appPinDialog.findViewById(dotCircleIds[i]);
        }
        // Fingerprint starts as offered; refreshPinState in onStart can turn it off.
        pinAvailable = true;
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink_dots);
        blinkFirstDot();
        return appPinDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This method will be called after the dialog is dismissed.  Unlike
     * {@link #onCancel}, this will be called regardless of the reason
     * for dismissal.
     *
     * @param dialog The dialog that was dismissed will be passed into the
     *               method.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the activity reference here means later calls that use activity, such as
        // showLogoutDialog, openAppStart or openChangePin, have no activity after a dismiss.
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reflects PinLockManager: with no lock set, the checkbox is cleared and the picker
        // disabled at 0; otherwise the stored timeout is read again and shown.
        if (!PinLockManager.getInstance().isLockSet()) {
            binding.lockAppPinCheckbox.setChecked(false);
            binding.numberPicker.setEnabled(false);
            binding.numberPicker.setValue(0);
            binding.numPickerText.setVisibility(View.INVISIBLE);
            binding.numberPicker.setVisibility(View.GONE);
        } else {
            timeoutMinutes = PinLockManager.getInstance().getPinTimeout();  // read the pin-lock settings again
            binding.lockAppPinCheckbox.setChecked(true);
            binding.numberPicker.setEnabled(true);
            binding.numberPicker.setValue(timeoutMinutes);
            binding.numPickerText.setVisibility(View.VISIBLE);
            binding.numberPicker.setVisibility(View.VISIBLE);
        }
        // Listeners are cleared and then set again so that each resume leaves only one listener
        // attached.
        binding.numberPicker.setOnValueChangedListener(null);
        binding.numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onTimeoutChanged(picker, oldVal, newVal));
        if (timeoutMinutes == 0) {
            binding.numPickerText.setText(R.string.use_app_lock_always);
        } else {
            binding.numPickerText.setText(timeoutPrompt.replace("[timeout]", Integer.toString(timeoutMinutes)));
        }
        // After a setup-mode unlock, for example when returning to the screen, the settings view
        // is restored and the keyboard kept hidden instead of showing the PIN entry again.
        if (setupDone) {
            binding.settings.setVisibility(View.VISIBLE);
            if (binding.txtMessage != null) {
                binding.pinEdit.setVisibility(View.GONE);
                binding.txtMessage.setText(lockMessage);
                binding.fingerPrintConfirmArea.setVisibility(View.GONE);
                binding.pinDots.setVisibility(View.GONE);
                binding.buttonsView.setVisibility(View.VISIBLE);
                binding.txtWarning.setVisibility(View.GONE);
                try {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);     // set full screen
                        // hide keyboard
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        binding.lockAppPinCheckbox.setOnCheckedChangeListener(null);
        binding.lockAppPinCheckbox.setOnCheckedChangeListener((button, checked) -> onLockToggled(button, checked));
        // Fingerprint is wired after onStart's refreshPinState has decided pinAvailable, and
        // clearPin then resets the entry and refocuses the field.
        setupFingerprint();
        clearPin();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("setupMode", setupMode);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before onResume, so the fingerprint decision is made before setupFingerprint reads
        // it.
        refreshPinState();

        // set text
        if (binding.txtMessage != null) {
            if (setupMode)
                binding.txtMessage.setText(R.string.use_app_pin_to_unlock_and_set_lock);
            else
                binding.txtMessage.setText(R.string.use_app_pin_to_unlock);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard that focusPinField may have opened, so it does not stay up once the
        // dialog is no longer visible.
        KeyboardUtils.hideKeyboard(getActivity(), binding.pinEdit);
    }
}
