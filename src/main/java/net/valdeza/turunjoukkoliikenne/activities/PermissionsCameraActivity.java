/*
 * Shows a camera-permission screen and reports the outcome to the caller through the activity
 * result. onCreate fills the texts and sets the result to canceled. The continue button goes
 * through MilaFen.requestPermission with a PermissionCallback. The system's answer comes back in
 * onRequestPermissionsResult. A grant sets RESULT_OK and finishes, and a denial offers a dialog
 * that either opens the app's system settings page or just closes the screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.MilaFen;
import app.PermissionConstants;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.callback.ItemFilter;
import app.databinding.CameraPermissionBinding;
import app.dialog.MessageDialog;
import app.model.Response2;

import net.milafen.paikkuri.R;

public class PermissionsCameraActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private CameraPermissionBinding binding;

    /**
     * Hands binding.continueButton on instead of the clicked view; onContinueClick does not read
     * its argument, so both behave the same.
     */
    private void onContinueButtonClicked(View view) {
        onContinueClick(binding.continueButton);
    }

    private void onSettingsDialogResult(DialogInterface dialogInterface, int which) {
        // The positive button finishes this screen first and then starts the app-details settings
        // page in a new task, so the caller still gets the RESULT_CANCELED set in onCreate. Any
        // other button value, such as neutral, does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Open application settings
            finish();
            // The "package:" URI plus this app's package name points the settings screen at this
            // app's own details page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Close this screen
            finish();
        }
    }

    /**
     * Filter passed to MilaFen.requestPermission. accepts() raises the system request using the
     * code from PermissionConstants.permissionCodes, so onRequestPermissionsResult can map the
     * code back through permissionNames.
     */
    private class PermissionCallback implements ItemFilter {
        @Override
        public boolean rejects(Response2 responseObject) {
            // Never rejects, so only accepts() decides what happens with the response.
            return false;
        }

        @Override
        public boolean accepts(Response2 responseObject) {
            String permission = (String) responseObject.getDataAs(String.class);
            // The permission must have an entry in permissionCodes, because the looked-up value is
            // unboxed to an int request code.
            ActivityCompat.requestPermissions(PermissionsCameraActivity.this, new String[]{permission}, (Integer) PermissionConstants.permissionCodes.get(permission));
            // Returns false right after raising the request; the user's answer arrives later and
            // separately in onRequestPermissionsResult.
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources and strings of this activity resolve through the context returned by
        // LanguageUpdater, which is attached in place of the original.
        newBase = LanguageUpdater.wrapContext(newBase);

        super.attachBaseContext(newBase);
    }

    /**
     * Synchronized on the activity, so overlapping calls from the button run one at a time; the
     * view argument is ignored.
     */
    public synchronized void onContinueClick(View view) {
        MilaFen.getInstance().requestPermission(PermissionsCameraActivity.this, new PermissionCallback(), Manifest.permission.CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CameraPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(false);
        }

        // Default result, so finishing by back navigation or after a rationale or denial reports
        // canceled; only a granted camera result replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        String cameraPermission = getResources().getString(R.string.permissions_camera);
        String headerPermission = getResources().getString(R.string.permissions_header_camera);

        binding.permissionText.setText(cameraPermission);
        binding.permissionHeader.setText(headerPermission);

        TextView barTitle = binding.appBar.toolbarTitle;
        if (barTitle != null) {
            barTitle.setVisibility(View.VISIBLE);
            binding.appBar.toolbarTitle.setText(R.string.app_name);
        }

        binding.continueButton.setOnClickListener(this::onContinueButtonClicked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is mapped back to a permission name; an unknown code yields a name that
        // does not equal CAMERA, so the callback then does nothing.
        String permission = (String) PermissionConstants.permissionNames.get(requestCode);
        if (Manifest.permission.CAMERA.equals(permission)) {
            // An empty grantResults array, as when the request is interrupted, leaves the screen
            // open with no change.
            if (grantResults.length > 0) {
                // Checked before the grant value: when the system says a rationale should be
                // shown, the screen just finishes with the canceled result and no dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionsCameraActivity.this, permission)) {
                    finish();
                } else {
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_GRANTED:
                            setResult(RESULT_OK);
                            finish();
                            break;

                        case PackageManager.PERMISSION_DENIED:
                            // Reached on denial without a rationale, where the system dialog will
                            // not appear again; the user is offered the app settings page through
                            // onSettingsDialogResult.
                            MessageDialog.showWithButtons(getSupportFragmentManager(), R.string.permissions_camera, R.string.camera_rights_required_scanning_message,
                                    R.string.dlg_common_button_ok, R.string.dlg_common_button_cancel, this::onSettingsDialogResult);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, yet true is returned.
        return true;
    }
}
