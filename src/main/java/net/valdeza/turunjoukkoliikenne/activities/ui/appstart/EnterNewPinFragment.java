/*
 * Collects a new four-digit PIN in four single-character boxes. A text watcher on each box keeps
 * one character, moves focus forward or back, and stores the joined PIN and enables the OK button
 * once every box has a character. The OK button or the keyboard's done action submits the PIN:
 * this marks the consumer verified, sets navigation 16 and tells an optional listener. The host
 * calls setLoading(true) to show a one-time hint dialog, wire the OK button and set up the
 * biometric switch, and setLoading(false) to unwire them. onAttach builds the hint text, and
 * onCreateView builds the fields and sets the attached flag.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.MilaFen;
import app.barcode3.BiometricHelper;
import app.barcode3.KeyboardUtils;
import app.databinding.EnterNewPinBinding;
import app.dialog.MessageDialog;
import app.prefs.VirtualConsumerManager;
import app.ui.SheetFragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.paikkuri.R;

import java.util.function.Consumer;

public class EnterNewPinFragment extends SheetFragment {

	/**
	 * Each watcher knows its box index; the first and last flags stop focus moves past the ends of
	 * pinFields. The constructor reads pinFields.length, so the array must exist before any
	 * watcher is created.
	 */
	public class PinTextWatcher implements TextWatcher {
		private int index;
		private boolean first = false;
		private boolean last = false;
		private String previousText = "";

		PinTextWatcher(int index) {
			super();
			this.index = index;
			if(index == 0) {
				first = true;
			} else if(index == pinFields.length - 1) {
				last = true;
			}
		}

		/**
		 * Trimming means a box holding only whitespace counts as empty.
		 */
		private boolean allPinFieldsFilled() {
			for (EditText field : pinFields) {
				if (field.getText().toString().trim().isEmpty()) {
					return false;
				}
			}
			return true;
		}

		private void moveToNextField() {
			if(!last) {
				pinFields[index + 1].requestFocus();
			}
		}

		private void moveToPreviousField() {
			if(!first) {
				pinFields[index - 1].requestFocus();
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

			// Works from the characters just inserted, as captured in onTextChanged, not from the
			// whole box. Typing 7 into a box holding 3 inserts "7", so the box is rewritten to
			// "7". A deletion inserts nothing, so the box is cleared.
			String text = previousText;
			// If the length is two, keep only one character - this
			// is a feature of certain keyboards, if you want to type over
			// an existing character we need to remove it, otherwise
			// the length will be three
			if (text.length() > 1) {
				// Pasting "1234" into one box inserts four characters, and only "1" is kept.
				text = String.valueOf(text.charAt(0));
			}

			// Removing listener so we don't cause a recursive
			// call with the setText method
			pinFields[index].removeTextChangedListener(this);
			pinFields[index].setText(text);
			// Moves the cursor to the end of the rewritten text.
			pinFields[index].setSelection( text.length() );
			pinFields[index].addTextChangedListener(this);

			// Checked after the field is rewritten above, so each field gives one character.
			if (allPinFieldsFilled()) {
				// Concatenate all text and get the entired pin
				String pinText = pinFields[0].getText().toString() +
						pinFields[1].getText().toString() +
						pinFields[2].getText().toString() +
						pinFields[3].getText().toString();
				// pinValid gates submitPin. The PIN is stored each time all boxes are full, before
				// OK is pressed.
				pinValid = true;
				MilaFen.getInstance().setConsumerPin(pinText);
				Log.e("EnterNewPinFragment", "Pin created!");
				binding.newPinOkButton.setVisibility(View.VISIBLE);
				binding.newPinOkButton.setEnabled(true);
			} else {
				// An incomplete PIN disables OK but leaves it visible if it was shown earlier.
				pinValid = false;
				Log.e("EnterNewPinFragment", "Pin false!");
				binding.newPinOkButton.setEnabled(false);
			}

			// Comparing length
			if (text.length() == 1) {
				// One character moves focus to the next box; an empty box moves it back, and the
				// first and last flags stop at the ends.
				moveToNextField();
			}
			else if (text.isEmpty()) {
				moveToPreviousField();
			}
		}

		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start,
								  int before, int count) {
			// Records only the inserted range s[start, start + count), trimmed, for
			// afterTextChanged to use.
			previousText = s.subSequence(start,start + count)
					.toString().trim();
		}
	}

	/**
	 * Handles delete in a box that is already empty, where no text change fires: focus moves to
	 * the previous box unless this is box 0. It returns false so the key still reaches the field.
	 */
	public class PinKeyListener implements View.OnKeyListener {
		private final int index;

		PinKeyListener(int index) {
			this.index = index;
		}

		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() ==
					KeyEvent.ACTION_DOWN
			) {
				if (pinFields[index].getText().toString().isEmpty() &&
						index != 0) {
					pinFields[index - 1].requestFocus();
				}
			}
			return false;
		}
	}

	private AppStartViewModel viewModel;
	private EnterNewPinBinding binding;
	private EditText[] pinFields;

	/**
	 * Static, so it is shared by every instance, and one hint dialog shows at a time.
	 * resetAndRefresh clears it when the dialog is dismissed.
	 */
	private static boolean dialogShowing = false;
	private BiometricHelper deviceHelper;
	private boolean pinValid = false;
	/**
	 * Filled in onAttach; it stays empty if a string lookup failed, and then no dialog is shown.
	 */
	private String hintText = "";
	private boolean attached = false; // guard
	/**
	 * 1 means the digits are masked, 0 means they are shown; togglePinVisibility flips it.
	 */
	private int pinVisibility = 1;
	/**
	 * Set by hosts other than AppStartActivity (ChangePinActivity), which do not observe the
	 * navigation value; told true once a new PIN is accepted.
	 */
	private Consumer<Boolean> listener;

	public void setListener(Consumer<Boolean> listener) {
		this.listener = listener;
	}

	private void onDialogDismissed(DialogInterface dialogInterface) {
		resetAndRefresh();
	}

	private void onKeyboardButtonClick(View view) {
		hideKeyboardFromFocus();
	}

	/**
	 * Enter or the done action submits; returning false lets the editor's default handling
	 * continue.
	 */
	private boolean onEditorAction(View root, TextView v, int actionId, KeyEvent event) {
		// Checking for user pressing enter
		if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
				(actionId == EditorInfo.IME_ACTION_DONE)) {
			submitPin(root);
		}
		return false;
	}

	private void onHelpClick(View view) {
		openHelp();
	}

	/**
	 * Switches each box between a plain number and a masked number input type and swaps the eye
	 * icon.
	 */
	private void togglePinVisibility(View view) {
		if (pinVisibility == 1) {
			// show the digits
			binding.imgVisibility.setImageResource(R.drawable.ic_eye_slash_solid);
			binding.pinEditBox1.setInputType(InputType.TYPE_CLASS_NUMBER);
			binding.pinEditBox2.setInputType(InputType.TYPE_CLASS_NUMBER);
			binding.pinEditBox3.setInputType(InputType.TYPE_CLASS_NUMBER);
			binding.pinEditBox4.setInputType(InputType.TYPE_CLASS_NUMBER);
			pinVisibility = 0;
		} else {
			// mask the digits
			binding.imgVisibility.setImageResource(R.drawable.ic_eye_solid);
			binding.pinEditBox1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			binding.pinEditBox2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			binding.pinEditBox3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			binding.pinEditBox4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			pinVisibility = 1;
		}
		binding.pinEditBox1.setSelected(true);
		binding.pinEditBox2.setSelected(true);
		binding.pinEditBox3.setSelected(true);
		binding.pinEditBox4.setSelected(true);
	}

	private void hideKeyboard() {
		if (getView() == null || getActivity() == null) {
			return;
		}
		KeyboardUtils.showKeyboard(getActivity(),getView());
	}

	/**
	 * A checked switch sets account type 1 and an unchecked one sets 0.
	 */
	private static void saveToggleState(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			MilaFen.getInstance().setAccountType(1);
		}
		else {
			MilaFen.getInstance().setAccountType(0);
		}
	}

	public static EnterNewPinFragment newInstance() {
		EnterNewPinFragment fragment = new EnterNewPinFragment();
		Bundle args = new Bundle();
		args.putString("name", "newPin");
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	private void submitPin(View view) {
		// Ignored until every box has a digit. A session without a login user only logs, with no
		// navigation.
		if (pinValid) {
			if (MilaFen.getInstance().getConsumerSession().hasLoginUser()) {
				MilaFen.getInstance().setConsumerVerified(true);
				KeyboardUtils.hideKeyboard(getActivity(), getView());
				viewModel.getNavigation().setValue(16);
				// Hosts that do not observe the navigation value learn of the accepted PIN through
				// the listener.
				if (listener != null) {
					listener.accept(true);
				}
			}
			else {
				Log.e("EnterNewPinFragment", "Login user missing. getting pin failed.");
			}
		}
	}

	private void openHelp() {
		Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
		// Clears the task, so the help screen starts a new one.
		helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		helpIntent.putExtra("HELP_TOPIC", "pin");
		startActivity(helpIntent);
	}

	private void hideKeyboardFromFocus(){
		View view = binding.newPinLayout.findFocus();
		KeyboardUtils.showKeyboard(getActivity(),view);
	}

	/**
	 * Runs after the hint dialog is dismissed and on each activation; it clears dialogShowing and
	 * posts hideKeyboard on the main thread 300 ms later.
	 */
	private void resetAndRefresh() {
		if(getView() != null) {
			getView().requestLayout();
		}
		dialogShowing = false;
		new Handler(Looper.getMainLooper()).postDelayed(
				this::hideKeyboard, 300);
	}

	/**
	 * Hides the switch when biometrics are unavailable. For a verified consumer, the switch is
	 * checked when getSessionTimeout returns 1. A consumer never verified gets account type 1 and
	 * a checked switch. The change listener is set after setChecked, so the initial state does not
	 * write the account type.
	 */
	private void setupToggle() {
		deviceHelper.initialize(getActivity());
		if (!deviceHelper.canUseBiometrics(getActivity())) {
			binding.switchUseFingerprintSensor.setVisibility(View.GONE);
		} else {
			boolean isConsumerVerified = MilaFen.getInstance().isConsumerVerified();
			boolean isBioEnabled;
			if(isConsumerVerified) {
				int accountType = MilaFen.getInstance().getSessionTimeout();
				isBioEnabled = accountType == 1;
			} else {
				// if consumer is new and never verified
				// default to true for all new users to get biometric auth
				MilaFen.getInstance().setAccountType(1);
				isBioEnabled = true;
			}
			binding.switchUseFingerprintSensor.setChecked(isBioEnabled);
		}
		binding.switchUseFingerprintSensor.setOnCheckedChangeListener(EnterNewPinFragment::saveToggleState);
	}

	@Override
	public void setLoading(boolean activate) {
		if (activate) {
			// Needs the views from onCreateView, because setupToggle uses deviceHelper and the
			// binding.
			if(attached) {
				if (hintText != null && !hintText.isEmpty() && !dialogShowing) {
					dialogShowing = true;
					MessageDialog.showText(getParentFragmentManager(), null, hintText)
							.setOnDismissListener(this::onDialogDismissed);
				}
				// OK stays disabled until a watcher sees all four boxes filled.
				binding.newPinOkButton.setEnabled(false);
				binding.newPinOkButton.setOnClickListener(this::submitPin);

				setupToggle();
				resetAndRefresh();
			}
		} else {
			// Removing the listeners stops an inactive sheet from submitting or changing the
			// account type.
			KeyboardUtils.hideKeyboard(getActivity(), getView());
			binding.newPinOkButton.setOnClickListener(null);
			binding.switchUseFingerprintSensor.setOnCheckedChangeListener(null);
		}
	}

	@Override
	public void refresh() {
		// Refreshing this sheet sets navigation 18.
		viewModel.getNavigation().setValue(18);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		FragmentActivity activity = getActivity();
		if(activity != null) {
			this.viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
			// Any failure is swallowed, leaving hintText empty.
			try {
				String ONE = getString(R.string.registration_p_pin_desc);
				String TWO = getString(R.string.email_for_receipt_app_settings);
				// A virtual consumer gets the email text added to the PIN hint.
				if(VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
					hintText = ONE + " " + TWO;
				} else {
					hintText = ONE;
				}
			} catch(Exception e) {}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.binding = EnterNewPinBinding.inflate(inflater, container, false);
		final View root = binding.getRoot();

		deviceHelper = new BiometricHelper(getContext(), getActivity());

		// Set the listener for next keyboard button
		binding.openKeyboardIcon.setOnClickListener(this::onKeyboardButtonClick);

		// Setup the key listener for the last field so that it knows when the done button has been pressed
		binding.pinEditBox4.setOnEditorActionListener((v, actionId, event) ->
				onEditorAction(root, v, actionId, event));

		binding.pinHelp.setOnClickListener(this::onHelpClick);

		binding.imgVisibility.setOnClickListener(this::togglePinVisibility);

		// Create the array of PIN text fields so we have access to them for clearing etc
		pinFields = new EditText[]{binding.pinEditBox1, binding.pinEditBox2, binding.pinEditBox3, binding.pinEditBox4};

		// Add the text watchers and key listeners to each of the PIN fields so that we can the auto text changed, and handle moving the cursor to the beginning of the text on focus
		// and moving between the various PIN number boxes
		binding.pinEditBox1.addTextChangedListener( new PinTextWatcher(0));
		binding.pinEditBox2.addTextChangedListener( new PinTextWatcher(1));
		binding.pinEditBox3.addTextChangedListener( new PinTextWatcher(2) );
		binding.pinEditBox4.addTextChangedListener( new PinTextWatcher(3) );

		binding.pinEditBox1.setOnKeyListener(new PinKeyListener(0));
		binding.pinEditBox2.setOnKeyListener(new PinKeyListener(1));
		binding.pinEditBox3.setOnKeyListener(new PinKeyListener(2));
		binding.pinEditBox4.setOnKeyListener(new PinKeyListener(3));

		// Set last, so setLoading finds deviceHelper, pinFields and the listeners ready.
		attached = true;
		return root;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
