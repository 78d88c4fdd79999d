/*
 * Manages license plates and parking for park and ride. On create, the consumer is queried, the
 * returned plate list fills the adapter, and the parking status of the selected plate is fetched;
 * that status is written to the consumer session before the adapter redraws from it. New plates
 * are checked locally as they are typed, sent as a consumer value and added when accepted.
 * Starting parking activates a plate; stopping goes through a confirmation dialog and a stop
 * request, followed by a new status fetch. The loading dialog covers only the initial query.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.MilaFen;
import app.callback.ItemFilter;
import app.databinding.ParkAndRideBinding;
import app.adapters.LicensePlateAdapter;
import app.dialog.ProgressDialogHelper;
import app.model.Response2;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;

import parking.LicensePlate;

/**
 * Lists the user's license plates for park and ride. The adapter reports taps through
 * PlateListener, and parking state is kept in MilaFen's consumer session.
 */
public class ParkAndRideActivity extends AppCompatActivity implements LicensePlateAdapter.PlateListener {

    private ParkAndRideBinding binding;
    private LicensePlateAdapter adapter;
    private DialogFragment loadingDialog;
    /**
     * Set on every plate tap.
     */
    private LicensePlate selectedPlate;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    /**
     * A park-and-ride plate is not deleted on tap; the user gets the stop-parking prompt instead.
     * Any other plate goes to adapter.deletePlate, and no server request is made here.
     */
    @Override
    public void onPlateClicked(LicensePlate plate) {
        selectedPlate = plate;

        if (plate.isParkAndRide()) {
            showInfoDialog(R.string.park_and_ride_stop_parking,
                    R.string.park_and_ride_stop_parking_prompt,
                    R.string.dialog_close);

        } else {
            adapter.deletePlate(plate);
        }
    }

    @Override
    public void onStartParking(String plate) {
        // While the session reports active parking, a start request shows the stop-parking prompt
        // instead of activating the plate.
        if (MilaFen.getInstance().getConsumerSession().isParkingActive()) {
            showInfoDialog(R.string.park_and_ride_stop_parking,
                    R.string.park_and_ride_stop_parking_prompt,
                    R.string.dialog_close);
        } else {
            activatePlate(plate);
        }
    }

    @Override
    public void onStopParking(String plate) {
        // Ignored when no parking is active, so no dialog appears.
        if (MilaFen.getInstance().getConsumerSession().isParkingActive()) {
            showStopParkingDialog(plate);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ParkAndRideBinding
                .inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The adapter is created before the query starts, so the callback has a target when it
        // fills the list.
        adapter = new LicensePlateAdapter(this, this);
        refreshParkingStatus();
        final RecyclerView listView = binding.recyclerView;

        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this));

        binding.plateInput.addTextChangedListener(createPlateWatcher());

        binding.addPlateButton.setOnClickListener(this::onAddPlateClick);

