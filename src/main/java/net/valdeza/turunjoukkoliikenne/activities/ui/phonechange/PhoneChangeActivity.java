/*
 * Runs the phone number change flow by observing the shared PhoneChangeViewModel's integer state.
 * In handleState it switches between the number entry fragment and the code entry fragment, shows
 * or dismisses a progress dialog and shows success or error dialogs. Fragments are built on demand
 * and kept in fragmentCache by key, so going back to a screen reuses its instance. The result
 * stays RESULT_CANCELED unless the success dialog is confirmed.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;

import net.milafen.paikkuri.R;

import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;

import app.barcode3.ErrorHandler;

import app.MilaFen;

public class PhoneChangeActivity extends AppCompatActivity {
    private final String TAG = "PhoneChangeActivity";
    /**
     * The key of the fragment last shown. selectFragment compares against it so that a repeated
     * state does not replace a fragment with itself.
     */
    private String currentFragmentKey = "fragmentNone";
    private PhoneChangeViewModel viewModel;
    /**
     * Maps fragment keys to instances. createFragment runs only on a cache miss, so each screen is
     * built at most once per activity instance.
     */
    private final HashMap fragmentCache = new HashMap<String, Fragment>();
    private DialogFragment progressDialog;
    private int successMessageId;

    /**
     * Confirming the success dialog is the only path that sets RESULT_OK.
     */
    private void onSuccessDialogConfirmed(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }
    private void onErrorDialogDismissed(DialogInterface dialog, int which) {finish();}

    private void onViewModelState(Integer state) {
        handleState();
    }
    private void showProgress() {
        // Show the progress dialog unless one is already shown
        if (progressDialog == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                progressDialog = ProgressDialogHelper.show(fragmentManager);
            }
        }
    }

    private void selectFragment(String fragmentKey) {
        // A null, empty or already shown key is ignored. That way states 2 and 3 in sequence keep
        // the code entry fragment in place instead of sliding it in again.
        if ((fragmentKey == null) || (fragmentKey.isEmpty()) || (currentFragmentKey.equals(fragmentKey))) {
            Log.e(TAG, "fragmentSelector: fragmentBundle null!");
            return;
        }
        Fragment bundle = (Fragment) fragmentCache.get(fragmentKey);
        if (bundle == null) {
            bundle = createFragment(fragmentKey);
        }
        showFragment(bundle);
        currentFragmentKey = fragmentKey;
    }

    private Fragment createFragment(String fragmentKey) {

        Fragment bundleFragment = null;
        if ((fragmentKey == null) || (fragmentKey.isEmpty())) {
            return null;
        }
        if (fragmentKey.equals("fragmentPhoneChange")) {
            bundleFragment = createPhoneChangeFragment();
        } else if (fragmentKey.equals("fragmentEnterCode")) {
            bundleFragment = createEnterCodeFragment();
        }
        return bundleFragment;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The reference is cleared even when no dialog was shown, so the next showProgress opens a
        // new one.
        progressDialog = null;
    }

    private void showFragment(Fragment bundleFragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left);
            transaction.replace(R.id.container, bundleFragment);
            transaction.show(bundleFragment);
            transaction.setMaxLifecycle(bundleFragment, Lifecycle.State.RESUMED);
            transaction.commit();
        } catch (Exception e) {
            // Failures are logged and the displayed fragment stays as it was; one example is a
            // commit after the activity's state was saved.
            Log.e(TAG, "Exception, could not activate fragment", e);
        }
    }

    private Fragment createEnterCodeFragment() {
        EnterCodeFragment fragment = EnterCodeFragment.newInstance();
        fragmentCache.put("fragmentEnterCode", fragment);
        return fragment;
    }

    private Fragment createPhoneChangeFragment() {
        PhoneNumberFragment fragment = PhoneNumberFragment.newInstance();
        // Only the number entry fragment gets a listener. The code entry fragment submits through
        // the view model directly.
        fragment.setListener(this::onPhoneNumberEntered);
        fragmentCache.put("fragmentPhoneChange", fragment);
        return fragment;
    }

    private void onPhoneNumberEntered(String number) {
        viewModel.updatePhoneNumber(number);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(PhoneChangeViewModel.class);
        setContentView(R.layout.phone_change_activity);
        // This must come before observe. Observing calls getState, whose first call starts the
        // consumer query, and that query's rejection path reads the context.
        viewModel.setContext(this);
        viewModel.getState().observe(this, this::onViewModelState);
        successMessageId = R.string.phone_number_changed;
        // With no number on the session the flow adds a phone rather than changing one, so the
        // success dialog uses phone_added.
        if (MilaFen.getInstance().getConsumerSession().getPhoneNumber().isEmpty()) {
            successMessageId = R.string.phone_added;
        }
        // This is the default result, so leaving the screen any way other than confirming success
        // reports cancellation.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * State -2 shows the activation error, and dismissing that dialog closes the activity. States
     * 1 and 6 show number entry, and 6 also passes the last response to ErrorHandler. States 2 and
     * 3 show code entry, 4 shows progress and 5 shows the success dialog. State -1 only dismisses
     * progress and leaves the fragments to show the error.
     */
    public void handleState() {
        Integer state = viewModel.getState().getValue();
        if (state == null) {
            return;
        }
        switch (state) {
            case -2:
                dismissProgress();
                MessageDialog.showWithListener(getSupportFragmentManager(), 0, R.string.registration_dlg_activation_error_message, (dialog, which) -> onErrorDialogDismissed(dialog, which));
                break;
            case 1:
                selectFragment("fragmentPhoneChange");
                dismissProgress();
                break;
            case 2:
                selectFragment("fragmentEnterCode");
                dismissProgress();
                break;
            case 3:
                selectFragment("fragmentEnterCode");
                dismissProgress();
                break;
            case 4:
                showProgress();
                break;
            case 5:
                dismissProgress();
                MessageDialog.showWithListener(getSupportFragmentManager(), successMessageId, 0, (dialog, which) -> onSuccessDialogConfirmed(dialog, which));
                break;
            case 6:
                selectFragment("fragmentPhoneChange");
                dismissProgress();
                ErrorHandler.handleError(getSupportFragmentManager(), this, viewModel.getLastResult());
                break;
            case -1:
                dismissProgress();
                break;
        }
    }
}
