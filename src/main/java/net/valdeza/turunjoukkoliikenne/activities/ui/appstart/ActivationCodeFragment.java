/*
 * Collects the SMS verification code for account activation in a sheet fragment that shares
 * AppStartViewModel with its activity. The code is either typed into codeInput or delivered by an
 * SMS Retriever broadcast registered in onCreateView, and both paths end in viewModel.requestOtp.
 * The view model's OTP result LiveData feeds onActivationResult, which filters by fragment tag and
 * then shows failure dialogs, a still-pending warning, or a success message that navigates on.
 * setLoading(true) refreshes the phone number and the smsverify flag once the view exists, and
 * setLoading(false) unregisters the SMS receiver. A dialog lets the user replace the shown phone
 * number and writes the normalized number back to the view model.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;
import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.MilaFen;
import app.crypto.ConsumerFields;
import app.databinding.RegistrationCodeBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.model.Response2;
import app.status.ResponseStatusParser;
import app.ui.SheetFragment;
import app.barcode3.EnterKeyListener;
import app.barcode3.PhoneNumberValidator;
import app.validation.EmptyFieldValidator;

/*
* Via this fragment user enters the SMS verification code received during account registration
* The code is entered via SMS AutoFill (OTP) or by typing.
* */
public class ActivationCodeFragment extends SheetFragment {
    /**
     * Taken from the activity scope in onAttach so it is shared with the other appstart fragments;
     * stays null if no activity is available at attach time.
     */
    private AppStartViewModel viewModel;
    /**
     * Starts empty so setLoading and the change dialog know to fill it from the view model or,
     * failing that, the consumer session.
     */
    private String phoneNumber = "";
    /**
     * Created and registered by startSmsRetriever2; set back to null only after a successful
     * unregister in setLoading(false).
     */
    private SmsReceiver smsReceiver;
    private EditText codeInput;
    private EmptyFieldValidator validator;
    private PhoneNumberValidator phoneNumberHelper;
    /**
     * True only when the view model's SMS options contain "smsverify"; when false, submitCode
     * skips validation and navigates straight on.
     */
    private boolean smsVerifyRequired;
    private RegistrationCodeBinding binding;
    /**
     * Set at the end of onCreateView; setLoading(true) does nothing before then, so it never
     * touches an uninflated binding.
     */
    private boolean viewCreated = false;
    /**
     * Used to read the registration-pending array out of the activation response JSON.
     */
    ConsumerFields consumerFields = new ConsumerFields();
    /**
     * Non-null while a progress dialog is showing; showProgress reuses it instead of stacking a
     * second dialog, and dismissProgress clears it.
     */
    private DialogFragment progressDialog;

    /**
     * Confirming exit posts navigation value 17 before closing the dialog.
     */
    private void onCloseDialogOkClick(Dialog dialog, View view) {
        viewModel.getNavigation().setValue(17);
        dialog.dismiss();
    }

    private void onInfoButtonClick(View v) {
        toggleInfo();
    }

    private void onChangePhoneClick(View v) {
        showChangePhoneDialog();
    }

    private void onPhoneNumberEditClick(View view) {
        showChangePhoneDialog();
    }

    private void onNextClick(View v) {
        submitCode();
    }

