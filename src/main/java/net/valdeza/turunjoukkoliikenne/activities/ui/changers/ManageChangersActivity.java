/*
 * Screen with a switch that turns Changers tracking on or off for the consumer. A switch change
 * sends consumer_bool_changers to the server. Only a response with status 1 updates the session
 * value, starts or stops tracking through MainApp, and reopens the app start screen at a stage
 * chosen by the new value. onStart checks the engine when tracking is enabled, and updateUi
 * mirrors the session value and error text on screen.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.MilaFen;
import app.databinding.ManageChangersActivityBinding;
import app.dialog.ProgressDialogHelper;
import login.ChangersException;
import login.ChangersGuard;
import app.model.Response2;
import app.barcode3.PermissionUtils;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.MainApp;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.paikkuri.R;

public class ManageChangersActivity extends AppCompatActivity {
    private ManageChangersActivityBinding binding;

    /**
     * The next stage is 5 when enabled and 3 when disabled. The flags clear the task, so the start
     * screen begins a fresh one.
     */
    private Intent createAppStartIntent(boolean enabled) {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("changersPermissions", enabled);
        if (enabled)
            intent.putExtra("appStartActivityNextStage", 5);
        else
            intent.putExtra("appStartActivityNextStage", 3);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Fires both for user taps and for setChecked calls from updateUi. The latter end in
     * setChangersEnabled's early return, because the value then already equals the session's.
     */
    private void onSwitchChanged(CompoundButton compound, boolean enabled) {
        setChangersEnabled(enabled);
    }

    /**
     * On failure the session is left unchanged and updateUi sets the switch back to the stored
     * value. On success the start screen is opened in a fresh task.
     */
    private boolean handleSwitchResponse(DialogFragment dialog, boolean enabled, Response2 response) {
        dialog.dismiss();
        if (response.getStatusCode() == 1) {
            // Update value to app session
            MilaFen.getInstance().getConsumerSession().setChangersEnabled(enabled);
            // Stop changers if it is disabled
            if (applyTracking(enabled) && enabled) {
                // The started notice appears only when applyTracking reports success: tracking was
                // enabled with no error, or with an error marked fatal.
                binding.manageChangersStarted.setVisibility(View.VISIBLE);
            }
            startActivity(createAppStartIntent(enabled));
        } else {
            binding.manageChangersError.setText(getString(R.string.dlg_changers_error_message));
        }
        updateUi();
        return false;
    }

    private void setChangersEnabled(boolean enabled) {
        // Defaults to false when the session is missing. The catch also covers a null Boolean,
        // which throws when unboxed into this primitive. In that case a request to disable is
        // dropped and a request to enable goes to the server.
        boolean current = false;
        try {
            current = MilaFen.getInstance().getConsumerSession().getChangersEnabled();
        } catch (NullPointerException npx) {
         // Session or value not available
        }
        if (current == enabled) {
            return; // Prevent double on/off
        }
        // Update value to server first
        HashMap<String, Object> p = new HashMap<>();
        p.put("consumer_bool_changers", enabled);
        // Clears the previous error before the request, so updateUi hides the error line unless
        // this attempt fails.
        binding.manageChangersError.setText("");
        final DialogFragment dialog = ProgressDialogHelper.show(getSupportFragmentManager());
        MilaFen.getInstance().getConsumerSession()
                .sendConsumerSet(response -> this.handleSwitchResponse(dialog, enabled, response), p, null);
    }

    /**
     * The started notice is only ever made visible here. The error line is shown exactly when it
     * has text.
     */
    private void updateUi() {
        Boolean enabled = MilaFen.getInstance().getConsumerSession().getChangersEnabled();
        binding.enableChangersSwitch.setChecked(Boolean.TRUE.equals(enabled));
        if (Boolean.TRUE.equals(enabled))
            binding.manageChangersStarted.setVisibility(View.VISIBLE);
        if (0 == binding.manageChangersError.getText().length())
            binding.manageChangersError.setVisibility(View.GONE);
        else
            binding.manageChangersError.setVisibility(View.VISIBLE);
    }

    /**
     * Enabling starts the engine through MainApp only when none exists, then checks it with
     * ChangersGuard. A fatal ChangersException still returns true, while a non-fatal one is shown
     * on screen and returns false. Disabling stops tracking and resets the never-ask flag for
     * battery optimisation. Any exception while disabling is only logged, and the result is still
     * true.
     */
    private boolean applyTracking(boolean enabled) {
        if (enabled) {
            try {
                MainApp app = (MainApp) getApplication();
                if (app.getChangers() == null) {
                    app.startChangers();
                    ChangersGuard.getChangers(this, getApplicationContext(), false);
                }
            } catch (ChangersException cx) {
                if (cx.isFatal()) {
                    return true;
                }
                binding.manageChangersError.setText(cx.getMessage());
                return false;
            }
        } else {
            try {
                ((MainApp) getApplication()).getChangers().stopTracking();
                // Clean settings for permissions
                PermissionUtils.setNeverAskPermission(getApplication(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", false);
                // On Android 10 (API 29) and above, background location and activity recognition
                // are separate runtime permissions, so their flags are reset as well.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    PermissionUtils.setNeverAskPermission(getApplication(), "android.permission.ACCESS_BACKGROUND_LOCATION", false);
                    PermissionUtils.setNeverAskPermission(getApplication(), "android.permission.ACTIVITY_RECOGNITION", false);
                }
            } catch (Exception ex) {
                Log.w("ManageChangersActivity", "Error disabling changers");
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ManageChangersActivityBinding.inflate(getLayoutInflater());
        View v = binding.getRoot();
        setContentView(v);

        binding.enableChangersSwitch.setOnCheckedChangeListener(
                (CompoundButton compoundButton, boolean b) -> this.onSwitchChanged(compoundButton, b)
        );
    }

    /**
     * Runs on every start. It clears the old error, shows any engine error when tracking is
     * enabled, and then syncs the switch, whose listener ignores the unchanged value.
     */
    @Override
    protected void onStart() {
        super.onStart();
        binding.manageChangersError.setText("");
        Boolean enabled = MilaFen.getInstance().getConsumerSession().getChangersEnabled();
        if (Boolean.TRUE.equals(enabled)) {
            try {
                ChangersGuard.getChangers(this, getApplicationContext(), false);
            } catch (ChangersException chex) {
                binding.manageChangersError.setText(chex.getMessage());
            }
        }
        updateUi();
    }
}
