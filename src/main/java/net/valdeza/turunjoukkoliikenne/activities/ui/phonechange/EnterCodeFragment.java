/*
 * Collects the SMS verification code for a phone change and passes it to the PhoneChangeViewModel
 * that it shares with PhoneChangeActivity and PhoneNumberFragment. onCreateView observes the view
 * model's state and error LiveData and shows the number being verified. It also makes the Enter
 * key and the next button submit a typed code. An SMS receiver registered with the SMS Retriever
 * fills in a received code and submits it; the smsReceiver field marks whether one is registered,
 * pause clears it and resume registers a new one. The view model must be obtained in onCreate
 * before onCreateView runs.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;

import app.databinding.PhoneActivationBinding;

import app.barcode3.EnterKeyListener;

import app.status.ResponseStatusParser;

import app.MilaFen;

public class EnterCodeFragment extends Fragment {
    private EditText codeInput;
    private PhoneChangeViewModel viewModel;
    private SmsReceiver smsReceiver;
    private PhoneActivationBinding binding;

    private String getPhoneNumber() {
        return viewModel.getPhoneNumber();
    }

    /**
     * Only states -1 and 3 show the error line and only 2 and 5 hide it. Every other state,
     * including the busy state 4, leaves the visibility as it was, so a shown message stays up
     * while a new request runs.
     */
    private void updateErrorVisibility() {
        Integer state = viewModel.getState().getValue();
        if (state == null) {
            return;
        }
        switch(state) {
            case -1:
                binding.phoneErrorMessage.setVisibility(View.VISIBLE);
                break;
            case -2:
                break;
            case 1:
                break;
            case 2:
                binding.phoneErrorMessage.setVisibility(View.GONE);
                break;
            case 3:
                binding.phoneErrorMessage.setVisibility(View.VISIBLE);
                break;
            case 4:
                break;
            case 5:
                binding.phoneErrorMessage.setVisibility(View.GONE);
                break;
            case 6:
                break;
        }

    }

    private void onViewModelState(Integer state) {
        updateErrorVisibility();
    }

    private void onSubmitClicked(View setPhoneNumberResult) {
        // An empty field sends nothing; submitActivationCode would also drop an empty code.
        if (binding.activationCodeLayout.getEditText() != null) {
            String code = binding.activationCodeLayout.getEditText().getText().toString();
            if (!code.isEmpty()) {
                viewModel.submitActivationCode(code);
            }
        }
    }

    private static void onSmsRetrieved(Void r) {
    }

    private static void onSmsRetrieveFailed(Exception e) {
    }

    public static EnterCodeFragment newInstance() {
        EnterCodeFragment f = new EnterCodeFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Only the text is set here, and updateErrorVisibility decides from the state whether the line
     * is shown. A status whose error code is empty leaves the previous text in place.
     */
    private void showError(ResponseStatusParser.ResponseStatus status) {
        if (status != null) {
            int code = status.getCode();
            String reason = status.getErrorCode();
            if (!reason.isEmpty()) {
                String err = status.getMessage();
                binding.phoneErrorMessage.setText(err);
            }
        }
    }

    /**
     * A non-empty number that differs from the view model's goes to updatePhoneNumber, which stores
     * it and sends a change request when it differs from the account telephone.
     */
    private void setCode(String phone) {
        if (phone != null) {
            if (!phone.isEmpty()) {
                if (!phone.equals(getPhoneNumber())) {
                    viewModel.updatePhoneNumber(phone);
                }
                binding.phoneNumberDisplay.setText(phone);
            }
        }
    }


    /**
     * Creates a receiver whose code callback writes the code into codeEditText and submits it. It
     * registers the receiver for SMS_RETRIEVED_ACTION on the activity, then asks the SMS Retriever
     * client to start listening. Any exception is caught and dropped, which leaves manual entry as
     * the way to submit.
     */
    private void startSmsRetriever3() {
        try {
            SmsRetrieverClient client;
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new SmsReceiver.SmsListener() {
                @Override
                public void onError(String message) {}
                @Override
                public void onCodeReceived(String authCode) {
                    if (binding.codeEditText != null) {
                        binding.codeEditText.setText(authCode);
                    }
                    // Because the view model is shared, a code received here takes the same
                    // submitActivationCode path as one typed and sent with the button or the Enter
                    // key.
                    if (viewModel != null) {
                        viewModel.submitActivationCode(authCode);
                    }
                }
                @Override
                public void onTimeout() {

                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            if (getActivity() != null) {
                getActivity().registerReceiver(smsReceiver, intentFilter);
                client = SmsRetriever.getClient(getActivity());
                Task<Void> task = client.startSmsRetriever();
                task.addOnSuccessListener((OnSuccessListener<Void>) registration -> onSmsRetrieved(registration));
                task.addOnFailureListener(e -> onSmsRetrieveFailed(e));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        if (getActivity() == null) {
            return;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView uses the view model without a check, so the fragment must be created while
        // attached to its activity.
        if (getActivity() == null) {
            return;
        }
        // Scoping to the activity returns the instance PhoneChangeActivity created and gave a
        // context, so this fragment's getState calls do not start a second consumer query.
        viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhoneActivationBinding.inflate(inflater, container, false);
        final View rootView = binding.getRoot();
        viewModel.getState().observe(getViewLifecycleOwner(), this::onViewModelState);
        viewModel.getErrorState().observe(getViewLifecycleOwner(), this::showError);
        // Registering here means the first onResume finds smsReceiver set and does not register a
        // second receiver.
        startSmsRetriever3();
        String phone = getPhoneNumber();
        // When the view model holds no number yet, the session number is shown instead. Trace with
        // view model "" and session number N: N differs from "", so setCode passes it to
        // updatePhoneNumber. That stores N but sends no request, because N equals the session
        // number, and the display shows N.
        if (phone.isEmpty()) {
            phone = MilaFen.getInstance().getConsumerSession().getPhoneNumber();
        }
        setCode(phone);
        // The error line starts empty and hidden, and later states decide whether it appears.
        binding.phoneErrorMessage.setText("");
        binding.phoneErrorMessage.setVisibility(View.GONE);
        if (binding.activationCodeLayout.getEditText() != null) {
            codeInput = binding.activationCodeLayout.getEditText();
        }
        // Enter submits a code the same way as the next button.
        codeInput.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnterPressed(View v) {
                if (binding.activationCodeLayout.getEditText() != null) {
                    String code = binding.activationCodeLayout.getEditText().getText().toString();
                    if (!code.isEmpty()) {
                        viewModel.submitActivationCode(code);
                    }
                }
            }
        });
        codeInput.requestFocus();
        binding.nextButton.setOnClickListener(v -> onSubmitClicked(v));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The binding check keeps a resume without a created view from registering. Once onPause
        // has cleared smsReceiver, this registers a new receiver.
        if (smsReceiver == null && binding != null) {
            startSmsRetriever3();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (smsReceiver != null) {
            try {
                if (getActivity() != null) {
                    getActivity().unregisterReceiver(smsReceiver);
                    // Clearing the field after unregistering lets onResume register a fresh
                    // receiver.
                    smsReceiver = null;
                } else {
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

}
