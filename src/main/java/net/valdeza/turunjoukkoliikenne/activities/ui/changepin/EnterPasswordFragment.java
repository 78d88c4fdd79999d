package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.MilaFen;
import app.barcode3.KeyboardUtils;
import config.FeatureFlags;
import app.databinding.EnterPasswordBinding;
import app.dialog.MessageDialog;
import app.ui.Selection;
import app.validation.FieldValidator;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;

import net.milafen.paikkuri.R;

/**
 * Password step, with optional Google sign-in. Submitting stores the text in the shared view model
 * and starts the change; errors come back through errorMessage.
 */
public class EnterPasswordFragment extends Fragment {

   private EnterPasswordBinding binding;
   private EditText passwordField;
   private FieldValidator inputValidator;
   private ChangePinViewModel viewModel;

   private void showError(String error) {
      // A null error keeps the current text, and an empty string hides the message.
      if (error != null) {
         binding.errorMessage.setText(error);
         if (!error.isEmpty()) {
            binding.errorMessage.setVisibility(View.VISIBLE);
         } else {
            binding.errorMessage.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Submit button click callback
    */
   private void onSubmitClick(View v) {
      submitPassword();
   }

   /**
    * Check if user pressed enter (key 66), release key, and check input
    */
   private boolean onKeyPressed(View view, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
         // Submits only on key release, so one Enter press submits once.
         if (event.getAction() == KeyEvent.ACTION_UP) {
            submitPassword();
         }
      }
      // Only Enter is reported as consumed; other keys reach the text field.
      return keyCode == KeyEvent.KEYCODE_ENTER;
   }

   private void submitPassword() {
      if (binding.passwordInput == null) {
         return;
      }
      if(isInputValid(binding.passwordInput)) {
         String password = passwordField.getText().toString();
         // The typed password goes into newPin. performPinChange later sends it with the login
         // identity.
         viewModel.getNewPin().setValue(password);
         viewModel.beginPinChange();
      }
   }
   public boolean isInputValid(TextInputLayout source) {
      return inputValidator.validate(source);
   }

   /**
    * Instantiate fragment
    */

   public static EnterPasswordFragment newInstance() {
      EnterPasswordFragment fragment = new EnterPasswordFragment();

      Bundle args = new Bundle();
      fragment.setArguments(args);

      return fragment;
   }


   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The validator is created on attach, before onCreateView wires up the submit paths that use
      // it.
      inputValidator = new FieldValidator(getResources());
   }

   /**
    * Initialize fragment
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if (getActivity() != null) {
         ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
         viewModel = viewModelProvider.get(ChangePinViewModel.class);
      }
   }

   /**
    * Create fragment button and password fields
    * Configure buttons
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      binding = EnterPasswordBinding.inflate(inflater, container, false);
      View root = binding.getRoot();

      // Observing with the view lifecycle keeps a recreated view from adding a second observer.
      viewModel.getErrorMessage().observe(getViewLifecycleOwner(), error -> showError((String)error));

      if(viewModel.getFromAcceptPurchase().getValue() == Boolean.TRUE) {
         binding.infoMessage.setVisibility(View.VISIBLE);
      } else {
         binding.infoMessage.setVisibility(View.GONE);
      }

      if (binding.passwordInput != null) {
         passwordField = binding.passwordInput.getEditText();
         passwordField.setOnKeyListener((view, keyCode, event) -> {
            return onKeyPressed(view, keyCode, event);
         });
      }
      binding.nextButton.setOnClickListener((view) -> {
         onSubmitClick(view);
      });

      //------------------------------------------------
      // Google login buttons -- START
      //------------------------------------------------

      // Show Google login section only if BOTH Google login is enabled AND a valid client ID exists.
      boolean isGoogleLoginEnabled = MilaFen.getInstance().getConsumerSession().getState().isGoogleLogin();
      // No Google client id is configured in this build (GoogleSignInView and DeleteAccountDialog
      // carry placeholders), so there is no valid one.
      boolean hasValidClientId = false;
      if (isGoogleLoginEnabled && hasValidClientId) {
         binding.orLabel.setVisibility(View.VISIBLE);
         binding.passwordHeading.setVisibility(View.VISIBLE);
         binding.googleLoginTitle.setVisibility(View.VISIBLE);
      } else {
         binding.orLabel.setVisibility(View.GONE);
      }

      // A consumer without a password login gets no password heading and fields
      if (!MilaFen.getInstance().getConsumerSession().getState().isPasswordLogin()) {
         binding.passwordHeading.setVisibility(View.GONE);
         binding.enterPasswordLayout.setVisibility(View.GONE);
      }

      // Show Google sign-in view only if feature flag is enabled and client ID is valid
      boolean showGoogleSignIn = FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN") && hasValidClientId;
      if (showGoogleSignIn) {
         binding.googleSignInView.setOnGoogleSignInCompleteListener((selection) -> {
            handleGoogleSignIn(selection);
         });
         binding.googleSignInView.setResultRegistry(requireActivity().getActivityResultRegistry());
         binding.googleSignInView.setVisibility(View.VISIBLE);
      }
      else {
         binding.googleSignInView.setVisibility(View.GONE);
         binding.googleLoginTitle.setVisibility(View.GONE);
      }

      //------------------------------------------------
      // Google login buttons -- END
      //------------------------------------------------

      return root;
   }

   private void handleGoogleSignIn(GoogleSignInAccount account) {
      // A null account shows a failure dialog and leaves the stage unchanged.
      if (account != null) {
         // User authenticated successfully, process the token
         Selection selection = Selection.create(
                 account.getEmail(),      // Username
                 account.getIdToken(),    // ID Token for authentication
                 2);

         viewModel.loginWithGoogle(selection);

      } else {
         MessageDialog.show(requireActivity().getSupportFragmentManager(), R.string.dlg_login_failed_title, R.string.dlg_login_failed_message);
      }
   }


   /**
    * Fragment is on Resume. Show keyboard only if there is no hardware keyboard
    * available
    */
   @Override
   public void onResume() {
      super.onResume();

   // The keyboard is forced open only when the device has no hardware keys; the cursor moves to
   // the end of the text.
   if(getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
         passwordField.setSelection(passwordField.getText().length());
         passwordField.requestFocus();
         KeyboardUtils.showKeyboard(getActivity(), passwordField);
      }
   }
}
