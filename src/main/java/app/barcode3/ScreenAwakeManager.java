package app.barcode3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.MainThread;

/**
 * Keeps the screen on for 180000 ms (3 minutes) after the latest keepScreenOn call; each call
 * restarts the timer.
 */
public class ScreenAwakeManager {

    private final Runnable hideRunnable = this::allowScreenOff;

    private Window window;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @MainThread
    public void keepScreenOn() {
        if (window != null) {
            // Clears every pending callback on this handler, including an earlier timeout.
            handler.removeCallbacksAndMessages(null);

            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            handler.postDelayed(hideRunnable, 180000);
        }
    }

    @MainThread
    public void allowScreenOff() {
        if (window != null) {
            handler.removeCallbacksAndMessages(null);

            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @MainThread
    public void attachActivity(Activity activity) {
        // A null activity keeps the previous window. Until one is attached, every call does
        // nothing.
        if (activity != null) {
            window = activity.getWindow();
        }
    }

}
