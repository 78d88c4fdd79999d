/*
 * Asks the user to confirm their identity with a four-character PIN or with biometrics, then sends
 * the account deletion through MilaFen's logout call. onCreateDialog builds the views and a text
 * watcher that redraws the PIN dots and calls verifyPin once four characters are typed. onStart
 * decides whether biometry is offered, and onResume then wires the biometric button and empties
 * the input. Success by either route ends in onPinVerified, which enables the delete button. A
 * successful logout signs out of Google when needed and sends the user to the start screen in a
 * fresh task. A locked PIN leads to the change-PIN screen, whose result either reopens a fresh
 * dialog or goes to the start screen.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Objects;

import app.callback.ItemFilter;
import app.MilaFen;
import app.databinding.DeleteAccountDialogBinding;
import app.model.Response2;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.milafen.paikkuri.R;
import app.barcode3.BiometricHelper;
import app.barcode3.KeyboardUtils;

public class DeleteAccountDialog extends DialogFragment {

    // User input
    private boolean pinVerified;
    /**
     * Four dot views. resetPinDots and updatePinDots loop over exactly four indexes, so this array
     * and DOT_CIRCLE_IDS must both keep four entries in matching order.
     */
    private static final int[] PIN_DOT_IDS = {R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};
    private View[] pinDots;
    /**
     * Blinking circles drawn over the next dot to fill, one for each entry of PIN_DOT_IDS.
     */
    private static final int[] DOT_CIRCLE_IDS = {R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle,R.id.dot4Circle};
    private View[] dotCircles;
    private Animation blinkAnimation;
    /**
     * Starts true and is only ever set to false, by refreshBiometryOption or disableBiometry. Once
     * biometry is withdrawn, it stays withdrawn for this dialog instance.
     */
    private boolean pinEnabled = true;
    /**
     * Created in onCreateDialog. refreshBiometryOption and setupBiometry initialize it against the
     * current activity before its biometric checks are used.
     */
    private BiometricHelper pinHelper;
    // View
    private DeleteAccountDialogBinding binding;

    // Misc

    private String lastMessage;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. Results from the change-PIN screen arrive in
     * onChangePinResult.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),this::onChangePinResult);


    // Button handlers
    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onDeleteClicked(View v) {
        deleteAccount();
    }
    private void onPinResetClicked(View v) {
        clearPin();
    }

    // Ui effects
    private void showPinStatus(int status, String desc) {
        // Receives biometric results through BiometricHelper.AuthCallback, wired in setupBiometry.
        // Status 1 counts as verified. Statuses 9 and 7 show the description and turn biometry off
        // for this dialog. Status -3 empties the PIN input, and -2 only shows the description. Any
        // other status leaves the UI unchanged.
        switch (status) {
            case 1:
                binding.txtWarning.setVisibility(View.GONE);
                onPinVerified();
                break;
            case 9:
            case 7:
                binding.txtWarning.setText(desc);
                binding.txtWarning.setVisibility(View.VISIBLE);
                disableBiometry();
                break;
            case -3:
                clearPin();
                break;
            case -2:
                binding.txtWarning.setText(desc);
                binding.txtWarning.setVisibility(View.VISIBLE);
                break;
        }
    }
    private void onBiometryClicked(BiometricHelper.AuthCallback cb, View view) {
        // Does nothing when biometrics are unavailable; otherwise it hides the PIN keyboard before
        // starting authentication.
        if (pinHelper.canUseBiometrics(getActivity())) {
            KeyboardUtils.hideKeyboard(getActivity(), binding.edtPin);
            pinHelper.authenticate2(cb);
        }
    }
    private void requestPinFocus() {
        try {
            View et = binding.edtPin;
            if (et != null) {
                et.requestFocus();
                // Focus is taken now, but the keyboard opens 300 ms later through
                // postShowKeyboard, which posts once more to the view's own queue. Combined with
                // clearPin's 50 ms delay, the keyboard appears about 350 ms after the input is
                // cleared.
                new Handler(Looper.getMainLooper()).postDelayed(this::postShowKeyboard, 300);
            }
        } catch (Exception e) {
            Log.e("DeleteAccount", "Exception when focusing pin, maybe activity has been closed", e);
        }
    }
    private void showKeyboard() {
        KeyboardUtils.showKeyboard(getActivity(), binding.edtPin);
    }
    private void postShowKeyboard() {
        try {
            View et = binding.edtPin;
            if (et != null) {
                et.post(this::showKeyboard);
            }
        } catch (Exception e) {
            Log.e("DeleteAccount", "Exception when focusing pin, maybe activity has been closed", e);
        }
    }
    private void onSignOutComplete(Task<Void> task) {
        // Runs when the Google sign-out task completes, whatever its result. It shows the success
        // message only while the fragment still has a context, and closing that message returns to
        // the start screen.
        final Context ctx = getContext();
        if (ctx != null){
            String successMsg = getResources().getString(R.string.account_delete_ok);
            MessageDialog dlg = new MessageDialog(ctx, successMsg);
            dlg.setOnCloseAction(this::returnToStartScreen);
            dlg.display();
        }
    }
    private void resetPinDots() {
        // Blanks all four dots and hides their circles, then makes only the first circle blink,
        // marking position 0 as the next to fill.
        for (int i = 0; i < 4; i++) {
            this.pinDots[i].setBackgroundResource(R.drawable.dot_disable);
            this.dotCircles[i].clearAnimation();
            this.dotCircles[i].setVisibility(View.INVISIBLE);
        }
        this.dotCircles[0].startAnimation(this.blinkAnimation);
        this.dotCircles[0].setVisibility(View.VISIBLE);
    }
    private void updateEmailMessage(){
        // Changes the title only when the resource text contains the {user_email} placeholder;
        // otherwise the title keeps its current text.
        String originalText = getString(R.string.account_delete_message);
        if (originalText.indexOf("{user_email}") != -1) {
            // Only a guest keeps its e-mail in the keystore; a registered consumer has its own.
            String email = MilaFen.getInstance().getConsumerSession().getSetting("email");
            // Falls back to getConsumerEmail when the session has no "email" setting.
            String replacedText = getString(R.string.account_delete_message).replace("{user_email}", email != null ? email : MilaFen.getInstance().getConsumerEmail());
            binding.txtTitle.setText(replacedText);
        }
    }

    private void refreshBiometryOption(){
        // Biometry is turned off when biometrics are unavailable, or when a verified consumer's
        // session timeout is not 1. An unverified consumer is switched to account type 1 and
        // treated as timeout 1, so biometry stays on. Example: a verified consumer with timeout 5
        // gives isLocalLogin false and pinEnabled false.
        pinHelper.initialize(getActivity());
        if (!pinHelper.canUseBiometrics(getContext())) {
            pinEnabled = false;
        }
        else {
            final int idleTimeout;
            if (MilaFen.getInstance().isConsumerVerified()) {
                idleTimeout = MilaFen.getInstance().getSessionTimeout();
            } else {
                MilaFen.getInstance().setAccountType(1);
                idleTimeout = 1;
            }
            final boolean isLocalLogin = idleTimeout == 1;
            if(!isLocalLogin){
                // no local login
                pinEnabled = false;
            }
        }

        // pinEnabled may already be false from an earlier disableBiometry, in which case the
        // button stays hidden even if biometrics are available.
        if(pinEnabled){
            binding.txtTitle.setText(getString(R.string.android_account_delete_use_pin_or_biometry));
            binding.btnUseBiometric.setVisibility(View.VISIBLE);
        }
        else{
            binding.btnUseBiometric.setVisibility(View.GONE);
        }
    }
    // Biometry
    private void setupBiometry() {

        // Relies on refreshBiometryOption having run in onStart, which the lifecycle calls before
        // onResume.
        if(!pinEnabled ){
            return;
        }

        pinHelper.initialize(getActivity());
        // Biometric outcomes go to showPinStatus, which handles the verified, biometry-off, clear
        // and warning cases.
        BiometricHelper.AuthCallback cb = this::showPinStatus;
        // Biometry
        if (!pinHelper.canUseBiometrics(getContext())) {
            binding.btnUseBiometric.setVisibility(View.GONE);
        } else {
            binding.btnUseBiometric.setVisibility(View.VISIBLE);
            binding.btnUseBiometric.setOnClickListener(view -> onBiometryClicked(cb, view));
        }
    }

    private void clearPin() {
        // Setting empty text fires the watcher, which redraws the dots; with fewer than four
        // characters it does not call verifyPin. Focus is then requested after 50 ms rather than
        // at once.
        binding.edtPin.setText("");
        updatePinDots("");
        new Handler(Looper.getMainLooper()).postDelayed(this::requestPinFocus, 50);
    }

    private void signOutGoogle(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // Sign-out needs an activity. If the fragment is detached, no client is created,
        // onSignOutComplete never runs and no success message appears.
        if (getActivity() != null) {
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(),gso);
            Task<Void> googleSignOutTask = mGoogleSignInClient.signOut();
            googleSignOutTask.addOnCompleteListener(this::onSignOutComplete);
        }

    }
    private void returnToStartScreen(){
        // requireContext throws if the fragment is no longer attached. The extra passes stage 7 to
        // AppStartActivity, and NEW_TASK plus CLEAR_TASK discard the current task, so back does
        // not return here.
        Intent intent = new Intent(requireContext(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        dismiss();
    }

    // UI Pin stuff
    private void updatePinDots(String input) {
        // Redraws the dots for the current input. Example: input "12" fills dots 0 and 1, shows
        // the blinking circle on dot 2 (i equals the length) and leaves dot 3 empty. At exactly
        // four characters every dot is filled, and then resetPinDots blanks them again before
        // afterTextChanged calls verifyPin.
        @DrawableRes int dotEmpty = R.drawable.dot_disable;
        @DrawableRes int dotFilled = R.drawable.dot_active;
        for (int i = 0; i < 4; i++) {
            if (i >= input.length()) {
                this.pinDots[i].setBackgroundResource(dotEmpty);
                this.dotCircles[i].setVisibility(View.INVISIBLE);
                this.dotCircles[i].clearAnimation();
                if (i == input.length()) {
                    this.dotCircles[i].setVisibility(View.VISIBLE);
                    this.dotCircles[i].startAnimation(this.blinkAnimation);
                }
            } else {
                this.pinDots[i].setBackgroundResource(dotFilled);
                this.dotCircles[i].clearAnimation();
                this.dotCircles[i].setVisibility(View.INVISIBLE);
            }
        }
        if (input.length() == 4) {
            this.resetPinDots();
        }
    }

    private void verifyPin(String pin) {
        try {
            // getIntOption returns 0 when the PIN matches. Any other value is inserted as
            // {attempt} into the invalid-PIN message. If the consumer session instead reports it
            // has expired, the locked dialog is shown.
            int attempt = MilaFen.getInstance().getIntOption(pin);
            if (attempt == 0) {
                MilaFen.getInstance().getConsumerSession().resetStatus();
                binding.txtWarning.setText("");
                binding.txtWarning.setVisibility(View.GONE);
                finishPinEntry();
            } else if (MilaFen.getInstance().getConsumerSession().isSessionExpired()) {
                showPinLockedDialog();
            } else {
                String msg = getString(R.string.dlg_pin_invalid_message);
                msg = msg.replace("{attempt}", String.valueOf(attempt));
                binding.txtWarning.setVisibility(View.VISIBLE);
                binding.txtWarning.setText(msg);
                // Stored so that beforeTextChanged keeps this warning visible while the input is
                // cleared below and while the user types again.
                lastMessage = msg;
                // Clear input
                binding.edtPin.setText("");
                updatePinDots("");
            }
        } catch (Exception ex) {
        }
    }

    private void deleteAccount(){
        // The progress dialog lives in the child fragment manager and is dismissed by whichever
        // callback the logout call delivers.
        final DialogFragment progressDialog = ProgressDialogHelper.show(getChildFragmentManager());
        MilaFen.getInstance().logout(new ItemFilter() {

            private void finishAndReturn(){
                returnToStartScreen();
            }

            @Override
            public boolean accepts(Response2 response) {
                // success!
                progressDialog.dismiss();
                // Google accounts are signed out of Google first; onSignOutComplete then shows the
                // same success message as the other branch.
                if(MilaFen.getInstance().getConsumerSession().getState().isGoogleLogin()){
                    signOutGoogle();
                }
                else{
                    final Context ctx = getContext();
                    if (ctx != null){
                        String successMsg = getResources().getString(R.string.account_delete_ok);
                        MessageDialog dlg = new MessageDialog(ctx, successMsg);
                        dlg.setOnCloseAction(this::finishAndReturn);
                        dlg.display();
                    }
                }
                return false;
            }

            @Override
            public boolean rejects(Response2 response) {
                progressDialog.dismiss();
                // The failure message goes into the warning line. It also replaces {reason} in the
                // error resource when that placeholder exists; otherwise the resource text is used
                // unchanged.
                binding.txtWarning.setVisibility(View.VISIBLE);
                binding.txtWarning.setText(response.getType().getMessage());
                String errorMsg = getResources().getString(R.string.account_delete_error);
                if (errorMsg.indexOf("{reason}") != -1) {
                    errorMsg = getResources().getString(R.string.account_delete_error).replace("{reason}",  response.getType().getMessage());
                }

                final Context ctx = getContext();
                // The error dialog is shown and this dialog dismissed only while a context exists;
                // otherwise the warning stays in this dialog.
                if (ctx != null){
                    new MessageDialog(ctx, errorMsg).display();
                    dismiss();
                }
                return false;
            }
        });
    }
    private void disableBiometry() {
        // Clearing pinEnabled makes later onResume calls skip setupBiometry's wiring, so the
        // button stays hidden.
        binding.btnUseBiometric.setVisibility(View.GONE);
        pinEnabled = false;
    }
    // Call this when user has successfully verified their identity
    private void onPinVerified() {
        // Shared end point for PIN and biometric success. It enables the delete button, hides
        // biometry and the dots, and sets pinVerified so that onResume no longer clears the input.
        binding.btnOk.setEnabled(true);
        binding.btnUseBiometric.setVisibility(View.GONE);
        binding.layoutDots.setVisibility(View.GONE);
        pinVerified = true;

        updateEmailMessage();

    }

    private void launchChangePin() {
        // Opens the change-PIN screen through resultLauncher so its outcome reaches
        // onChangePinResult. SINGLE_TOP reuses an instance that is already on top of the stack.
        Intent intent = new Intent(requireContext(), ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EnableBackButton", false);
        intent.putExtra("FromAcceptPurchase", true);
        resultLauncher.launch(intent);
    }
    private void finishPinEntry() {
        MilaFen.getInstance().getConsumerSession().resetStatus();
        KeyboardUtils.hideKeyboard(getActivity(), binding.edtPin);
        binding.txtWarning.setVisibility(View.GONE);
        onPinVerified();

    }
    private void showPinLockedDialog() {
        try {
            // Passes title 0 and the logout message; confirming opens the change-PIN screen.
            // Exceptions are dropped, including the one requireActivity throws on a detached
            // fragment.
            MessageDialog.showWithListener(
                    requireActivity().getSupportFragmentManager(),
                    0,
                    R.string.dlg_pin_logout_message, (dlg, which) -> onLockedDialogConfirmed(dlg));
        } catch (Exception ignored) {

        }
    }

    private void onLockedDialogConfirmed(DialogInterface dlg) {
        launchChangePin();
    }

    private void onChangePinResult(ActivityResult activityResult) {
        // RESULT_OK replaces this dialog with a new instance, so PIN entry starts from scratch.
        // RESULT_CANCELED goes to the start screen, and any other code changes nothing.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            if (getActivity() != null) {
                final DialogFragment newDialog = new DeleteAccountDialog();
                this.dismiss();
                newDialog.show(getActivity().getSupportFragmentManager(), null);
            }
        } else if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
            returnToStartScreen();
        }
    }


    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // binding is created here, so every method that touches binding assumes onCreateDialog has
        // already run.
        binding = DeleteAccountDialogBinding.inflate(getLayoutInflater());
        final android.app.Dialog dialog = new android.app.Dialog(requireContext(), R.style.AppCompatDialogStyle);
        dialog.setContentView(binding.getRoot());
        // Back presses and outside taps do not cancel this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        pinHelper = new BiometricHelper(getContext(), getActivity());
        binding.edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the warning on each edit unless it is the invalid-PIN message saved in
                // lastMessage.
                if (! binding.txtWarning.getText().toString().equals(lastMessage)) {
                    binding.txtWarning.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePinDots(s.toString());
                // At four or more characters the PIN is checked; updatePinDots above has already
                // reset the dots at exactly four.
                if (s.length() >= 4) {
                    // Validate
                    verifyPin(s.toString());
                }
            }
        });

        binding.btnCancel.setOnClickListener(this::onCloseClicked);
        binding.btnOk.setOnClickListener(this::onDeleteClicked);

        // on pin dot view click
        binding.layoutDots.setOnClickListener(this::onPinResetClicked);

        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink_dots);
        binding.txtWarning.setVisibility(View.GONE);

        // Pin dots
        this.pinDots = new View[PIN_DOT_IDS.length];
        this.dotCircles = new View[DOT_CIRCLE_IDS.length];
        for (int i = 0; i < PIN_DOT_IDS.length; i++) {
            this.pinDots[i] = dialog.findViewById(PIN_DOT_IDS[i]);
            this.dotCircles[i] = dialog.findViewById(DOT_CIRCLE_IDS[i]);
        }
        resetPinDots();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // requireActivity throws if the fragment is already detached when the dismissal arrives.
        KeyboardUtils.hideKeyboard(requireActivity(), binding.edtPin);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStart has already run refreshBiometryOption, so setupBiometry sees the settled
        // pinEnabled value. An unverified dialog starts each resume with an empty PIN; a verified
        // one keeps its state and refreshes the title with the e-mail.
        setupBiometry();

        if (!pinVerified) {
            clearPin();
        } else {
            binding.btnUseBiometric.setVisibility(View.GONE);

            updateEmailMessage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshBiometryOption();
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(getActivity(), binding.edtPin);
    }
}
