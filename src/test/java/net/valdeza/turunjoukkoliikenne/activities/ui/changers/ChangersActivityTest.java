package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;

/** The Changers tab opens the web app with the consumer's and the SDK's uuid made one; logging out clears the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ChangersActivityTest {

    private ChangersFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ChangersFixture(true);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        fixture.stop();
    }

    @Test
    public void changersTabSignsUpAndGivesTheConsumerTheNewUuid() throws Exception {
        fixture.openWebApp();
        String uuid = Changers.getUuid();
        assertFalse(uuid.isEmpty());
        assertTrue(Changers.isUserAuthenticated());
        assertTrue(fixture.sdk.getUserToken(uuid) != null);
        // The web app closes: ChangersActivity stores the SDK's uuid with the consumer.
        shadowOf(fixture.changers).receiveResult(fixture.webIntent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> uuid.equals(fixture.milaFen.getConsumerSession().getChangersUuid()));
    }

    @Test
    public void changersScreenCoveredByTheWebAppStaysUntilTheNewUuidIsSavedThenCloses() throws Exception {
        fixture.openWebApp();
        String uuid = Changers.getUuid();
        // As on a device: the web app covers the screen, which comes back (restarted and started) to take the result, then resumes.
        fixture.changersController.pause().stop().restart();
        shadowOf(fixture.changers).receiveResult(fixture.webIntent, Activity.RESULT_CANCELED, null);
        fixture.changersController.resume();
        // It stays while the uuid is saved, and closes once it is.
        assertFalse(fixture.changers.isFinishing());
        idleUntil(() -> uuid.equals(fixture.milaFen.getConsumerSession().getChangersUuid()));
        assertTrue(fixture.changers.isFinishing());
    }

    @Test
    public void consumersUuidLogsTheSdkInWhenItHasNone() throws Exception {
        fixture.openWebApp();
        String uuid = Changers.getUuid();
        shadowOf(fixture.changers).receiveResult(fixture.webIntent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> uuid.equals(fixture.milaFen.getConsumerSession().getChangersUuid()));
        // The SDK's data is gone, as on a new phone: the consumer's uuid logs it in with a new token.
        Changers.clear();
        fixture.openWebApp();
        assertEquals(uuid, Changers.getUuid());
        assertTrue(Changers.isUserAuthenticated());
    }

    @Test
    public void refusedClientOpensNoPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Changers.with(app, new Changers.Settings("paikkuri", "not-the-secret", fixture.sdk.getUrl(), new Notification(), "Paikkuri", "3.4.15", ""), true);
        WebActivity web = fixture.startWebApp();
        idleUntil(() -> "Client is not authenticated".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(ChangersFixture.webView(web)).getLastLoadedUrl());
        assertTrue(Changers.getUuid().isEmpty());
    }

    @Test
    public void logoutClearsTheSdk() throws Exception {
        fixture.openWebApp();
        assertTrue(Changers.isUserAuthenticated());
        fixture.milaFen.logoutIfPossible(() -> true);
        idleUntil(() -> Changers.getUuid().isEmpty());
        assertFalse(Changers.isUserAuthenticated());
        assertFalse(Changers.isClientAuthenticated());
    }
}
