/*
 * A clickable frame that inflates a sign-in button layout, runs the Google Sign-In flow through an
 * ActivityResultLauncher and hands the signed-in account to a listener. The host must call
 * setResultRegistry to create the launcher. After that, attaching and detaching register and
 * unregister it under the same key, and launchSignIn does nothing while no launcher exists.
 * updateSpinner shows a spinner only when GoogleSignIn already knows a signed-in account. The
 * spinner's single dropdown item signs out and then starts sign-in again.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import androidx.activity.result.contract.ActivityResultContracts;

import net.milafen.paikkuri.R;

public class GoogleSignInView extends FrameLayout {

    /**
     * Built in initView with email and ID-token requests; it supplies the sign-in intent and
     * performs the sign-out.
     */
    private GoogleSignInClient signInClient;
    private OnGoogleSignInCompleteListener completeListener;
    /**
     * Non-null only between a registration and the next detach; launchSignIn skips launching while
     * it is null.
     */
    private ActivityResultLauncher resultLauncher;
    /**
     * Kept so that a new launcher can be registered from the same registry when the view is
     * attached again after a detach.
     */
    private ActivityResultRegistry resultRegistry;

    public GoogleSignInView(Context context) {
        super(context);
        initView();
    }

    public GoogleSignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GoogleSignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers only when no launcher is active, so a registration already made by
        // setResultRegistry before attach is not repeated.
        if(resultLauncher == null && resultRegistry != null)
        {
            resultLauncher = resultRegistry.register("key", new ActivityResultContracts.StartActivityForResult(), this::handleSignInResult);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(resultLauncher != null)
        {
            // Drops the callback from the registry when the view leaves the window. It is
            // registered again when the view is attached later.
            resultLauncher.unregister();
            resultLauncher = null;
        }
    }

    private void launchSignIn() {
        Intent intent = signInClient.getSignInIntent();
        if(resultLauncher != null)
        {
            resultLauncher.launch(intent);
        }
    }

    private void initView() {
        // Inflate your custom layout for the sign-in button
        LayoutInflater.from(getContext()).inflate(R.layout.google_login_button_contents, this, true);

        // Set up click listener for the view
        setOnClickListener(this::onViewClicked);

        // Set up Google Sign-In options
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // Initialize Google Sign-In client
        signInClient = GoogleSignIn.getClient(getContext(), gso);
    }

    /**
     * Starts sign-in whether or not sign-out succeeded, because the task's result is not checked.
     */
    private void onSignOutComplete(Task<Void> task)
    {
        launchSignIn();
    }

    // Signs out of the current account and starts the sign-in flow again
    private void signOut() {
        signInClient.signOut().addOnCompleteListener(this::onSignOutComplete);
    }

    private void onViewClicked(View view) {
        // Launch the Google Sign-In flow
        launchSignIn();
    }

    /**
     * Runs for each result of the launched activity. On RESULT_OK the account is read from the
     * returned intent; an ApiException leaves it null and only prints the stack trace, so the
     * listener is not called. Any other result code, such as a cancel, is only logged.
     */
    private void handleSignInResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = null;
            try {
                account = task.getResult(ApiException.class);
            } catch (ApiException e) {
                e.printStackTrace();
            }

            // Pass the signed-in account to the listener
            if (account != null && completeListener != null) {
                completeListener.onSignInComplete(account);
            }
        } else {
            Log.e("GoogleSignInView", "setResultRegistry: Google login failed!");
        }
    }

    /**
     * Visibility follows the last signed-in account cached by GoogleSignIn; each call that finds
     * an account installs a new adapter whose dropdown row triggers signOut.
     */
    public void updateSpinner()
    {
        Spinner userSpinner = findViewById(R.id.googleSpinner);

        if(GoogleSignIn.getLastSignedInAccount(getContext()) != null) {
            userSpinner.setVisibility(VISIBLE);
            // Create an adapter for the dropdown items
            ArrayAdapter<String> adapter = new GoogleLoginAdapter(getContext(), () -> signOut());

            // Set the adapter to the spinner
            userSpinner.setAdapter(adapter);
        }
        else
        {
            userSpinner.setVisibility(GONE);
        }

    }

    public void setOnGoogleSignInCompleteListener(OnGoogleSignInCompleteListener listener) {
        this.completeListener = listener;
    }

    public interface OnGoogleSignInCompleteListener {
        void onSignInComplete(GoogleSignInAccount account);
    }

    private interface DismissCallback
    {
        public void onDismiss();
    }

    /**
     * A spinner adapter holding one fixed string entry; clicking its dropdown row runs the dismiss
     * callback and closes the dropdown.
     */
    public static class GoogleLoginAdapter extends ArrayAdapter {

        private final DismissCallback dismissCallback;

        public GoogleLoginAdapter(@NonNull Context context, DismissCallback callback) {

            super(context, R.layout.spinner_drop_down_item, new String[] { context.getString(R.string.google_login_required_for_pin) } );
            dismissCallback = callback;
        }

        // Runs the callback, then closes the dropdown by sending a back key press
        private void dismissDropDown(ViewGroup parent, View view) {
            dismissCallback.onDismiss();

            // Both a down and an up event are sent so that the back key counts as a complete
            // press.
            parent.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            parent.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            View view = convertView;
            if(view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_drop_down_item, parent, false);

            // The listener is set on every call, recycled views included, so each row that is
            // handed out routes clicks to dismissDropDown.
            view.setOnClickListener(view1 ->
                    dismissDropDown(parent, view1)
            );
            return view;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // Reuses convertView when the spinner supplies one and otherwise inflates the same row
            // layout as the dropdown.
            View view = convertView;
            if(view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_drop_down_item, parent, false);

            return view;
        }
    }

    /**
     * Registers at once instead of waiting for attach. On a later detach the launcher is
     * unregistered, and onAttachedToWindow then registers a new one from this registry under the
     * same key.
     */
    public void setResultRegistry(@NonNull ActivityResultRegistry registry) {
        resultRegistry = registry;
        resultLauncher = registry.register("key", new ActivityResultContracts.StartActivityForResult(), this::handleSignInResult);
    }
}
