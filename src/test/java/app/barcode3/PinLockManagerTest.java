package app.barcode3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.MilaFen;

/** The PIN lock as MainActivity asks it: locked once the timeout has passed since the last touch, open after unlock. */
@RunWith(RobolectricTestRunner.class)
public class PinLockManagerTest {

    @Test
    public void locksAfterTimeoutAndUnlocks() {
        Context context = RuntimeEnvironment.getApplication();
        MilaFen.getInstance().initialize(context, "iQ-Paikkuri/3.4.15 (Android/35)", null);
        PinLockManager lock = PinLockManager.getInstance();

        lock.setPinTimeout(context, 5);
        lock.touch();
        assertFalse("touched just now", lock.isTimedOut());

        // The last touch lies more than five minutes back.
        lock.resetTimeStamp();
        assertTrue(lock.isTimedOut());

        lock.unlock(context);
        assertFalse(lock.isLockSet());
        assertFalse(lock.isTimedOut());
    }
}
