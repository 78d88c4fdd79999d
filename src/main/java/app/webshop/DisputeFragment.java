/*
 * Runs a dispute form for one dispute id: free text, an optional email field and an optional
 * category spinner filled from the cached shop info. onCreateView decides the mode once:
 * validators is non-null only when a virtual consumer is in use and nobody is logged in, and that
 * nullness then steers the submit and response paths. A submit click validates the fields, may
 * send the email to the consumer session, and passes the text to sendDispute with disputeId and
 * selectedCategory. handleSubmitResult undoes the busy state set by submitDispute, then either
 * shows an acceptance dialog that finishes the activity or hands the failure to ErrorHandler.
 */
package app.webshop;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.MilaFen;
import app.barcode3.ErrorHandler;
import app.barcode3.KeyboardUtils;
import app.crypto.JsonHelper;
import app.databinding.CustomerFeedbackBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.http4.ResponseCache;
import app.model.Checkout;
import app.model.Response2;
import app.prefs.ResultCallback;
import app.prefs.VirtualConsumerManager;
import app.validation.EmptyFieldValidator;
import app.validation.InvalidEmailValidator;
import app.validation.ValidatorChain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.milafen.paikkuri.R;

public class DisputeFragment extends Fragment {

    private CustomerFeedbackBinding binding;
    /**
     * Filled from the "id" argument that newInstance stores; it stays "" when the fragment has no
     * arguments.
     */
    private String disputeId = "";
    /**
     * Stays "" unless the spinner is shown, in which case it starts at the first category's
     * "category" value and follows the selection.
     */
    private String selectedCategory = "";
    private DialogFragment progressDialog;
    /**
     * Set by submitDispute and cleared only by handleSubmitResult, so one dispute is in flight at
     * a time.
     */
    private boolean submitting = false;
    private EmptyFieldValidator disputeValidator;
    /**
     * Null means the email field is hidden and email checks are skipped. Otherwise it runs the
     * invalid-email and empty-field checks on edFeedbackEmail.
     */
    private ValidatorChain validators;
    /**
     * Entries line up with the spinner items by index, so a spinner position picks the matching
     * map.
     */
    private ArrayList<HashMap> categories;

    private void checkEmail(String email) {
        HashMap<String, String> args = new HashMap<>();
        args.put("email", email);
        // The reply goes to handleResponse. "force_skip_cache" is passed to setConsumerDict
        // unchanged.
        final var listener = (ResultCallback)response -> DisputeFragment.this.handleResponse((Response2) response);
        MilaFen.getInstance().getConsumerSession().setConsumerDict(listener, args, "force_skip_cache");
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when no dialog was showing, so ensureProgressDialog opens a new one for the
        // next submit.
        progressDialog = null;
    }

    private synchronized void submitDispute(String dispute) {
        final var listener = (ResultCallback)response -> DisputeFragment.this.handleSubmitResult((Response2) response);
        // While submitting is set, later calls return without sending anything. The button is
        // disabled as well.
        if (submitting) {
            return;
        }
        binding.buttonOk.setEnabled(false);
        submitting = true;
        // If the fragment is detached, no progress dialog appears, but the request is still sent.
        ensureProgressDialog();
        MilaFen.getInstance().sendDispute(listener,
                disputeId, dispute, selectedCategory,
                "force_skip_cache");
    }

    private synchronized void showError(Response2 response) {
        if (response != null) {
            Log.d("SettingsFF", "handleError : +  " + response.getDescription());

        } else {
            Log.e("SettingsFF", "NO ERROR!");
        }

    }

    /**
     * Status code 1 marks the virtual email as added, but only in email mode. Any other code is
     * just logged. It returns true in every case.
     */
    private boolean handleResponse(Response2 response) {
        if (response.getStatusCode() == 1) {
            if (validators != null) {
                MilaFen.getInstance().setVirtualEmailAdded(true);
            }
        } else {
            this.showError(response);
        }
        return true;
    }

