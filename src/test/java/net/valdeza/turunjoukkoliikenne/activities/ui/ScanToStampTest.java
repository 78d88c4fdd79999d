package net.valdeza.turunjoukkoliikenne.activities.ui;

import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.clickRow;
import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.find;
import static app.Screens.idleUntil;
import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.ticketsOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.Screens;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;

/** A ticket whose start link asks for the camera: the scanner opens from the tickets list and the scanned code stamps it. */
@RunWith(RobolectricTestRunner.class)
public class ScanToStampTest extends Screens {

    @Test
    public void scannedCodeStampsTheTicket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ticketsOf(main) != null);
        // The ticket code GATE42 gives an event ticket, stamped at the gate by scanning its code.
        ReceiveShareCodeActivity code = Robolectric.buildActivity(ReceiveShareCodeActivity.class,
                new Intent().putExtra("SHARECODE", "GATE42")).setup().get();
        code.findViewById(R.id.submit_code_button).performClick();
        idleUntil(() -> ticketsOf(main).getInactiveCount() == 1);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_products);
        ProductsListFragment list = (ProductsListFragment) main.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        idleUntil(() -> find(list.getView(), main.getString(R.string.purchase_history_show)) != null);
        clickRow(find(list.getView(), main.getString(R.string.purchase_history_show)));
        idleUntil(() -> find(list.getView(), "Scan") != null);
        clickRow(find(list.getView(), "Scan"));
        Intent scanner = ScreenFixture.started(main, CaptureActivity.class);
        assertEquals("start", scanner.getStringExtra("STAMP_ACTION"));
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "GATE-7"));
        idleUntil(() -> ticketsOf(main).getActiveCount() == 1);
    }
}
