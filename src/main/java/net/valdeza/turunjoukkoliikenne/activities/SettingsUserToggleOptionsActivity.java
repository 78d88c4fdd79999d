/*
 * Shows two consumer settings as switches: receipt sending, which goes to the server through a
 * request, and alert notifications, which go straight to setNotificationEnabled on the consumer
 * session. Each switch listener compares the new position with the session value and acts only on
 * a difference, so code-driven setChecked calls that match the session send nothing. Receipt
 * changes go through sendConsumerSetting, which blocks overlapping requests and shows a progress
 * dialog until onToggleResponse stores the result and redraws. onResume schedules one delayed
 * standby ping when there is no network access and then syncs the receipt switch with the session.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.MilaFen;
import app.callback.ProcessListener;
import config.FeatureFlags;
import app.databinding.UserToggleOptionsBinding;
import app.dialog.ProgressDialogHelper;
import app.model.Response2;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;

import org.json.JSONObject;

public class SettingsUserToggleOptionsActivity extends AppCompatActivity {
    private UserToggleOptionsBinding binding;
    private DialogFragment progressDialog;
    /**
     * True from sending a receipt request until its response; changes in between are ignored, and
     * the response's updateContent resets the switch.
     */
    private boolean requestInFlight = false;
    /**
     * Keeps more than one refresh ping from being scheduled; cleared by the ping's callback.
     */
    private boolean refreshPending = false;

    /**
     * On either response updateContent calls setChecked with the session state (just stored, or
     * unchanged after a refusal). onReceiptSwitchChanged then sees no difference and sends nothing.
     */
    private boolean onToggleResponse(Response2 response) {
        requestInFlight = false;
        hideProgressDialog();
        if (response.isAccepted()) {
            JSONObject result = response.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(result);
            updateContent();
        } else {
            ErrorHandler.handleError(getSupportFragmentManager(), this, response);
            updateContent();
        }
        return false;
    }

    private ProcessListener createRefreshCallback() {
        // Both methods clear refreshPending so a later offline resume can schedule another ping;
        // shouldProcess returns true for any response.
        return new ProcessListener() {
            @Override
            public boolean shouldProcess(Response2 response) {
                refreshPending = false;
                return true;
            }

            @Override
            public void onComplete() {
                refreshPending = false;
            }
        };
    }

    private void scheduleRefresh() {
        if (refreshPending)
            return;
        refreshPending = true;
        // Posted on the main looper 500 ms later, so the ping runs after onResume has returned.
        new Handler(Looper.getMainLooper()).postDelayed(this::registerRefreshCallback, 500);
    }

    private void sendConsumerSetting(String tag, String value) {
        if (requestInFlight) {
            return;
        }
        showProgressDialog();
        requestInFlight = true;
        MilaFen.getInstance().getConsumerSession().setConsumerValue(tag, value,
                response -> onToggleResponse(response)
        );
    }

    private void setNotificationState(boolean value) {
        StringBuilder sb = new StringBuilder();
        sb.append("setNotificationState: ");
        sb.append(value);
        // Only the session setter is called; no progress dialog or response handling is involved.
        MilaFen.getInstance().getConsumerSession().setNotificationEnabled(value);
    }

    private void setReceiptState(boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append("setReceiptState: ");
        sb.append(enabled);
        sendConsumerSetting("consumer_bool_receipt", String.valueOf(enabled));
    }

    private void updateContent() {
        // Only the receipt switch is refreshed; the notification switch is set once in onCreate.
        boolean receiptEnabled = MilaFen.getInstance().getConsumerSession().isReceiptRequested();
        StringBuilder sb = new StringBuilder();
        sb.append("updateContent: ");
        sb.append(receiptEnabled);
        binding.sendReceiptSwitch.setChecked(receiptEnabled);
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    private void onReceiptSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // E.g. session true and the switch turned off sends "false"; session true and
        // updateContent calling setChecked(true) sends nothing.
        if (MilaFen.getInstance().getConsumerSession().isReceiptRequested() != isChecked) {
            setReceiptState(isChecked);
        }
    }

    private void onAlertRowClicked(View view) {
        // Flipping the switch fires onNotificationSwitchChanged, so a row tap and a switch tap
        // behave the same.
        binding.toggleNotificationsSwitch.setChecked(!binding.toggleNotificationsSwitch.isChecked());
    }

    private void onReceiptRowClicked(View view) {
        binding.sendReceiptSwitch.setChecked(!binding.sendReceiptSwitch.isChecked());
    }

    private void onNotificationSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (MilaFen.getInstance().getConsumerSession().isNotificationEnabled() != isChecked) {
            setNotificationState(isChecked);
        }
    }

    private void registerRefreshCallback() {
        MilaFen.getInstance().pingStandby(createRefreshCallback());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UserToggleOptionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The notification row is visible only when the feature flag is on.
        if (FeatureFlags.getInstance().isEnabled("SHOW_ALERT_NOTIFICATIONS_TOGGLE"))
            binding.toggleNotificationsButton.setVisibility(View.VISIBLE);
        else
            binding.toggleNotificationsButton.setVisibility(View.GONE);
        boolean notificationState = MilaFen.getInstance().getConsumerSession().isNotificationEnabled();
        // Set before its listener is attached at the end of onCreate, so this initial value
        // triggers nothing.
        binding.toggleNotificationsSwitch.setChecked(notificationState);
        binding.sendReceiptSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onReceiptSwitchChanged(buttonView, isChecked));
        binding.toggleNotificationsButton.setOnClickListener(view -> onAlertRowClicked(view));
        binding.sendReceiptButton.setOnClickListener(view -> onReceiptRowClicked(view));
        binding.toggleNotificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationSwitchChanged(buttonView, isChecked));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an offline resume schedules the ping; the switch is synced with the session either
        // way.
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            scheduleRefresh();
        }
        updateContent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
