package app.support.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The side channel's binder: a local stub is used directly, and a notify call through the binder reaches the stub. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {

    /** A side channel that keeps the notify calls that reach it. */
    private static class Recorder extends NotificationSideChannel.Stub {
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void notify(String name, int id, String tag, Notification notification) {
            calls.add(new Object[]{name, id, tag, notification});
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void stubInTheSameProcessIsItsOwnInterface() {
        Recorder stub = new Recorder();
        assertSame(stub, NotificationSideChannel.Stub.asInterface(stub));
    }

    @Test
    public void notifyThroughTheBinderReachesTheStubWithItsArguments() throws RemoteException {
        Recorder stub = new Recorder();
        // The stub as another process sees it: a binder with no local interface, which hands each transaction on to the stub.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        Notification sent = new Notification.Builder(RuntimeEnvironment.getApplication(), "tickets")
                .setContentTitle("Ticket expires soon").build();
        NotificationSideChannel.Stub.asInterface(remote).notify("net.milafen.paikkuri", 7, "ticket", sent);
        assertEquals(1, stub.calls.size());
        Object[] call = stub.calls.get(0);
        assertEquals("net.milafen.paikkuri", call[0]);
        assertEquals(7, call[1]);
        assertEquals("ticket", call[2]);
        Notification received = (Notification) call[3];
        assertEquals("tickets", received.getChannelId());
        assertEquals("Ticket expires soon", received.extras.getString(Notification.EXTRA_TITLE));
    }
}
