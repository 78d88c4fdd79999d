package net.valdeza.turunjoukkoliikenne.activities.ui;

import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.find;
import static app.Screens.idleUntil;
import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.MilaFen;
import app.Screens;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ParkAndRideActivity;

/** Park and ride from the settings tab: a plate is added and made the active one, the lot starts its parking, which is shown and stopped. */
@RunWith(RobolectricTestRunner.class)
public class ParkAndRideTest extends Screens {

    private MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ParkAndRideActivity parkAndRide() {
        View settings = ScreenFixture.settingsTab(main);
        ParkAndRideActivity screen = tapOpens(main, settings.findViewById(R.id.settings_add_license_plate_button), ParkAndRideActivity.class);
        idleUntil(() -> screen.getSupportFragmentManager().getFragments().isEmpty());
        return screen;
    }

    private static String button(ParkAndRideActivity screen) {
        RecyclerView plates = screen.findViewById(R.id.recyclerView);
        return ((TextView) plates.getChildAt(0).findViewById(R.id.park_and_ride_parking_btn)).getText().toString();
    }

    @Test
    public void addedPlateParksUntilItsEndAndIsStopped() throws Exception {
        ParkAndRideActivity screen = parkAndRide();
        ((TextView) screen.findViewById(R.id.plateInput)).setText("abc");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.plateWarning).getVisibility());
        ((TextView) screen.findViewById(R.id.plateInput)).setText("ABC-123");
        screen.findViewById(R.id.addPlateButton).performClick();
        RecyclerView plates = screen.findViewById(R.id.recyclerView);
        idleUntil(() -> find(plates, "ABC-123") != null);
        // Made the active plate; parking starts when the lot reads it.
        assertEquals(screen.getString(R.string.park_and_ride_start_parking), button(screen));
        plates.getChildAt(0).findViewById(R.id.park_and_ride_parking_btn).performClick();
        idleUntil(() -> find(plates, screen.getString(R.string.park_and_ride_parking_not_started)) != null);

        server.plateReadAtTheLot(EMAIL, "ABC-123");
        ParkAndRideActivity parked = parkAndRide();
        // The stand-in gives the end in UTC, and the screen shows it as it is given.
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        shown.setTimeZone(TimeZone.getTimeZone("UTC"));
        String end = shown.format(new Date(System.currentTimeMillis() + 12 * 3600000L));
        idleUntil(() -> find(parked.findViewById(R.id.recyclerView), screen.getString(R.string.park_and_ride_parking_validity) + " " + end) != null);
        assertTrue(MilaFen.getInstance().getConsumerSession().isParkingActive());

        ((RecyclerView) parked.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.park_and_ride_parking_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        idleUntil(() -> find(parked.findViewById(R.id.recyclerView), screen.getString(R.string.park_and_ride_parking_not_started)) != null);
        assertFalse(MilaFen.getInstance().getConsumerSession().isParkingActive());
    }

    @Test
    public void plateTypedWithSpacesAroundItIsAddedAndStoredWithoutThem() {
        ParkAndRideActivity screen = parkAndRide();
        ((TextView) screen.findViewById(R.id.plateInput)).setText(" ABC-123 ");
        screen.findViewById(R.id.addPlateButton).performClick();
        RecyclerView plates = screen.findViewById(R.id.recyclerView);
        idleUntil(() -> plates.getChildCount() == 1);
        assertEquals("ABC-123", ((TextView) plates.getChildAt(0).findViewById(R.id.license_plate_text)).getText().toString());
        // Opened again, the screen lists the plate as the shop stored it.
        RecyclerView stored = parkAndRide().findViewById(R.id.recyclerView);
        idleUntil(() -> stored.getChildCount() == 1);
        assertEquals("ABC-123", ((TextView) stored.getChildAt(0).findViewById(R.id.license_plate_text)).getText().toString());
    }
}