        binding.helpButton.setOnClickListener(this::onHelpClick);
    }

    /**
     * Shows the loading dialog and queries the consumer with an empty parameter map; both callback
     * paths hide the dialog again. On success the plate list is filled, and the parking status is
     * loaded for the plate the adapter marks as selected.
     */
    private void refreshParkingStatus(){
        this.showLoadingDialog();

        MilaFen.getInstance().getConsumerSession().queryConsumer(
                new ItemFilter() {
                    @Override
                    public boolean accepts(Response2 response) {
                        ParkAndRideActivity.this.hideLoadingDialog();

                        handlePlateList(response);

                        final String plate = adapter.getSelectedPlate();
                        loadParkingDetails(plate);

                        return true;
                    }

                    @Override
                    public boolean rejects(Response2 response) {
                        ParkAndRideActivity.this.hideLoadingDialog();
                        ErrorHandler.handleError(getSupportFragmentManager(), ParkAndRideActivity.this, response);
                        return true;
                    }
                },
                new HashMap<>(),
                "force_skip_cache",
                false
        );
    }

    /**
     * Fetches the parking status for one plate. A null payload leaves the session and adapter
     * untouched and still returns true. A parking_status of "Inactive" clears the session; any
     * other value stores str_parking_end and str_plate, with empty strings where keys are missing.
     * A rejection also clears the session, reports the error and returns false.
     */
    private void loadParkingDetails(String plate) {
        MilaFen.getInstance().checkParkingStatus(plate,
            new ItemFilter() {
                @Override
                public boolean accepts(Response2 response) {
                    JSONObject payload = (JSONObject) response.getDataAs(JSONObject.class);
                    if (payload != null) {
                        if (payload.optString("parking_status", "").equals("Inactive")) {
                            clearParkingSession();
                        } else {
                            String expiration =
                                    payload.optString("str_parking_end", "");

                            String activePlate =
                                    payload.optString("str_plate", "");

                            MilaFen.getInstance().getConsumerSession().setParkingEnd(expiration);
                            MilaFen.getInstance().getConsumerSession().setParkingPlate(activePlate);
                        }

                        // Runs only after the session has been updated, so the adapter redraws
                        // from the new values.
                        adapter.refreshParkingState();
                    }
                    return true;
                }

                @Override
                public boolean rejects(Response2 response) {
                    clearParkingSession();
                    ErrorHandler.handleError(
                            getSupportFragmentManager(),
                            ParkAndRideActivity.this,
                            response);

                    return false;
                }
            });
    }

    private void handlePlateList(final Response2 response) {
        // Status code 1 parses the list and code 64 reports an error; any other code leaves the
        // list as it is.
        if (response.getStatusCode() == 1) {
            try {
                JSONObject payload = response.getJson();
                JSONArray items = payload.getJSONArray("consumer_list_plates");
                String selected = payload.optString("consumer_str_plate_active", "");

                // The active plate is set before the loop, and each plate is added with it, so the
                // adapter can mark the matching entry.
                adapter.setSelectedPlate(selected);

                for (int i = 0; i < items.length(); ++i) {
                    String plateText = items.getString(i);
                    LicensePlate plate = new LicensePlate(plateText);

                    adapter.addPlate(plate, selected);
                }
                // After all entries are added, the active plate, if any, is moved to the top.
                final LicensePlate active = adapter.getActivePlate();
                if (active!=null)
                    adapter.moveToTop(active);

            } catch (JSONException e) {
                // On a JSON error, the plates added before the failure stay in the list.
                e.printStackTrace();
            }
        } else if (response.getStatusCode() == 64){
            ErrorHandler.handleError(getSupportFragmentManager(), this, response);
        }
    }

    private TextWatcher createPlateWatcher() {
        return new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The input is trimmed before checking, so leading or trailing spaces do not
                // affect validity.
                updateAddState(s.toString().trim());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
    }

    private boolean isValidPlate(String plateText) {
        // Accepts one to seven characters from A–Z, the Latin-1 capitals U+00C4 to U+00D6, digits
        // and hyphen. Example: "ABC-123" matches, "abc-123" fails on lowercase, and "ABCD-1234"
        // fails on length.
        String pattern = "[A-Z\u00C4-\u00D60-9-]{1,7}";
        return plateText.matches(pattern);
    }

    /**
     * Empty input disables the add button without a warning. Non-empty invalid input shows the
     * warning and disables the button. Valid input hides the warning and enables the button.
     */
    private void updateAddState(String plateText) {
        if (!plateText.isEmpty() &&
                !isValidPlate(plateText)) {
            binding.plateWarning.setVisibility(View.VISIBLE);
            binding.addPlateButton.setEnabled(false);
        } else if (plateText.isEmpty()){
            binding.addPlateButton.setEnabled(false);
            binding.plateWarning.setVisibility(View.GONE);
        } else {
            binding.plateWarning.setVisibility(View.GONE);
            binding.addPlateButton.setEnabled(true);
        }
    }

    private void activatePlate(String plate) {
        // Sends the plate as the consumer's active plate; the response lambda runs
        // onPlateActivated with the same plate.
        MilaFen.getInstance().getConsumerSession().setConsumerValue(
            "consumer_str_plate_active", plate,
                response ->  onPlateActivated(plate, response));
    }

    /**
     * On acceptance, the returned consumer JSON is saved, the plate is marked as selected and its
     * parking status is fetched. The method always returns true.
     */
    private boolean onPlateActivated(String plate, Response2 response) {
        if (response.isAccepted()) {
            JSONObject payload = response.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(payload);
            adapter.setSelectedPlate(plate);
            loadParkingDetails(plate);
        } else {
            ErrorHandler.handleError(getSupportFragmentManager(), this, response);
        }
        return true;
    }

    /**
     * On acceptance, the returned consumer JSON is saved and the plate is added along with the
     * active plate from that JSON; the plate is not re-validated here.
     */
    private boolean onPlateAdded(LicensePlate plate, Response2 response) {
        if (response.isAccepted()) {
            JSONObject payload = response.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(payload);
            String selected = payload.optString("consumer_str_plate_active", "");
            adapter.addPlate(plate, selected);

            // From Android 13, posting notifications needs a runtime permission, so it is
            // requested with request code 1 when it is currently denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_DENIED){
                    ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            }

        } else {
            ErrorHandler.handleError(getSupportFragmentManager(), this, response);
        }
        return true;
    }

    private void onAddPlateClick(View view) {
        // Only emptiness is checked here; the format is enforced by the add button staying
        // disabled for invalid text.
        final String plate = binding.plateInput.getText().toString().trim();
        if (!plate.isEmpty()) {
            final LicensePlate instance = new LicensePlate(plate);

            MilaFen.getInstance().getConsumerSession().setConsumerValue(
                    "consumer_str_plate_new", plate,
                    response -> onPlateAdded(instance, response));

            // Cleared right after sending, before any response arrives; the text watcher then
            // disables the add button.
            binding.plateInput.setText("");
        }
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("HELP_TOPIC", "parkandride");
        startActivity(intent);
    }

    private static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Shows at most one loading dialog; a second call while one is open does nothing.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
        // Reset so that the next showLoadingDialog creates a new dialog.
        loadingDialog = null;
    }

    public void showStopParkingDialog(String plate) {
        // Two-button confirmation: cancel only closes the dialog, while OK closes it and sends the
        // stop request for the given plate.
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);

        try {
            // These window changes run before setContentView because a window feature must be
            // requested before content is added. Any exception here is ignored and the dialog is
            // still built.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            // ignore
        }

        dialog.setContentView(R.layout.message_dialog);

        TextView title = dialog.findViewById(R.id.text_title);
        title.setText(R.string.park_and_ride_stop_parking);

        TextView message = dialog.findViewById(R.id.text_message);
        message.setText(R.string.park_and_ride_stop_parking_dialog);

        Button cancelButton = dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(view -> closeDialogAction(dialog, view));

        Button okButton = dialog.findViewById(R.id.buttonOk);
        okButton.setText(R.string.park_and_ride_confirm_dialog);
        okButton.setOnClickListener(view -> onConfirmStop(dialog, plate, view));

        dialog.show();
    }

    private static void closeDialogAction(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onConfirmStop(Dialog dialog, String plate, View view) {
        dialog.dismiss();
        removePlate(plate);
    }

    private void removePlate(String plate) {
        MilaFen.getInstance().sendParkingStop(
                plate, new ItemFilter() {
                    @Override
                    public boolean accepts(Response2 response) {
                        // After a stop the end time is cleared locally at once, and the status is
                        // fetched again. A rejection returns false and only reports the error.
                        loadParkingDetails(plate);
                        MilaFen.getInstance().getConsumerSession().setParkingEnd("");
                        adapter.refreshParkingState();
                        return true;
                    }

                    @Override
                    public boolean rejects(Response2 response) {
                        ErrorHandler.handleError(
                                getSupportFragmentManager(),
                                ParkAndRideActivity.this,
                                response);
                        return false;
                    }
                });
    }

    /**
     * Resets the end time and plate to empty and marks parking inactive in the consumer session;
     * the adapter is not refreshed here.
     */
    public void clearParkingSession() {
        MilaFen.getInstance().getConsumerSession().setParkingEnd("");
        MilaFen.getInstance().getConsumerSession().setParkingPlate("");
        MilaFen.getInstance().getConsumerSession().setParkingActive(false);
    }

    /**
     * Single-button dialog whose only button closes it; all three arguments are string resource
     * IDs.
     */
    public void showInfoDialog(int titleId, int messageText, int buttonText) {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);

        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            // ignore
        }

        dialog.setContentView(R.layout.ok_dialog);

        TextView title = dialog.findViewById(R.id.text_title);
        title.setText(titleId);

        TextView message = dialog.findViewById(R.id.text_message);
        message.setText(messageText);

        Button okButton = dialog.findViewById(R.id.buttonOk);
        okButton.setText(buttonText);
        okButton.setOnClickListener(view -> closeDialog(dialog, view));

        dialog.show();
    }
}
