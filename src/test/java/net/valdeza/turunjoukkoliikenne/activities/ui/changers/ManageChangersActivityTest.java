package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.barcode3.PermissionUtils;

/** Changers turned on and off from the settings tab: the consumer's flag on the shop, then the start screen again. */
@RunWith(RobolectricTestRunner.class)
public class ManageChangersActivityTest {

    private ChangersFixture fixture;

    @After
    public void tearDown() throws ReflectiveOperationException {
        fixture.stop();
    }

    @Test
    public void switchingOnRestartsTheStartForThePermissions() throws Exception {
        fixture = new ChangersFixture(false);
        Intent restart = fixture.flipFromTheSettingsTab(true);
        assertTrue(restart.getBooleanExtra("changersPermissions", false));
        assertEquals(5, restart.getIntExtra("appStartActivityNextStage", 0));
    }

    @Test
    public void switchingOffStopsTrackingAndAsksThePermissionsAgainNextTime() throws Exception {
        fixture = new ChangersFixture(true);
        Application app = RuntimeEnvironment.getApplication();
        // As the start screen marks them while Changers is on.
        PermissionUtils.setNeverAskPermission(app, Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        Intent restart = fixture.flipFromTheSettingsTab(false);
        assertFalse(restart.getBooleanExtra("changersPermissions", true));
        assertEquals(3, restart.getIntExtra("appStartActivityNextStage", 0));
        assertFalse(PermissionUtils.isNeverAskPermission(app, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }
}
