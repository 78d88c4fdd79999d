/*
 * Links the app's consumer session to a Changers SDK session and then opens the SDK's web page.
 * The flow gets the Changers engine through ChangersGuard and compares the session's uuid with the
 * engine's. With no uuid on either side it launches the web page for a result. With only the
 * engine's uuid it saves that uuid to the server and then opens the page. With different uuids it
 * logs in with the session's uuid, and with matching ones it opens the page directly. The
 * finishOnResume and savingUuid flags decide whether a later resume closes the screen, waits for a
 * save, or runs the flow.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.MilaFen;
import app.databinding.ActivityChangersBinding;
import app.dialog.ProgressDialogHelper;
import app.model.Response2;
import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;
import login.ChangersException;
import login.ChangersGuard;
import login.LoginDispatcher;

import java.text.MessageFormat;
import java.util.HashMap;

import net.milafen.paikkuri.R;

public class ChangersActivity extends AppCompatActivity {
    /**
     * Registered while the activity is constructed, because the result API needs registration
     * before the activity starts. Every page started through it reports back to onLauncherResult.
     */
    final ActivityResultLauncher<Intent> webLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> onLauncherResult(result));
    private ActivityChangersBinding binding;
    /**
     * Becomes true on any pause and whenever the web page is opened. The next onResume then closes
     * this screen instead of running the flow again; onCreate resets it to false.
     */
    private boolean finishOnResume;
    /**
     * Set while the uuid that the web page left is saved. The screen then closes when the save
     * succeeds, not on the resume that follows the page.
     */
    private boolean savingUuid;

    /**
     * Receives the outcome of the LoginDispatcher started in startChangersFlow. A null uuid means
     * the login failed and only an error is shown. Any other value opens the web page, which also
     * marks the screen to close when the user comes back.
     */
    private void handleUuidResult(DialogFragment dialog, Context context, String uuidResult) {
        dialog.dismiss();
        if (uuidResult == null) {
            showError(getString(R.string.error_logging_in));
        } else {
            openWebActivity(context);
        }
    }

    /**
     * A result code of 1 means the server stored the uuid, and the response JSON becomes the
     * session's uuid. No page is opened here because the web flow has already returned, and the
     * screen closes.
     */
    private boolean handleRegisterResponse(DialogFragment dialog, Response2 response) {
        dialog.dismiss();
        // Cleared on both outcomes, so a later resume follows finishOnResume again instead of
        // returning early.
        savingUuid = false;
        if (response.getStatusCode() == 1) {
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(response.getJson());
            StringBuilder sb = new StringBuilder();
            sb.append("New uuid: ");
            sb.append(MilaFen.getInstance().getConsumerSession().getChangersUuid());
            finish();
        } else {
            showError(getString(R.string.dlg_changers_error_message));
        }
        return false;
    }

    /**
     * Runs when the page launched by webLauncher returns; the result's code and data are not read.
     * A uuid is saved only when the session still has none and the engine now has one. Because the
     * result arrives before onResume, setting savingUuid here keeps that resume from closing the
     * screen. In every other case the resume closes the screen, since the pause for the page set
     * finishOnResume.
     */
    private void onLauncherResult(ActivityResult result) {
        ChangersException chEx;
        Changers changers;
        try {
            changers = ChangersGuard.getChangers(this, getApplicationContext(), true);
        } catch (ChangersException chx) {
            chEx = chx;
            showError(chEx.getMessage());
            // A failed engine lookup disables the login button, so the flow cannot be restarted
            // from this screen.
            binding.changersLoginButton.setEnabled(false);
            return;
        }
        if (MilaFen.getInstance().getConsumerSession().getChangersUuid().isEmpty()
                && !changers.getUuid().isEmpty()) {
            // We have an uuid from Changers app session, set to consumer session
            final DialogFragment dialog = ProgressDialogHelper.show(getSupportFragmentManager());
            savingUuid = true;
            HashMap<String, Object> p = new HashMap<>();
            p.put("consumer_str_changers_uuid", changers.getUuid());
            MilaFen.getInstance().getConsumerSession()
                    .sendConsumerSet(response -> this.handleRegisterResponse(dialog, response), p, null);
        }
    }

    private void onButtonClick(View v) {
        startChangersFlow();
    }

    /**
     * Used before the web page has run. On status 1 it stores the response JSON as the session's
     * consumer data and opens the page. Any other status only dismisses the dialog, with no error
     * text and no page.
     */
    private boolean handleRegisterOpenWeb(DialogFragment dialog, Context context, Response2 response) {
        dialog.dismiss();
        if (response.getStatusCode() == 1) {
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(response.getJson());
            StringBuilder sb = new StringBuilder();
            sb.append("New uuid: ");
            sb.append(MilaFen.getInstance().getConsumerSession().getChangersUuid());
            openWebActivity(context);
        }
        return false;
    }

    private void openWebActivity(Context context) {
        Intent intent = WebActivity.Companion.newIntent(context);
        // Set before the page starts, so the resume after the user leaves the page closes this
        // screen.
        finishOnResume = true;
        startActivity(intent);
    }

    /**
     * Called from the first resume and from the login button. Each branch ends in the web page, a
     * server save or a login, and the screen closes once the user returns from the page.
     */
    private void startChangersFlow() {
        Context context = getApplicationContext();
        ChangersException chEx;
        Changers chEngine;
        try {
            chEngine = ChangersGuard.getChangers(this, context, true);
        } catch (ChangersException chg) {
            chEx = chg;
            showError(chEx.getMessage());
            binding.changersLoginButton.setEnabled(false);
            return;
        }
        // Check if session and changers uuids match
        String session = MilaFen.getInstance().getConsumerSession().getChangersUuid();
        if (session.isEmpty()) {
            if (chEngine.getUuid().isEmpty()) {
                // With no uuid anywhere, the page is launched for a result so that
                // onLauncherResult can pick up the uuid the engine holds afterwards.
                Intent i = WebActivity.Companion.newIntent(context);
                webLauncher.launch(i);
            } else {
                // Saves the engine's uuid, and handleRegisterOpenWeb opens the page once the
                // server accepts it.
                registerUuid(context, chEngine.getUuid());
            }
        } else if (!session.equals(chEngine.getUuid())) {
            // Uuids differ, log in with the session's uuid
            final DialogFragment dialog = ProgressDialogHelper.show(getSupportFragmentManager());
            // The engine's current user is cleared only when it is authenticated. The login then
            // runs with the session's uuid and reports to handleUuidResult.
            if (chEngine.isUserAuthenticated()) {
                Changers.clear();
            }
            LoginDispatcher ld = new LoginDispatcher((uuidResult) -> {
                handleUuidResult(dialog, context, uuidResult);
            });
            ld.submitLogin(session);
        } else {
            // Session is valid, uuid match, start activity
            openWebActivity(context);
        }
    }

    private void registerUuid(Context context, String uuid) {
        final DialogFragment dialog = ProgressDialogHelper.show(getSupportFragmentManager());
        HashMap<String, Object> p = new HashMap<>();
        p.put("consumer_str_changers_uuid", uuid);
        MilaFen.getInstance().getConsumerSession()
                .sendConsumerSet(response -> this.handleRegisterOpenWeb(dialog, context, response), p, null);
    }

    /**
     * Prefixes the message with the localized error title in the form "{0}: {1}". For example, a
     * title "Error" and the text "timeout" show as "Error: timeout".
     */
    private void showError(String text) {
        binding.changersErrorText.setText(
                MessageFormat.format("{0}: {1}",
                        getString(R.string.dlg_common_title_error), text)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishOnResume = false;
        binding = ActivityChangersBinding.inflate(getLayoutInflater());
        binding.changersLoginButton.setOnClickListener(v -> onButtonClick(v));
        setContentView(binding.getRoot());
    }

    @Override
    protected void onPause() {
        // Any pause counts, including a pause for the web page or leaving the app, so the next
        // resume closes the screen unless a uuid save is pending.
        finishOnResume = true;
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after creation runs the flow. While the uuid is saved, the
        // screen stays.
        if (savingUuid) {
            return;
        } else if (finishOnResume) {
            finish();
        } else {
            startChangersFlow();
        }
    }
}
