package app.barcode3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.MilaFen;
import app.callback.ProcessListener;
import app.http4.OnlineMonitor;
import app.model.Response2;

/**
 * Polls on the main looper every 200 ms until OnlineMonitor has pinged or 5000 ms have passed (25
 * polls), then pings once and reports the result to the listener.
 */
public class NetworkWaiter implements Runnable {

    private long elapsedMillis = 0;

    private Handler handler = new Handler(Looper.getMainLooper());

    private StatusListener listener;

    public void cancelCheck() {
        OnlineMonitor.getInstance().acquire();
    }

    /**
     * elapsedMillis is not reset here, so a restart after the wait budget is used up pings on the
     * first run.
     */
    public synchronized void startCheck() {
        handler = new Handler(Looper.getMainLooper());
        handler.post(this);
    }

    /**
     * Removes only pending polls; a ping already started still reports to the listener.
     */
    public void stopCheck() {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        OnlineMonitor.getInstance().release();
    }

    @Override
    public synchronized void run() {

        // Wait up to 5 seconds for the online monitor's own check before pinging
        if (!OnlineMonitor.getInstance().hasPinged() && elapsedMillis < 5000) {
            // Each poll adds 200 ms, so the 5000 ms budget allows at most 25 reposts.
            elapsedMillis += 200;
            handler.postDelayed(this, 200);
        }
        else {
            MilaFen.getInstance().pingOnline(new ProcessListener() {

                @Override
                public boolean shouldProcess(Response2 data) {
                    // With no context the listener is never notified. The listener must be set
                    // before either callback runs.
                    Context context = MilaFen.getInstance().getContext();
                    if (context != null) {
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(this::notifyNetworkReady);
                    }
                    return true;
                }

                @Override
                public void onComplete() {
                    Context context = MilaFen.getInstance().getContext();
                    if (context != null) {
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(this::notifyNetworkFailed);
                    }
                }

                private void notifyNetworkReady() {
                    listener.onNetworkReady();
                }

                private void notifyNetworkFailed() {
                    listener.onNetworkFailed();
                }

            });
        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public interface StatusListener {
        void onNetworkReady();
        void onNetworkFailed();
    }

}
