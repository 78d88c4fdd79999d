package parking;

/**
 * A licence plate of the consumer. The server lists plates as plain strings in
 * consumer_list_plates and names the selected one in consumer_str_plate_active; the parking state
 * (running, and its end time from str_parking_end) is filled in by the park and ride screens.
 */
public class LicensePlate {
    private final String plateNumber;
    private boolean selected = false;
    private boolean parkingActive = false;
    private String parkingSession = "";

    public LicensePlate(String plateNumber) {
        this.plateNumber = plateNumber != null ? plateNumber : "";
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * The selected (consumer_str_plate_active) plate.
     */
    public boolean isActive() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True while a park and ride parking runs on this plate.
     */
    public boolean isParkAndRide() {
        return parkingActive;
    }

    public void setParkingActive(boolean parkingActive) {
        this.parkingActive = parkingActive;
    }

    /**
     * The parking end time ("yyyy-MM-dd HH:mm:ss"), "" when none.
     */
    public String getValidity() {
        return parkingSession;
    }

    public void setParkingSession(String parkingSession) {
        this.parkingSession = parkingSession != null ? parkingSession : "";
    }
}
