package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import static net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersFixture.idleUntil;
import static net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersFixture.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.barcode3.PermissionUtils;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

/** Changers turned on and off from the settings tab: the consumer's flag on the shop, then the start screen again. */
@RunWith(RobolectricTestRunner.class)
public class ManageChangersActivityTest {

    private ChangersFixture fixture;

    @After
    public void tearDown() throws ReflectiveOperationException {
        fixture.stop();
    }

    /** The settings tab's Changers button opens the switch, which is flipped; the start screen is restarted. */
    private Intent flipFromTheSettingsTab(boolean on) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentSettings") != null);
        // The tab is not shown: Robolectric's Spinner reports each setSelection at once, and the tab's
        // language spinner then selects itself without end. Its Changers button is clicked as it stands.
        main.getSupportFragmentManager().findFragmentByTag("fragmentSettings").getView().findViewById(R.id.settings_changers_button).performClick();
        ManageChangersActivity manage = Robolectric.buildActivity(ManageChangersActivity.class, started(main, ManageChangersActivity.class)).setup().get();
        SwitchCompat toggle = manage.findViewById(R.id.enable_changers_switch);
        assertEquals(!on, toggle.isChecked());
        toggle.setChecked(on);
        idleUntil(() -> Boolean.valueOf(on).equals(fixture.milaFen.getConsumerSession().getChangersEnabled()));
        return started(manage, AppStartActivity.class);
    }

    @Test
    public void switchingOnRestartsTheStartForThePermissions() throws Exception {
        fixture = new ChangersFixture(false);
        Intent restart = flipFromTheSettingsTab(true);
        assertTrue(restart.getBooleanExtra("changersPermissions", false));
        assertEquals(5, restart.getIntExtra("appStartActivityNextStage", 0));
    }

    @Test
    public void switchingOffStopsTrackingAndAsksThePermissionsAgainNextTime() throws Exception {
        fixture = new ChangersFixture(true);
        Application app = RuntimeEnvironment.getApplication();
        // As the start screen marks them while Changers is on.
        PermissionUtils.setNeverAskPermission(app, Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        Intent restart = flipFromTheSettingsTab(false);
        assertFalse(restart.getBooleanExtra("changersPermissions", true));
        assertEquals(3, restart.getIntExtra("appStartActivityNextStage", 0));
        assertFalse(PermissionUtils.isNeverAskPermission(app, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }
}
