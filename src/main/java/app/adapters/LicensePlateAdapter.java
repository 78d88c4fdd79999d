/*
 * Lists a consumer's license plates with a park-and-ride button on each row and mirrors parking
 * state between the plates and the shared consumer session. Plates arrive one at a time through
 * addPlate; selection marks plates and moves the active one to the top, and refreshParkingState
 * checks the active plate's validity against the clock and writes the result into both the plate
 * and the session. Row taps go to PlateListener, while deletePlate sends a delete request through
 * the session and removes the row only once the response is accepted.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.MilaFen;
import app.databinding.LicensePlateItemBinding;
import app.model.Response2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import parking.LicensePlate;

public class LicensePlateAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Display order of the rows; moveToTop and onDeleteResult reorder or shrink it in place, each
     * change paired with a matching notify call.
     */
    private List plates = new ArrayList();
    /**
     * Plate number of the current selection; empty until addPlate meets the default plate or
     * setSelectedPlate is called.
     */
    private String selectedPlate = "";
    private PlateListener listener;

    public interface PlateListener {
        void onPlateClicked(LicensePlate licensePlate);

        void onStartParking(String licensePlateId);

        void onStopParking(String licensePlateId);
    }

    public LicensePlateAdapter(Context context, PlateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Appends and notifies before checking the default, so a matching plate is marked selected
     * after its insertion was announced. A non-matching plate leaves selectedPlate unchanged.
     */
    public void addPlate(LicensePlate licensePlate, String defaultPlateId) {
        this.plates.add(licensePlate);
        this.notifyItemInserted(this.plates.size() - 1);
        if (licensePlate.getPlateNumber().equals(defaultPlateId)) {
            licensePlate.setSelected(true);
            this.selectedPlate = licensePlate.getPlateNumber();
        }
    }

    @Override
    public int getItemCount() {
        return this.plates.size();
    }

    /**
     * Returns the first plate whose isActive() is true, or null when none is.
     */
    public LicensePlate getActivePlate() {
        for (LicensePlate plate : (List<LicensePlate>) this.plates) {
            if (plate.isActive()) {
                return plate;
            }
        }

        return null;
    }

    /**
     * Returns false for an empty string or for text that fails to parse, in which case the stack
     * trace is printed.
     */
    private boolean isStillValid(String validity) {
        if (validity.isEmpty()) {
            return false;
        }

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = dateFormat.parse(validity);
            if (date == null) {
                return false;
            }

            // Compare at minute precision
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
            String formatted = formatter.format(date);
            // Formatting to minutes and parsing back drops the seconds: a validity of 14:30:45
            // becomes 14:30, so at 14:30:10 the check already returns false.
            Date validUntil = formatter.parse(formatted);
            Date timeStamp = new Date();
            return timeStamp.before(validUntil);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Acts only on the first active plate, and only when its number equals the session's parking
     * plate. It copies the session's parking end into the plate, then sets the parking-active flag
     * on both plate and session from isStillValid; on expiry it also clears the session's parking
     * end to an empty string. The row is then notified so the new state is redrawn.
     */
    public void refreshParkingState() {
        LicensePlate activePlate = null;
        Iterator it = this.plates.iterator();

        while (it.hasNext()) {
            LicensePlate plate = (LicensePlate) it.next();
            if (plate.isActive()) {
                activePlate = plate;
                break;
            }
        }

        if (activePlate != null) {
            String parkingSession = MilaFen.getInstance().getConsumerSession().getParkingEnd();
            if (activePlate.getPlateNumber().equals(MilaFen.getInstance().getConsumerSession().getParkingPlate())) {
                activePlate.setParkingSession(parkingSession);
                if (this.isStillValid(activePlate.getValidity())) {
                    activePlate.setParkingActive(true);
                    MilaFen.getInstance().getConsumerSession().setParkingActive(true);
                } else {
                    activePlate.setParkingActive(false);
                    MilaFen.getInstance().getConsumerSession().setParkingActive(false);
                    MilaFen.getInstance().getConsumerSession().setParkingEnd("");
                }

                int index = this.plates.indexOf(activePlate);
                if (index != -1) {
                    this.notifyItemChanged(index);
                }
            }

        }
    }

    public String getSelectedPlate() {
        return this.selectedPlate;
    }

    /**
     * Marks exactly the plates whose number equals the argument as selected and notifies every
     * row, since any of them may have changed. The loop keeps overwriting activePlate, so the last
     * active plate in list order is the one moved to the top.
     */
    public void setSelectedPlate(String selectedPlate) {
        this.selectedPlate = selectedPlate;
        LicensePlate activePlate = null;

        for (int i = 0; i < this.plates.size(); i++) {
            LicensePlate licensePlate = (LicensePlate) this.plates.get(i);
            licensePlate.setSelected(licensePlate.getPlateNumber().equals(selectedPlate));
            this.notifyItemChanged(i);
            if (licensePlate.isActive()) {
                activePlate = licensePlate;
            }
        }

        if (activePlate != null) {
            this.moveToTop(activePlate);
        }

    }

    /**
     * Index 0, or a plate not in the list (indexOf gives -1), leaves the list unchanged; otherwise
     * the plate is removed and reinserted first, and notifyItemMoved reports just that move.
     */
    public void moveToTop(LicensePlate basePlate) {
        int index = this.plates.indexOf(basePlate);
        if (index > 0) {
            this.plates.remove(index);
            this.plates.add(0, basePlate);
            this.notifyItemMoved(index, 0);
        }

    }

    /**
     * Chooses one of three looks. An active park-and-ride plate shows its formatted validity, a
     * checkmark and an enabled stop button. An active plate without park-and-ride shows a red
     * not-started message and hides the button. An inactive plate shows an enabled start button,
     * hides validity and checkmark, and uses the inactive header colour.
     */
    public void bindPlate(PlateViewHolder holder, int position) {
        LicensePlate licensePlate = (LicensePlate) this.plates.get(position);
        holder.bind(licensePlate);
        if (licensePlate.isParkAndRide() && licensePlate.isActive()) {
            String validityText = this.context.getResources().getString(R.string.park_and_ride_parking_validity) + " " + this.formatValidity(licensePlate.getValidity());
            holder.binding.licensePlateValidity.setText(validityText);
            holder.binding.parkingCheckmark.setVisibility(View.VISIBLE);
            holder.binding.parkAndRideParkingBtn.setVisibility(View.VISIBLE);
            holder.binding.parkAndRideParkingBtn.setText(R.string.park_and_ride_stop_parking);
            holder.binding.licensePlateValidity.setVisibility(View.VISIBLE);
            holder.binding.parkAndRideParkingBtn.setEnabled(true);
            holder.binding.parkRideHeader.setBackgroundColor(this.context.getColor(R.color.park_and_ride_header_active));
        } else if (licensePlate.isActive() && !licensePlate.isParkAndRide()) {
            String errorText = this.context.getResources().getString(R.string.park_and_ride_parking_not_started);
            holder.binding.licensePlateValidity.setTextColor(this.context.getColor(R.color.red));
            holder.binding.parkingCheckmark.setVisibility(View.GONE);
            holder.binding.licensePlateValidity.setText(errorText);
            
            holder.binding.parkAndRideParkingBtn.setVisibility(View.GONE);
            holder.binding.parkAndRideParkingBtn.setText(R.string.park_and_ride_stop_parking);
            holder.binding.licensePlateValidity.setVisibility(View.VISIBLE);
            holder.binding.parkAndRideParkingBtn.setEnabled(false);
            holder.binding.parkRideHeader.setBackgroundColor(this.context.getColor(R.color.park_and_ride_header_active));
        } else {
            holder.binding.parkAndRideParkingBtn.setVisibility(View.VISIBLE);
            holder.binding.parkAndRideParkingBtn.setText(R.string.park_and_ride_start_parking);
            holder.binding.parkAndRideParkingBtn.setEnabled(true);
            holder.binding.licensePlateValidity.setVisibility(View.GONE);
            holder.binding.parkingCheckmark.setVisibility(View.GONE);
            holder.binding.parkRideHeader.setBackgroundColor(this.context.getColor(R.color.park_and_ride_header_deactive));
        }
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss to dd-MM-yyyy HH:mm, so a time of 08:05:59 shows as 08:05; text
     * that fails to parse is returned unchanged.
     */
    private String formatValidity(String validityDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

        try {
            Date date = inputFormat.parse(validityDate);
            return date != null ? outputFormat.format(date) : validityDate;
        } catch (ParseException e) {
            e.printStackTrace();
            return validityDate;
        }
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View binding inflates the row, and the holder receives the adapter's listener once at
        // creation.
        LicensePlateItemBinding binding = LicensePlateItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PlateViewHolder(binding, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindPlate((PlateViewHolder) holder, position);
    }

    /**
     * On acceptance the response JSON is saved into the consumer session before the row is
     * removed. The plate is looked up again with indexOf because positions may have shifted while
     * the request was pending; a plate already gone is ignored. A rejected response only logs and
     * leaves the row in place.
     */
    private void onDeleteResult(LicensePlate licensePlate, Response2 response) {
        if (response.isAccepted()) {
            JSONObject package_json = response.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(package_json);
            int index = this.plates.indexOf(licensePlate);
            if (index != -1) {
                this.plates.remove(index);
                this.notifyItemRemoved(index);
            }
        } else {
            Log.e("LicensePlateAdapter", "Failed to delete the license plate");
        }
    }

    /**
     * Sends consumer_str_plate_delete with the plate number through the session; the row is
     * removed later, inside the callback, which returns true whatever the outcome.
     */
    public void deletePlate(LicensePlate licensePlate) {
        MilaFen.getInstance()
                .getConsumerSession()
                .setConsumerValue("consumer_str_plate_delete", licensePlate.getPlateNumber(), (response) -> {
                    onDeleteResult(licensePlate, response);
                    return true;
                });
    }

    /**
     * An inner class so its click handlers can read the adapter's current plates list.
     */
    class PlateViewHolder extends RecyclerView.ViewHolder {
        private final LicensePlateItemBinding binding;
        private final PlateListener listener;

        public PlateViewHolder(LicensePlateItemBinding binding, PlateListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;

            // The delete button reports through onPlateClicked; nothing is removed here.
            binding.deleteLicensePlateButton.setOnClickListener((v) -> {
                this.onPlateClick(v);
            });

            binding.parkAndRideParkingBtn.setOnClickListener((v) -> {
                this.onActionClick(v);
            });
        }

        private void onPlateClick(View v) {
            // Position is read at click time; NO_POSITION, as while a layout change is pending,
            // makes the click do nothing.
            int position = this.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                LicensePlate plate = (LicensePlate) LicensePlateAdapter.this.plates.get(position);
                if (this.listener != null) {
                    this.listener.onPlateClicked(plate);
                }
            }
        }

        /**
         * An inactive plate starts parking, an active park-and-ride plate stops parking, and an
         * active plate without park-and-ride does nothing, matching its hidden button.
         */
        private void onActionClick(View v) {
            int position = this.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                LicensePlate plate = (LicensePlate) LicensePlateAdapter.this.plates.get(position);
                if (!plate.isActive() && this.listener != null) {
                    this.listener.onStartParking(plate.getPlateNumber());
                    return;
                }

                if (this.listener != null && plate.isParkAndRide()) {
                    this.listener.onStopParking(plate.getPlateNumber());
                }

            }
        }

        /**
         * Sets only the plate number; bindPlate handles every state-dependent view.
         */
        public void bind(LicensePlate plate) {
            this.binding.licensePlateText.setText(plate.getPlateNumber());
        }
    }
}