    // opens help activity on registration page
    private void openHelp(View v) {
        Intent myIntent = new Intent(this.getActivity(),
                HelpActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("HELP_TOPIC", "registration");
        startActivity(myIntent);
    }

    /**
     * Null values are ignored, and a result is handled only when the view model's current fragment
     * tag equals this fragment's tag, so results meant for another sheet sharing the view model
     * are skipped.
     */
    private void onActivationResult(Response2 response) {
        if(response == null){
            return;
        }
        String tag = viewModel.getFragmentTag();

        if(!tag.equals(getTag())){
            // this is not our result
            return;
        }
        handleActivationResponse(response);
    }

    /*
    * Change registered phone number
    *
    * */
    private void savePhoneNumber(TextInputLayout textInput, Dialog dialog, View v) {
        // The dialog is dismissed after this check whether or not validation passes, so an invalid
        // entry closes without changing the number.
        if (!phoneNumberHelper.validatePhone(textInput)) {
            // phone number has validation error
        } else {
            // phone is valid
            if(textInput.getEditText() != null) {
                String newNumber = textInput.getEditText().getText().toString();
                // The view model receives the normalized form, while the screen keeps the raw text
                // as typed.
                viewModel.setNewPhoneNumber(phoneNumberHelper.normalizePhone(newNumber));
                Log.d("ActivationCodeFragment: ", "Phone number changed to "+newNumber);
                // show on fragment
                phoneNumber = newNumber;
                binding.phoneNumberDisplay.setText(phoneNumber);
            }
        }
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Marks the arguments with name "activationCode"; the empty public constructor below is kept
     * so the framework can recreate the fragment.
     */
    public static ActivationCodeFragment newInstance() {
        ActivationCodeFragment fragment = new ActivationCodeFragment();
        Bundle args = new Bundle();
        args.putString("name", "activationCode");
        fragment.setArguments(args);
        return fragment;
    }

    public ActivationCodeFragment() {
        // Required empty public constructor
    }

    private void showCloseDialog() {
        try {
            // Builds the exit confirmation from the shared message_dialog layout; any exception
            // during setup is logged and no dialog is shown.
            final Dialog dialog = new Dialog(requireContext(), R.style.AppCompatDialogStyle);
            try {
                Window window = dialog.getWindow();
                if(window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // requestFeature has to run before setContentView below; if it throws, the
                    // exception is swallowed and the dialog still shows with default window
                    // chrome.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception e) {

            }
            dialog.setContentView(R.layout.message_dialog);
            TextView title = dialog.findViewById(R.id.text_title);
            title.setText(R.string.registration_dlg_activation_close_title);
            TextView text = dialog.findViewById(R.id.text_message);
            text.setText(R.string.registration_dlg_activation_close_message);

            Button closeButton = dialog.findViewById(R.id.buttonCancel);
            closeButton.setOnClickListener((v) -> onCloseDialogCancelClick(dialog, v));
            Button okButton = dialog.findViewById(R.id.buttonOk);
            // The OK button is relabelled as exit and leads to onCloseDialogOkClick; the cancel
            // button only dismisses.
            okButton.setText(getResources().getString(R.string.dlg_exit_title));
            okButton.setOnClickListener((v) -> onCloseDialogOkClick(dialog, v));
            dialog.show();
        } catch(Exception e) {
            Log.e("ActivationCodeFragment", "Exception "+e.getMessage());
        }
    }

    private static void onCloseDialogCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /* validate code entry. Show error if validation failed
    * */
    private void submitCode() {
        // field code
        if(smsVerifyRequired){
            // With verification required, an empty or invalid field stops here; otherwise a
            // progress dialog is shown and the typed text goes to requestOtp, whose answer returns
            // through onActivationResult.
            if(!validator.validate(binding.edActivationCode)) {
                // code is empty or invalid - abort
            } else {
                // submit code
                showProgress();
                viewModel.requestOtp(codeInput.getText().toString());
            }
       } else {
           // Without the smsverify requirement, the code is not checked at all and navigation
           // value 6 is posted, the same value used after a successful verification.
           viewModel.getNavigation().setValue(6);
       }
    }

    /*
    * Shows phone number change dialog
    *
    * */
    private void showChangePhoneDialog() {
        // Returns silently when detached, because the Dialog needs a context.
        Context c = getContext();
        if(c == null){
            return;
        }

        final Dialog dialog = new Dialog(c, R.style.AppCompatDialogStyle);
        try {
            if(dialog.getWindow() != null){
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception e) {

        }
        dialog.setContentView(R.layout.dialog_phone_number_change);
        final TextInputLayout phoneInputLayout = (TextInputLayout)dialog.findViewById(R.id.phoneNumberInput);
        EditText phoneInput = phoneInputLayout.getEditText();
        // If nothing is shown yet, falls back to the view model's number so the dialog opens
        // pre-filled, with the cursor placed at the end.
        if(phoneNumber.isEmpty()){
            String vmPhone = viewModel.getPhoneNumber().getValue();
            if(vmPhone != null && !vmPhone.isEmpty()) {
                phoneNumber = vmPhone;
            }
        }
        if(phoneInput != null) {
            phoneInput.setText(phoneNumber);
            phoneInput.setSelection(phoneInput.length());
            phoneInput.requestFocus();
        }

        Button button = dialog.findViewById(R.id.buttonSend);
        button.setOnClickListener((v) -> savePhoneNumber(phoneInputLayout, dialog, v));
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener((v) -> dismissDialog(dialog, v));

        dialog.show();
    }

    /*
    * Shows progress dialog
    * */
    private void showProgress() {
        // Only one progress dialog at a time; it is skipped when the fragment has no activity.
        if(progressDialog == null) {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                progressDialog = ProgressDialogHelper.show(activity.getSupportFragmentManager());
            }
        }
    }

    /* Starts SMS retriever API.
    * */
    private void  startSmsRetriever2() {
        try {
            // Each call creates a new receiver and overwrites smsReceiver; onCreateView is the
            // only caller, so a recreated view registers a fresh one.
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new SmsReceiver.SmsListener() {
                @Override
                public void onError(String smsStatus) {
                }

                @Override
                public void onCodeReceived(String smsCode) {
                    // all field validation is done just before submit
                    if(codeInput != null) {
                        // An auto-read code fills the field and goes to requestOtp at once,
                        // without submitCode's empty-field check and without a progress dialog;
                        // dismissProgress later copes with the null dialog.
                        codeInput.setText(smsCode);
                    }
                    // request SMS verification
                    if(viewModel != null) {
                       viewModel.requestOtp(smsCode);
                    }
                }

                @Override
                public void onTimeout() {
                }
            });
            Context c = getContext();
            if(c != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                intentFilter.addAction("com.google.android.gms.auth.api.phone.permission.SEND");
                // Registered with SmsRetriever.SEND_PERMISSION, so only a sender holding that
                // permission can deliver the broadcast; it stays registered until
                // setLoading(false).
                c.registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

                // Starting the retriever only arms Play services to watch for a matching SMS for a
                // limited time; the listeners here do nothing, and the code itself arrives through
                // the broadcast.
                Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();
                task.addOnSuccessListener((v) -> onSmsRetrieverStarted(v)   );
                task.addOnFailureListener((e) -> onSmsRetrieverFailed(e));
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, leaving manual entry as the way forward.
            Log.d("", "Exception "+e);
        }
    }

    private static void onSmsRetrieverStarted(Void aVoid) {
        // Successfully started retriever, expect broadcast intent
    }

    private static void onSmsRetrieverFailed(Exception e) {

    }

    private void toggleInfo() {
        // Flips the phone info panel between GONE and VISIBLE; an INVISIBLE panel would be hidden
        // as GONE.
        if(binding.expandablePhoneInfo.getVisibility() == View.GONE){
            binding.expandablePhoneInfo.setVisibility(View.VISIBLE);
        } else {
            binding.expandablePhoneInfo.setVisibility(View.GONE);
        }
    }

    /**
     * A response that is neither pending nor accepted is a failure; otherwise the
     * registration-pending list decides whether SMS verification is still outstanding.
     */
    private void handleActivationResponse(Response2 response) {
        dismissProgress();

        if(!response.isPending() && !response.isAccepted()){
            // registration failed. Show closure warning dialog
            ResponseStatusParser.ResponseStatus status = ResponseStatusParser.parse(response);
            // Status code 27 shows the server's own message and then the close dialog once it is
            // dismissed; code 27 with an empty message shows nothing and still returns.
            if(status.getCode() == 27){
                // show the returned message
                if(status.getMessage() != null && !"".equals(status.getMessage())){
                    FragmentActivity f = getActivity();
                    if(f != null) {
                        MessageDialog dialog = MessageDialog.showText(f.getSupportFragmentManager(), getString(R.string.registration_dlg_failure_title), status.getMessage());
                        dialog.setOnDismissListener((di) -> onFailureDialogDismissed(di));
                    }
                }
                return;
            }
            dismissProgress();
            FragmentActivity f = getActivity();
            if(f != null) {
                // Any other failure shows a fixed failure message, then the close dialog when it
                // is dismissed.
                MessageDialog dialog = MessageDialog.show(f.getSupportFragmentManager(), R.string.registration_dlg_failure_title, R.string.registration_dlg_failure_message);
                dialog.setOnDismissListener((di) -> onErrorDialogDismissed(di));
            }
        } else {
            // registration pending or accepted. Parse pending fields
            List<String> options = new ArrayList<>();
            // A JSON error is only printed and leaves options empty, which the check below then
            // treats as verification done.
            try {
                JSONObject js = response.getJson();
                JSONArray pending = consumerFields.getRegistrationPending(js);
                for (int i = 0; i < pending.length(); i++) {
                    options.add(pending.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, pending ["smsverify"] keeps the user here with an error dialog, while
            // pending ["email"] or [] shows the success text whose button posts navigation value
            // 6.
            if(options.contains("smsverify")){
                // SMS verification is still needed
                FragmentActivity f = getActivity();
                if(f != null) {
                    MessageDialog.show(f.getSupportFragmentManager(), R.string.registration_dlg_activation_error_title, R.string.registration_dlg_activation_error_message);
                }

            } else {
                // SMS verification done
                FragmentActivity f = getActivity();
                if(f != null) {
                    MessageDialog.showTextWithListener(f.getSupportFragmentManager(), null, f.getString(R.string.sms_verify_ok), (di, the_button) -> onSmsVerifyOk(di, the_button));
                }
            }
        }
    }

    /**
     * Null-safe, and always clears the field so the next showProgress can open a new dialog.
     */
    private void dismissProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void onSmsVerifyOk(DialogInterface dialog, int button) {
        viewModel.getNavigation().setValue(6);
    }

    private void onFailureDialogDismissed(DialogInterface dialogInterface) {
        showCloseDialog();
    }

    private void onErrorDialogDismissed(DialogInterface dialogInterface) {
        showCloseDialog();
    }

    /**
     * With true, and only after the view exists, re-reads the smsverify flag and fills the phone
     * display; with false, unregisters the SMS receiver.
     */
    @Override
    public void setLoading(boolean loading) {
        if(loading){
            if(!viewCreated){
                return;
            }
            // A null options list leaves smsVerifyRequired at its previous value.
            ArrayList<String> options = viewModel.getSmsOptions().getValue();
            if(options != null){
                smsVerifyRequired = (options.contains("smsverify"));
            }

            // Source order is an existing value, then the view model, then the consumer session;
            // if all are empty, the display shows an empty string.
            if(phoneNumber.isEmpty()) {
                // update number and value
                String vmPhone = viewModel.getPhoneNumber().getValue();
                if(vmPhone != null && !vmPhone.isEmpty()) {
                    // set from viewmodel
                    phoneNumber = vmPhone;
                }
                if(phoneNumber.isEmpty()){
                    // set from consumersession
                    String sessionPhone = MilaFen.getInstance().getConsumerSession().getPhoneNumber();
                    if(sessionPhone != null && !sessionPhone.isEmpty()) {
                        // set from session
                        phoneNumber = sessionPhone;
                    }
                }
            }
            binding.phoneNumberDisplay.setText(phoneNumber);
        } else {
            // unregister receiver
            if(smsReceiver != null) {
                // unregisterReceiver throws for a receiver that was never registered; the
                // exception is ignored and smsReceiver then stays set.
                try {
                    Context c = getContext();
                    if(c != null) {
                        c.unregisterReceiver(smsReceiver);
                        smsReceiver = null;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Refreshing this sheet opens the exit confirmation rather than reloading anything.
     */
    @Override
    public void refresh() {
        showCloseDialog();
    }

    /**
     * The shared view model is looked up here so it exists before onCreateView observes its
     * LiveData.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            this.viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validators are built in onCreate because getResources needs the fragment to be attached.
        phoneNumberHelper = new PhoneNumberValidator();
        // field validators
        validator = new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The SMS retriever starts before codeInput is assigned below; its callback null-checks
        // codeInput for that reason.
        binding = RegistrationCodeBinding.inflate(inflater, container, false);
        View v = binding.getRoot();
        binding.phoneHelp.setOnClickListener((view) -> onInfoButtonClick(view));
        // register sms receiver
        startSmsRetriever2();

        binding.phoneNumberDisplay.setOnClickListener((view) -> onChangePhoneClick(view));
        binding.phoneEditButton.setOnClickListener((view) -> onPhoneNumberEditClick(view));
        // codeInput comes from the text input layout; the Enter key runs the same submitCode as
        // the next button.
        if(binding.edActivationCode.getEditText() != null) {
            codeInput = binding.edActivationCode.getEditText();
        }
        codeInput.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnterPressed(View v) {
                submitCode();
            }
        });
        codeInput.requestFocus();
        binding.nextButton.setOnClickListener((view) -> onNextClick(view));
        // overlaying help button
        LinearLayout help = v.findViewById(R.id.help_button);
        if(help != null){
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener((view) -> openHelp(view));
        }
        // Set before the OTP result is observed, so any setLoading(true) from here on can use the
        // binding.
        viewCreated = true;
        // live data
        viewModel.getOtpResult().observe(getViewLifecycleOwner(), (r) -> onActivationResult((Response2)r));
        return v;
    }
}
