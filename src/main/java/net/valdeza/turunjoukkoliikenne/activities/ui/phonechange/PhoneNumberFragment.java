/*
 * Lets the user type a new phone number and hands it through OnNumberEnteredListener to
 * PhoneChangeActivity, which forwards it to the shared PhoneChangeViewModel. It watches that view
 * model's state to show dialogs for failed requests, and its error state to show inline errors on
 * the input layout. The Enter key path validates and normalizes the number with
 * PhoneNumberValidator, while the next button passes the text as typed. Each resume resets the
 * input to the validator's prefix and opens the keyboard.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.NetworkPolicy;

import net.milafen.paikkuri.R;

import app.databinding.PhoneChangeFragmentBinding;

import app.dialog.MessageDialog;

import app.barcode3.ErrorHandler;
import app.barcode3.ImageLoader;
import app.barcode3.KeyboardUtils;
import app.barcode3.PhoneNumberValidator;

import app.model.Response2;

import app.status.ResponseStatusParser;

public class PhoneNumberFragment extends Fragment {
    public interface OnNumberEnteredListener {
        void onNumberEntered(String number);
    }
    /**
     * Set by the activity right after newInstance. If none is set, entered numbers go nowhere.
     */
    private OnNumberEnteredListener listener;
    private PhoneChangeViewModel viewModel;
    private EditText phoneInput;
    private PhoneChangeFragmentBinding binding;
    private PhoneNumberValidator phoneStore;
    private String phoneNumber = "";

    /**
     * Only state -1 is handled. Status code 0x1f gets a field error dialog whose button puts focus
     * back on the input, and other statuses go to ErrorHandler.handleError. Without a recorded
     * response nothing is shown.
     */
    private void handleResultState() {
        Integer state = viewModel.getState().getValue();
        if (state == null) {
            return;
        }
        if (state == -1) {
            Response2 opStatus = viewModel.getLastResult();
            if (opStatus != null) {
                ResponseStatusParser.ResponseStatus status = opStatus.getType();
                if (status != null) {
                    if (status.getCode() == 0x1f) {
                        String err = ErrorHandler.getFieldErrorMessage(status, getActivity());
                        MessageDialog.showTextWithListener(getParentFragmentManager(), null, err, (dialog, which) -> focusInput(dialog, which));
                    } else {
                        ErrorHandler.handleError(getParentFragmentManager(), getActivity(), opStatus);
                    }
                }
            }
        }
    }

    private void focusInput(DialogInterface dialog, int which) {
        if (binding.phoneValidatorInputLayout.getEditText() != null) {
            binding.phoneValidatorInputLayout.getEditText().requestFocus();
        }
    }

    private void onViewModelState(Integer state) {
        handleResultState();
    }
    private boolean onKey(View v, int keyCode, KeyEvent event) {

        // True is returned only for a valid Enter release, which consumes that event. Key down
        // events and other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // act on key release
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // validatePhone receives the whole layout, not the text. An invalid number leaves
                // phoneNumber as it was and notifies nobody.
                if ((binding.phoneValidatorInputLayout != null) && (phoneStore.validatePhone(binding.phoneValidatorInputLayout))) {
                    if (binding.phoneValidatorInputLayout.getEditText() != null) {
                        phoneNumber = phoneStore.normalizePhone(binding.phoneValidatorInputLayout.getEditText().getText().toString());
                        notifyListener();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onNextClicked(View view) {
        if (phoneInput != null) {
            // The text goes to the listener as typed, without the validation and normalization
            // that the Enter path applies.
            phoneNumber = phoneInput.getText().toString();
            notifyListener();
        }
    }
    public static PhoneNumberFragment newInstance() {
        return  new PhoneNumberFragment();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onNumberEntered(phoneNumber);
        }
    }

    private void showError(ResponseStatusParser.ResponseStatus status) {
        if (status != null) {
            int code = status.getCode();
            String reason = status.getErrorCode();
            if (!reason.isEmpty()) {
                String err = status.getMessage();
                // The message appears as the input layout's own error, under the field.
                binding.phoneValidatorInputLayout.setError(err);
            }
        }
    }

    public void setListener(OnNumberEnteredListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The instance is scoped to the activity, so it is the same one the activity and
            // EnterCodeFragment use.
            viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);
        }
        phoneStore = new PhoneNumberValidator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhoneChangeFragmentBinding.inflate(inflater, container, false);
        final View rootView = binding.getRoot();
        phoneInput = binding.phoneValidatorInputLayout.getEditText();
        ImageLoader.loadImage(getContext(), binding.backgroundImage, "background_main", NetworkPolicy.OFFLINE);
        viewModel.getState().observe(getViewLifecycleOwner(), this::onViewModelState);
        viewModel.getErrorState().observe(getViewLifecycleOwner(), this::showError);
        phoneInput.setOnKeyListener(this::onKey);
        binding.nextButton.setOnClickListener(this::onNextClicked);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String prefix = phoneStore.getPhonePrefix();
        final Button button = binding.nextButton;
        button.setText(R.string.registration_btn_next);
        // Setting the text on every resume replaces anything typed before a pause with the prefix
        // alone. The cursor goes after the prefix so typing continues the number.
        phoneInput.setText(prefix);
        phoneInput.setSelection(phoneInput.getText().length());
        phoneInput.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), phoneInput);
    }

}
