/*
 * Shows at most one toast at a time through a lazily created singleton, posting to the main looper
 * so callers may be on any thread. A static showing flag rejects new toasts until a delayed
 * main-thread task clears it: 3.5 s after a long toast, 2 s after a short one. These delays match
 * the system toast lengths.
 */
package app.barcode3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class ToastMessage {

    private static ToastMessage instance;

    /**
     * Static, so it is shared by all callers; set in show and cleared only by the delayed reset.
     */
    private static boolean showing = false;

    protected ToastMessage() {

    }

    public synchronized static ToastMessage getInstance() {
        if (instance == null) {
            instance = new ToastMessage();
        }

        return instance;
    }

    private void showToast(Context ctx, String msg, int duration) {
        showing = true;
        Toast toast = Toast.makeText(ctx, msg, duration);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        if (duration == Toast.LENGTH_LONG)
            resetShowingDelayed(3500);
        if (duration == Toast.LENGTH_SHORT)
            resetShowingDelayed(2000);
    }

    private static void clearShowingFlag() {
        showing = false;
    }

    private void resetShowingDelayed(final int time) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> clearShowingFlag(), time);
    }

    /**
     * A duration of -1 means LENGTH_LONG. The flag is set before posting, so a second call made
     * before the post runs is rejected too.
     */
    public synchronized void show(final Context ctx, final String msg, int duration, int type) {
        if (showing) {
            Log.e("ToastMessage", "already toasting...");
            return;
        }
        int duration_ = duration;
        if (duration_ == -1) {
            duration_ = Toast.LENGTH_LONG;
        }
        final int duration2 = duration_;
        showing = true;
        new Handler(Looper.getMainLooper()).post(() -> showToast(ctx, msg, duration2));
    }
}
