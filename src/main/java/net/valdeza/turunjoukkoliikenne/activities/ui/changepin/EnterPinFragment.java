/*
 * Takes a four-digit PIN or a biometric result and reports whether it passed by setting
 * pinVerified on the activity-scoped view model. A TextWatcher redraws four dots, and from the
 * fourth character on it calls handlePinInput. There, MilaFen.getIntOption returns a count where 0
 * means accepted and any other value is shown in the warning. Biometric state is set up in
 * onCreateView and again in onStart, and the fingerprint button is wired in onResume. An expired
 * session turns a wrong PIN into a not-verified result.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.MilaFen;
import app.barcode3.BiometricHelper;
import app.barcode3.KeyboardUtils;
import app.databinding.ChangePinOldPinBinding;

import net.milafen.paikkuri.R;

public class EnterPinFragment extends Fragment {

   /**
    * Order matches digit positions; updatePinDots loops over exactly four dots, so this must keep
    * four entries.
    */
   private static final int[] pinDotIds = {
           R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4
   };
   private final int mode;
   private BiometricHelper biometricHelper;
   private ChangePinOldPinBinding binding;
   private boolean biometricEnabled = false;
   private View[] pinDots;
   /**
    * Number of dots lit at the last redraw, capped at 4; it identifies the dot just cleared so
    * that dot can flash.
    */
   private int shownPinLength = 0;
   private ChangePinViewModel viewModel;

   public EnterPinFragment() {
      super();
      mode = 0;
   }

   private synchronized void handlePinInput(String pin, String type) {
      try {
         // A biometric success arrives as this exact message string, not as digits.
         boolean fingerVerified = pin.equals("biometric_check_success");
         // A failed finger result is dropped only while biometrics are enabled; otherwise it falls
         // through as a wrong entry.
         if (!fingerVerified && biometricEnabled && type.equals("finger")) {
            // User cancelled or error occurred, for finger print ignore the result
            return;
         }
         // Non-PIN types keep 4, so a failed finger result with biometrics off shows 4 in the
         // warning.
         int fails = 4;
         if (type.equals("pin")) {
            fails = MilaFen.getInstance().getIntOption(pin);
         }
         if ((!fingerVerified) && (fails != 0)) {
            // Once the session has expired, a wrong PIN is reported as not verified and the
            // activity shows the logout dialog.
            if (MilaFen.getInstance().getConsumerSession().isSessionExpired()) {
               onPinNotVerified();
            } else {
               String warningText = getString(R.string.dlg_pin_invalid_message);
               warningText = warningText.replace("{attempt}", String.valueOf(fails));
               binding.txtWarning.setVisibility(View.VISIBLE);
               binding.txtWarning.setText(warningText);
               // Reset the PIN pad
               binding.pinEdit.setText("");
               updatePinDots("");
            }
            return;
         }
         onPinVerified();
      } catch (Exception ex) {
         // Exceptions are logged and swallowed, leaving the pad as it was.
         Log.e("EnterPinAFragment", "*** Exception in HandlePinFinished ***", ex);
      }
   }

   /**
    * Example going from "123" to "12": shownPinLength is 3, dot 1 fades in over 100 ms as the last
    * entered digit, dot 2 flashes over 500 ms and turns disabled, and shownPinLength becomes 2.
    */
   private void updatePinDots(String pin) {
      for (int i = 0; i < 4; i++) {
         if (i < pin.length()) {
            if (i == pin.length() - 1) {
               ObjectAnimator animator = ObjectAnimator.ofFloat(pinDots[i],
                       "alpha", 0f, 1f);
               animator.setDuration(100);
               animator.start();
            }
            pinDots[i].setBackgroundResource(R.drawable.dot_active);
         } else {
            if (i == shownPinLength - 1) {
               ObjectAnimator animator = ObjectAnimator.ofFloat(pinDots[i],
                       "alpha", 0f, 1f);
               animator.setDuration(500); // longer flash for deleted dot
               animator.start();
            }
            pinDots[i].setBackgroundResource(R.drawable.dot_disable);
         }
      }
      shownPinLength = Math.min(pin.length(), 4);
   }

   private synchronized void onPinVerified() {
      // The session status is reset before the activity is told, since the observer reacts at
      // once.
      MilaFen.getInstance().getConsumerSession().resetStatus();
      viewModel.getPinVerified().setValue(true);
   }

   private synchronized void onPinNotVerified() {
      viewModel.getPinVerified().setValue(false);
   }

   private void showKeyboard() {
      if (binding.pinEdit != null && getActivity() != null) {
         KeyboardUtils.showKeyboard(getActivity(), binding.pinEdit);
      }
   }

   /**
    * The keyboard is requested 300 ms later on the main looper; showKeyboard skips it if the
    * fragment has no activity by then.
    */
   public void resetPinEntry() {
      binding.pinEdit.setText("");
      updatePinDots("");
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
         showKeyboard();
      }, 300);
   }

   /**
    * Tapping the pad area resets entry only while biometrics are off.
    */
   private void onAltButtonClick(View view) {
      if (!biometricEnabled) {
         resetPinEntry();
      }
   }

   private void onPinEditClick(View view) {
      resetPinEntry();
   }

   private void onPinDotClick(View view, View v1) {
      KeyboardUtils.showKeyboard(getActivity(), view);
   }

   private static void ignoreClick(View v) {
      /* Do nothing */
   }

   private void startBiometricAuth(BiometricHelper.AuthCallback callback, View v) {
      biometricHelper.authenticate2(callback);
   }

   /**
    * Code 1 checks the message as a finger result; 7 or 9 show the message and switch to PIN entry
    * with biometrics off; -2 only shows the message; -3 shows the pad and resets while biometrics
    * stay on; other codes are ignored.
    */
   private void onBiometricResult(int code, String message) {
      // Callbacks can arrive after the fragment is removed, when the binding must not be touched.
      if (!isFragmentActive()) return;
      switch (code) {
         case 1: {
            handlePinInput(message, "finger");
         }
         break;
         case 7:
         case 9: {
            binding.txtWarning.setText(message);
            binding.txtWarning.setVisibility(View.VISIBLE);
            showPinLayout();
         }
         break;
         case -2: {
            binding.txtWarning.setText(message);
            binding.txtWarning.setVisibility(View.VISIBLE);
         }
         break;
         case -3: {
            binding.mainPinTableArea.setVisibility(View.VISIBLE);
            binding.pinDots.setVisibility(View.VISIBLE);
            resetPinEntry();
         }
         break;
      }
   }

   private void onSwitchToPinClick(View v) {
      binding.fingerPrintConfirmArea.setVisibility(View.GONE);
      binding.mainPinTableArea.setVisibility(View.VISIBLE);
      binding.pinDots.setVisibility(View.VISIBLE);
      binding.txtMessage.setVisibility(View.VISIBLE);
      biometricEnabled = false;
      resetPinEntry();
   }

   public static EnterPinFragment newInstance() {
      EnterPinFragment fragment = new EnterPinFragment();
      fragment.setArguments(new Bundle());
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if (getActivity() != null) {
         ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
         viewModel = viewModelProvider.get(ChangePinViewModel.class);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      binding = ChangePinOldPinBinding.inflate(inflater, container, false);
      View root = binding.getRoot();
      biometricHelper = new BiometricHelper(this.getContext(), this.getActivity());

      // The consumer session is cleared each time the view is created, before any PIN is checked.
      MilaFen.getInstance().clearConsumerSession();

      binding.mainPinTableArea.setOnClickListener((view -> onAltButtonClick(view)));
      binding.pinEdit.setOnClickListener((view -> onPinEditClick(view)));
      binding.pinEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            updatePinDots(s.toString());
            // Every further character after the fourth triggers another check.
            if (s.length() >= 4) {
               handlePinInput(s.toString(), "pin");
            }
         }
      });
      pinDots = new View[pinDotIds.length];
      for (int i = 0; i < pinDotIds.length; i++) {
         pinDots[i] = root.findViewById(pinDotIds[i]);
         pinDots[i].setOnClickListener((dot) -> onPinDotClick(root, dot));
      }
      // Set true here; setupBiometricState turns it off if the helper fails or the account type is
      // not 1, and only this line turns it back on.
      biometricEnabled = true;
      binding.cancelFingerPrintButton.setVisibility(View.VISIBLE);

      setupBiometricState();

      // A placeholder click handler until setupBiometricButton in onResume replaces it when
      // biometrics can be used.
      binding.fingerprintButton.setOnClickListener(view -> ignoreClick(view));

      return root;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();
      setupBiometricButton();
      resetPinEntry();
   }

   @Override
   public void onStart() {
      super.onStart();
      setupBiometricState();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   private void setupBiometricState() {
      if (!biometricHelper.initialize(this.getActivity())) {
         biometricEnabled = false;
      } else {
         int accountType;
         if (MilaFen.getInstance().hasAccountType()) {
            accountType = MilaFen.getInstance().getAccountType();
         } else {
            // A missing account type is stored as 1, which keeps biometrics enabled.
            MilaFen.getInstance().setAccountType(1);
            accountType = 1;
         }
         // Biometric stays enabled only for account type 1
         if (accountType != 1) {
            biometricEnabled = false;
         }
      }
      // Whatever the outcome, the PIN pad and dots are made visible and the fingerprint confirm
      // area is hidden.
      binding.fingerPrintConfirmArea.setVisibility(View.GONE);
      binding.mainPinTableArea.setVisibility(View.VISIBLE);
      binding.pinDots.setVisibility(View.VISIBLE);
      binding.txtWarning.setVisibility(View.VISIBLE);

      if (!biometricEnabled) {
         resetPinEntry();
         binding.fingerprintButton.setVisibility(View.GONE);
      }

      // The cancel button switches to plain PIN entry and disables biometrics.
      binding.cancelFingerPrintButton.setOnClickListener(view -> onSwitchToPinClick(view));
   }

   public void setupBiometricButton() {
      if (!biometricEnabled) {
         return;
      }
      // The button's visibility is decided by canUseBiometrics alone.
      biometricHelper.initialize(this.getActivity());
      BiometricHelper.AuthCallback callback = (code, message) -> {
         onBiometricResult(code, message);
      };

      if (biometricHelper.canUseBiometrics(getActivity())) {
         binding.fingerprintButton.setVisibility(View.VISIBLE);
         binding.fingerprintButton.setOnClickListener((view) -> {
            startBiometricAuth(callback, view);
         });
      } else {
         binding.fingerprintButton.setVisibility(View.GONE);
      }
   }

   public void showPinLayout() {
      binding.fingerPrintConfirmArea.setVisibility(View.GONE);
      binding.mainPinTableArea.setVisibility(View.VISIBLE);
      binding.pinDots.setVisibility(View.VISIBLE);
      binding.txtMessage.setVisibility(View.VISIBLE);
      biometricEnabled = false;
      resetPinEntry();
   }

   public boolean isFragmentActive() {
      // Added, not detached and not being removed.
      return isAdded() && !isDetached() && !isRemoving();
   }
}
