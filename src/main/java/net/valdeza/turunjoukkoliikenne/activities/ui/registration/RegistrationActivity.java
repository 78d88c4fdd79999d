/*
 * Runs the registration flow as a ViewPager2 of pages kept in a map keyed by tag, whose indices
 * are assigned in creation order. The adapter serves each position by searching that map, and its
 * item count is the number of pages created. Three view model values drive the screen: an integer
 * state handled by handleStateUpdate, a page tag handled by openFragment, and a server response
 * handled by handleResponse. The login page's submit moves the pager forward, while the consumer
 * page's action calls viewModel.login(), whose result leads to the activation stage in
 * AppStartActivity, an error dialog or the login page again. Swiping is disabled, so only code
 * changes pages, and the back key steps back one page except while a registering page is shown.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.squareup.picasso.NetworkPolicy;

import app.MilaFen;
import app.databinding.RegistrationBinding;
import app.dialog.MessageDialog;
import app.model.Response2;
import app.status.ResponseStatusParser;
import app.barcode3.ErrorHandler;
import app.barcode3.ImageLoader;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.paikkuri.R;

import java.util.HashMap;
import java.util.Map;

public class RegistrationActivity extends AppCompatActivity {

    private RegistrationBinding binding;
    private FragmentStateAdapter pagerAdapter;
    private RegistrationViewModel viewModel;
    /**
     * Count of created pages, used both as the next page index and as the adapter's item count.
     */
    private int pageCount = 0;
    /**
     * Cleared by the page callback while a RegistrationRegisteringFragment is the current page.
     */
    private boolean backNavigationEnabled = true;

    /**
     * Holds one fragment per tag; the adapter and the page callback search its values by page
     * index.
     */
    private final HashMap<String, PageFragment> fragments = new HashMap<>();

    /**
     * Starts appstart.
     */
    private void startAppStart() {
        Intent intent = new Intent(this, AppStartActivity.class);
        // The extra tells AppStartActivity that it was opened by stepping back.
        intent.putExtra("is_back_press", true);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Override the base context with our custom context
        Context context = LanguageUpdater.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1, RESULT_OK sets the adapter and registers the page callback again,
        // RESULT_CANCELED closes the activity, and other result codes are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                registerPageListener();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Unknown tags give null and store nothing, so asking for one has no effect on the pager.
     */
    private PageFragment createFragmentByTag(String tag) {
        if (tag.equals("fragmentRegisterLogin")) {
            return createLoginFragment();
        } else if (tag.equals("fragmentRegisterConsumer")) {
            return createConsumerFragment();
        } else if (tag.equals("fragmentPhoneNumber")) {
            // The phone number is asked on the consumer page.
            return getOrCreateFragment("fragmentRegisterConsumer");
        }
        return null;
    }

    /**
     * Builds the AppStartActivity intent from the last response: a pending id "smsverify" selects
     * stage 11 with code validation, anything else selects stage 6. The phone number and pending
     * ids are added only when a response exists.
     */
    private void openActivationStage() {
        Response2 response = (Response2) viewModel.getResult().getValue();
        Intent intent = new Intent(this, AppStartActivity.class);
        if (response != null) {
            if (response.isPending() && response.hasPendingId("smsverify")) {
                intent.putExtra("validateActivationCode", true);
                intent.putExtra("appStartActivityNextStage", 11);
            } else {
                intent.putExtra("appStartActivityNextStage", 6);
            }
            String phone = response.getJson().optString("consumer_str_telephone");
            // optString returns an empty string for a missing key, so the phone extra is added
            // only when the response has a number.
            if (!phone.isEmpty()) {
                intent.putExtra("registrationPhoneNumber", phone);
            }
            intent.putExtra("consumerPendingList", response.getPendingIds());
        }
        finish();
        startActivity(intent);
    }

    /**
     * Jumps straight to a page; an index of -1 means the fragment never got a place in the pager,
     * and then nothing happens.
     */
    private void selectFragment(String fragment) {
        PageFragment pf = getOrCreateFragment(fragment);
        final int page = pf.getPageIndex();
        if (page > -1) {
            if (binding.pager != null) {
                binding.pager.setCurrentItem(page);
            }
        }
    }

    private int getCurrentPageIndex() {
        // Gives -1 without a pager, which makes goToNextPage aim at 0 and goToPreviousPage at -2.
        return binding.pager != null ? binding.pager.getCurrentItem() : -1;
    }

    /**
     * Creates a fragment only when the map has none for the tag, so repeated requests return the
     * same instance with the same index.
     */
    private PageFragment getOrCreateFragment(String tag) {
        PageFragment fragment = fragments.get(tag);
        if (fragment == null) {
            fragment = createFragmentByTag(tag);
        }
        return fragment;
    }

    private void finishToAppStart() {
        Intent appStart = new Intent(RegistrationActivity.this, AppStartActivity.class);
        appStart.putExtra("appStartActivityNextStage", 7);
        // The clear-task flag starts AppStartActivity at stage 7 without the registration screens
        // behind it.
        appStart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(appStart);
        finish();
    }

    private void readAskPhoneExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("askPhone")) {
            // Stored under getPasswordError and read back by initFragments to decide whether the
            // phone pages are requested.
            boolean askPhone = extras.getBoolean("askPhone", false);
            viewModel.getPasswordError().setValue(askPhone);
        }
    }

    private void handleRegistrationError(Response2 r) {
        ResponseStatusParser.ResponseStatus status = r.getType();
        // Errors are sorted three ways: no status gives a plain failure dialog that leads to
        // AppStart, status code 27 gives a field error, and any other status gives a
        // retry-or-cancel dialog.
        if (status == null) {
            MessageDialog.showTextWithListener(getSupportFragmentManager(),
                    getString(R.string.registration_dlg_failure_title),
                    "",
                    this::onFailureDismissed);
        } else if (status.getCode() == 27) {
            final String message = ErrorHandler.getFieldErrorMessage(status, this);
            String[] fields = status.getDetails();
            // Only the first detail field decides what is marked; for example, details starting
            // with "consumer_str_email" later set state 1 and return to the login page.
            if (fields.length > 0) {
                final boolean telephone = "consumer_str_telephone".equals(fields[0]);
                final boolean email = "consumer_str_email".equals(fields[0]);
                MessageDialog.showTextWithListener(getSupportFragmentManager(),
                        getString(R.string.registration_dlg_failure_title),
                        message,
                        (dialog, which) -> onFieldErrorChoice(telephone, email, dialog, which));
            } else {
                // Without field details the state is set to -2, which handleStateUpdate logs
                // before closing the activity.
                viewModel.getEmailError().setValue(-2);
            }
        } else {
            MessageDialog.showWithButtons(getSupportFragmentManager(),
                    R.string.registration_dlg_failure_title,
                    R.string.registration_dlg_failure_message,
                    R.string.dlg_common_button_ok,
                    R.string.registration_dlg_cancel_registration,
                    this::onRegistrationFailedChoice);
        }
    }

    private PageFragment createLoginFragment() {
        RegisterLoginFragment fragment = new RegisterLoginFragment();
        fragment.setSubmitListener(this::goToNextPage);
        fragment.setActivityHolder(new ActivityHolder(this));
        fragments.put("fragmentRegisterLogin", fragment);
        // Takes the next index before incrementing, so the first page created gets 0, and the
        // adapter is told the count grew.
        fragment.setPageIndex(pageCount++);
        pagerAdapter.notifyDataSetChanged();
        return fragment;
    }

    private PageFragment createConsumerFragment() {
        RegistrationRegisteringFragment fragment = new RegistrationRegisteringFragment();
        // The consumer page's action starts the login request in the view model instead of paging.
        fragment.setListener(this::onConsumerAction);
        fragments.put("fragmentRegisterConsumer", fragment);
        fragment.setPageIndex(pageCount++);
        pagerAdapter.notifyDataSetChanged();
        return fragment;
    }

    private void registerPageListener() {
        // Needs pagerAdapter to exist; onCreate creates it before calling this method.
        binding.pager.setAdapter(pagerAdapter);
        binding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            /**
             * Disables back navigation while the registering page is shown.
             * @param i the current page
             */
            @Override
            public void onPageSelected(int i) {
                for (Map.Entry<String, PageFragment> pair : fragments.entrySet()) {
                    PageFragment f = pair.getValue();
                    // Compares with the pager's current item instead of i; both point to the same
                    // page once a selection is made.
                    if (f.getPageIndex() == getCurrentPageIndex()) {
                        backNavigationEnabled = !(f instanceof RegistrationRegisteringFragment);
                        // The pager keeps a shown page's view, so a registering page shown again
                        // (a second try after a refusal) registers here; the first time, its onViewCreated does.
                        if (!backNavigationEnabled && f.getView() != null) {
                            ((RegistrationRegisteringFragment) f).startRegistration();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * On the positive button the dialog is closed and the registration is left,
     * logging out first when needed.
     *
     * @param dialog the dialog
     * @param which the code for the pressed button
     */
    private void onReturnToLoginConfirmed(DialogInterface dialog, int which) {
        // Any button except the positive one leaves the dialog up and the activity open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            // A skipCache value of TRUE means a logout is needed before leaving; null or FALSE
            // just closes the activity.
            boolean logout = viewModel.getSkipCache().getValue() == Boolean.TRUE;
            if (logout) {
                logoutAndFinish();
            } else {
                finish();
            }
        }
    }

    private void onConsumerExistChoice(DialogInterface dialog, int which) {
        // The positive button goes back to the login page to change the details; any other button
        // ends at AppStart.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            finishToAppStart();
        } else {
            selectFragment("fragmentRegisterLogin");
        }
    }

    private void onRegisterErrorDismissed(DialogInterface dialog, int which) {
        finishToAppStart();
    }

    private void onFailureDismissed(DialogInterface dialog, int which) {
        finishToAppStart();
    }

    private void onFieldErrorChoice(boolean phone, boolean email, DialogInterface dialog, int which) {
        // On the positive button, a telephone field gives state 2 (phone page), an email field
        // gives state 1 (login page), and any other field gives -2; other buttons give -1, which
        // closes the activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (phone) {
                viewModel.getEmailError().setValue(2);
            } else if (email) {
                viewModel.getEmailError().setValue(1);
            } else {
                viewModel.getEmailError().setValue(-2);
            }
        } else {
            viewModel.getEmailError().setValue(-1);
        }
    }

    private void onRegistrationFailedChoice(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            finishToAppStart();
        } else {
            selectFragment("fragmentRegisterLogin");
        }
    }

    private boolean finishAndExit() {
        // Returns true so it can serve as the callback for logoutIfPossible.
        finishToAppStart();
        return true;
    }

    private void openFragment(String m) {
        if (m != null) {
            switch (m) {
                // "fragmentNone" is turned into state -2, which closes the activity; any other tag
                // is opened as a page.
                case "fragmentNone":
                    viewModel.getEmailError().setValue(-2);
                    break;
                default:
                    selectFragment(m);
                    break;
            }
        }
    }

    public void onCancelClick(View view) {
        showCloseDialog();
    }

    private void logoutAndFinish() {
        MilaFen.getInstance().logoutIfPossible(this::finishAndExit);
    }

    private void onConsumerAction() {
        // The response reaches handleResponse through the result observer registered in onCreate.
        viewModel.login();
    }

    /**
     * Creation order fixes the page indices: the login page gets 0 and the consumer page gets 1.
     * With askPhone, "fragmentPhoneNumber" already creates the consumer page,
     * "fragmentPhoneVerify" matches no tag and creates nothing, and the last call finds the
     * existing page, so both paths give two pages.
     */
    private void initFragments() {
        boolean phone = viewModel.getPasswordError().getValue() == Boolean.TRUE;
        getOrCreateFragment("fragmentRegisterLogin");
        if (phone) {
            getOrCreateFragment("fragmentPhoneNumber");
            getOrCreateFragment("fragmentPhoneVerify");
        }
        getOrCreateFragment("fragmentRegisterConsumer");
    }

    /**
     * Shows the confirmation dialog before cancel.
     */
    public void showCloseDialog() {
        final String title = getString(R.string.registration_dlg_activation_close_title);
        final String message = getString(R.string.registration_dlg_activation_close_message);
        MessageDialog.showTextWithListener(getSupportFragmentManager(), title, message, this::onReturnToLoginConfirmed);
    }

    public void showRegisterError(Response2 r) {
        if (r != null) {
            // Assumes r.getType() is not null; the message is used only for the generic dialog.
            String message = getString(R.string.registration_dlg_failure_message) + " \n" + r.getType().getFullMessage();
            // Error code 7 shows a dialog whose positive button returns to the login page; any
            // other code shows a message that, once dismissed, leads to AppStart.
            if (r.getErrorCode() == 7) {
                MessageDialog.showWithButtons(getSupportFragmentManager(),
                        R.string.registration_dlg_consumer_exist_title,
                        R.string.registration_dlg_consumer_exist_message,
                        R.string.registration_dlg_consumer_exist_btn_positive,
                        R.string.registration_dlg_consumer_exist_btn_negative,
                        this::onConsumerExistChoice);
            } else {
                MessageDialog.showTextWithListener(getSupportFragmentManager(),
                        getString(R.string.registration_dlg_failure_title),
                        message,
                        this::onRegisterErrorDismissed);
            }
        }
    }

    /**
     * Handle registration process response.
     *
     * @param r the response object
     */
    void handleResponse(Response2 r) {
        // Status 0 and 64 reset the attempted flag and show an error. Status 1 sets state -1 and
        // then falls through to status 16's steps, which mark the consumer unverified and set
        // state 3 (activation stage). Other status codes are ignored.
        switch (r.getStatusCode()) {
            case 0:
                Log.e("RegistrationActivity", "registerConsumer - onComplete: ERROR");
                viewModel.getAttempted().setValue(Boolean.FALSE);
                showRegisterError(r);
                break;
            case 1:
                viewModel.getEmailError().setValue(-1);
                // fall through
            case 16:
                MilaFen.getInstance().setConsumerVerified(false);
                viewModel.getEmailError().setValue(3);
                break;
            case 64:
                viewModel.getAttempted().setValue(Boolean.FALSE);
                handleRegistrationError(r);
                break;
        }
    }

    /**
     * Handles internal state change of the register flow controller.
     * @param emailError the internal state
     */
    public void handleStateUpdate(Integer emailError) {
        if (emailError == null) {
            Log.e("RegistrationActivity", "handleStateUpdate: NULL state!");
            return;
        }
        // Maps the state to an action: -2 and -1 close the activity (-2 also logs), 0 clears
        // skipCache, 1 opens the login page, 2 the consumer page through the phone tag, and 3 the
        // activation stage.
        int value = emailError;
        String m = "[" + value + "]";
        switch (value) {
            case -2:
                Log.e("RegistrationActivity", "handleStateUpdate: Unknown fragment state " + m);
                finish();
                break;
            case -1:
                finish();
                break;
            case 0:
                viewModel.getSkipCache().setValue(Boolean.FALSE);
                break;
            case 1:
                selectFragment("fragmentRegisterLogin");
                break;
            case 2:
                selectFragment("fragmentPhoneNumber");
                break;
            case 3:
                openActivationStage();
                break;
            default:
                Log.e("RegistrationActivity", "handleStateUpdate: Undefined state update!");
                break;
        }
    }

    public void goToNextPage() {
        int p = binding.pager.getCurrentItem();
        // The next index is checked against the last created index: with two pages, moving from 0
        // gives 1 and changes page, while moving from 1 gives 2 and closes the activity.
        int c = getCurrentPageIndex() + 1;
        int pageCount = this.pageCount-1;
        if (binding.pager != null) {
            if (c <= pageCount) {
                binding.pager.setCurrentItem(c);
            } else {
                finish();
            }
        }
    }

    /**
     * Navigate to previous page
     */
    public void goToPreviousPage() {
        int p = binding.pager.getCurrentItem();
        // From the first page the index becomes -1, so AppStartActivity is opened instead of
        // changing page.
        int c = getCurrentPageIndex() - 1;
        if (binding.pager != null) {
            if (c >= 0) {
                binding.pager.setCurrentItem(c);
            } else {
                startAppStart();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the activity shows an empty options menu.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RegistrationBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        // The offline network policy limits the background image to locally cached data.
        ImageLoader.loadImage(this, binding.registrationBackgroundImage, "background_login", NetworkPolicy.OFFLINE);
        viewModel = new ViewModelProvider(this).get(RegistrationViewModel.class);
        // Observers are registered before any value is set below, so the initial state 0 and any
        // later values go through these handlers.
        viewModel.getEmailError().observe(this, v -> handleStateUpdate((Integer) v));
        viewModel.getRegisterState().observe(this, v -> openFragment((String) v));
        viewModel.getResult().observe(this, v -> handleResponse((Response2) v));
        // Must run before initFragments, which reads the askPhone value this stores.
        readAskPhoneExtra();
        viewModel.getEmailError().setValue(0);
        // Must exist before initFragments, because creating each page calls notifyDataSetChanged
        // on it.
        pagerAdapter = new RegistrationPagerAdapter(this);
        // With swiping disabled, pages change only through setCurrentItem calls in this class.
        binding.pager.setUserInputEnabled(false);
        // Stops the saved state from being restored into the pager, because the pages are rebuilt
        // here and only those get the listeners.
        binding.pager.setSaveFromParentEnabled(false);
        initFragments();
        registerPageListener();
        binding.pager.setCurrentItem(0);
    }

    @Override
    public void onDestroy() {
        Log.i("RegistrationActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Disable navigation using back key if necessary.
     */
    @Override
    public void onBackPressed() {
        // While back navigation is disabled the key is consumed without action, so the registering
        // page cannot be left this way.
        if (backNavigationEnabled) {
            goToPreviousPage();
        }
    }

    /**
     * Serves the pages from the activity's fragment map instead of creating its own, so each
     * position returns the instance that has the listeners.
     */
    public class RegistrationPagerAdapter extends FragmentStateAdapter {

        RegistrationPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            // A linear search by page index; the map holds a few entries, one per page tag.
            for (Map.Entry<String, PageFragment> pair : fragments.entrySet()) {
                PageFragment f = pair.getValue();
                if (f.getPageIndex() == position) {
                    return f;
                }
            }
            // Falls back to an empty Fragment when no page has this index, because the method must
            // not return null.
            return new Fragment();
        }

        @Override
        public int getItemCount() {
            // Reads the activity's live count, so pages created later become visible after
            // notifyDataSetChanged.
            return pageCount;
        }
    }
}