    private void closeAfterAccept(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * The busy state is reset before the activity check, so the flag and button recover even when
     * the fragment has been detached.
     */
    private boolean handleSubmitResult(Response2 response) {
        this.dismissProgress();
        submitting = false;
        binding.buttonOk.setEnabled(true);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        if (response.isAccepted()) {
            MessageDialog.showWithListener(getActivity().getSupportFragmentManager(), 0,
                    R.string.dispute_dlg_accept_message,
                            this::closeAfterAccept);

        } else {
            // The generic failure message appears only when handleError returns true for this
            // response.
            if (ErrorHandler.handleError(getActivity().getSupportFragmentManager(),
                    activity, response)) {
                MessageDialog.show(getActivity().getSupportFragmentManager(), 0,
                        R.string.dispute_dlg_failed_message);
            }
        }
        return true;
    }

    public DisputeFragment() {
    }

    /**
     * Blank text does nothing. In email mode a valid email is sent to checkEmail before the
     * dispute text is validated, so the email goes out even if the dispute then fails validation.
     */
    private void onSubmitClick(View view) {
        if (Objects.requireNonNull(binding.feedback.getText()).toString().isEmpty()) {
            return;
        }

        boolean emailValid = false;
        if (validators != null &&
                this.validators.validate(binding.edFeedbackEmail) &&
                binding.edFeedbackEmail.getEditText() != null) {
            String email = binding.edFeedbackEmail.getEditText().getText().toString();
            checkEmail(email);
            emailValid = true;
        }

        if (validators == null) {
            if (disputeValidator.isValid(binding.feedback)) {
                this.submitDispute(binding.feedback.getText().toString());
            }
        } else if (disputeValidator.isValid(binding.feedback)
                && emailValid) {
            this.submitDispute(binding.feedback.getText().toString());
        } else if(!emailValid) {
            this.validators.validate(binding.edFeedbackEmail);
        }

    }

    /**
     * Any exception while finishing the activity is ignored, so a click during teardown cannot
     * crash.
     */
    private void onCancelClick(View view) {
        final Activity activity;
        try {
            activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception ignored) {
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(this.getActivity(), this.binding.feedback);
    }

    /**
     * Use this rather than the constructor so that onCreateView finds the "id" argument.
     */
    static public DisputeFragment newInstance(String disputeId) {
        final var fragment = new DisputeFragment();

        final var args = new Bundle();
        args.putString("id", disputeId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A dialog is created only when none is held and an activity exists. Otherwise progressDialog
     * stays null, which dismissProgress accepts.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null) {
            if (this.getActivity() == null) {
                return;
            }
            progressDialog =
                    ProgressDialogHelper.show(this.getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.binding = CustomerFeedbackBinding.inflate(inflater, container, false);
        final FrameLayout root = binding.getRoot();

        final var arguments = getArguments();
        if (arguments != null) {
            disputeId = arguments.getString("id", "");
        }
        disputeValidator = new EmptyFieldValidator(this.getString(R.string.dispute_validation));
        // This condition is the exact inverse of the one that hides edFeedbackEmail below, so the
        // email field is visible only when validators is set.
        if(VirtualConsumerManager.getInstance().isVirtualConsumerInUse() &&
                !MilaFen.getInstance().isLoggedIn()) {
            this.validators = new ValidatorChain();
            this.validators.add(new InvalidEmailValidator(this.getResources().getString(R.string.text_validator_invalid_email)));
            this.validators.add(new EmptyFieldValidator(this.getResources().getString(R.string.text_validator_field_empty)));
        }else{
            this.validators = null;
        }

        Checkout checkout = ResponseCache.getCachedShopInfo();
        if (checkout != null) {
            ArrayList<HashMap> catList = JsonHelper.getCategories(checkout, MilaFen.getInstance().getCurrentLanguage());
            this.categories = catList;
            // The spinner is used only for two or more categories. With exactly one, both views
            // are hidden and selectedCategory stays "", for example.
            if (catList != null && catList.size() > 1) {

                ArrayList<String> catsAsString = new ArrayList<>();
                for (HashMap catItem : this.categories) {
                    catsAsString.add((String) (catItem.get("description")));
                }
                // This return happens before the listeners are set, so on this path the OK and
                // Cancel buttons get no click handlers.
                if (this.getActivity() == null) {
                    return root;
                }
                ArrayAdapter<String> catsAdapter =
                        new ArrayAdapter<>(this.getActivity(), R.layout.spinner_layout_item, catsAsString);
                // The first category is preselected because the spinner initially shows item 0.
                selectedCategory = (String) (this.categories.get(0).get("category"));
                binding.categorySpinner.setAdapter(catsAdapter);
            } else {
                binding.categoryTitle.setVisibility(View.GONE);
                binding.categorySpinner.setVisibility(View.GONE);

            }
            // The listener is attached whenever a cached checkout exists, even when the spinner is
            // hidden.
            binding.categorySpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                   long id) {
                            HashMap category = categories.get(position);
                            selectedCategory = (String) (category.get("category"));
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }

        if(!VirtualConsumerManager.getInstance().isVirtualConsumerInUse() ||
                MilaFen.getInstance().isLoggedIn()) {
            binding.edFeedbackEmail.setVisibility(View.GONE);
        }

        binding.buttonOk.setOnClickListener(this::onSubmitClick);

        binding.buttonCancel.setOnClickListener(this::onCancelClick);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.binding.feedback != null) {
            // The keyboard is hidden on pause so it does not stay open over whatever comes next.
            KeyboardUtils.hideKeyboard(this.getActivity(), this.binding.feedback);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.binding.feedback != null) {
            final var feedback = this.binding.feedback;
            feedback.requestFocus();
            // Focus is requested at once, but the keyboard is opened 500 ms later through the
            // view's message queue.
            this.binding.feedback.postDelayed(this::showKeyboard, 500);
        }
    }
}
