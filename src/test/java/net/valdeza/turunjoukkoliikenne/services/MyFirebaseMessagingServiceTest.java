package net.valdeza.turunjoukkoliikenne.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.MilaFen;

/** Push messages: a transaction reloads the user, a park-and-ride message stores what ParkAndRideActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void transactionReloadsTheUserAndParkAndRideStoresEndAndPlate() {
        Context context = RuntimeEnvironment.getApplication();
        int[] reloads = new int[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reloads[0]++;
            }
        }, new IntentFilter("RELOAD_USER"));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("shop").addData("transaction", "T1").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reloads[0]);

        service.onMessageReceived(new RemoteMessage.Builder("shop").addData("parknride", "1")
                .addData("endTime", "2030-01-01 12:00:00").addData("licensePlate", "ABC-123").build());
        assertEquals("2030-01-01 12:00:00", MilaFen.getInstance().getConsumerSession().getParkingEnd());
        assertEquals("ABC-123", MilaFen.getInstance().getConsumerSession().getParkingPlate());
    }
}
