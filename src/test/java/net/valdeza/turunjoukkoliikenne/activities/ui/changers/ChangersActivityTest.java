package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import static net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void logoutClearsTheSdk() throws Exception {
        fixture.openWebApp();
        assertTrue(Changers.isUserAuthenticated());
        fixture.milaFen.logoutIfPossible(() -> true);
        idleUntil(() -> Changers.getUuid().isEmpty());
        assertFalse(Changers.isUserAuthenticated());
        assertFalse(Changers.isClientAuthenticated());
    }
}
