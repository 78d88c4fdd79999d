/*
 * Holds the app-wide online or offline status and, while anyone holds a reference, runs MilaFen's
 * online ping on a repeating schedule on the main looper. acquire counts holders, and the first
 * holder starts a ping at once. Each ping result schedules the next ping 60 seconds later, or 10
 * seconds after a failure with error code 1, but only while the count is above zero; release to
 * zero cancels the pending ping. HttpApiTask and NetworkStatus also write the status through
 * setStatus.
 */
package app.http4;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.MilaFen;
import app.callback.ProcessListener;
import app.model.Response2;

public class OnlineMonitor {

	private static OnlineMonitor instance;
	private boolean pinged = false;
	private boolean pinging = false;
	private int refCount = 0;
	private String status = "online_mode";
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pingTask = new Runnable() {
		@Override
		public void run() {
			OnlineMonitor.this.ping();
		}
	};

 	private OnlineMonitor() {
	}

	public static synchronized OnlineMonitor getInstance() {
		if (instance == null) {
			instance = new OnlineMonitor();
		}
		return instance;
	}

	private void ping() {
		this.pinging = true;
		MilaFen.getInstance().pingOnline(new ProcessListener() {
			@Override
			public boolean shouldProcess(Response2 message) {
				// This callback means the ping failed: code 1 marks the app offline, while any
				// other code leaves the status and keeps the 60-second pace.
				Log.e("Online", "Ping failed");
				if(message.getErrorCode() == 1)
					OnlineMonitor.this.onPingResult(-1);
				else
					OnlineMonitor.this.onPingResult(0);
				return true;
			}

			@Override
			public void onComplete() {
				OnlineMonitor.this.onPingResult(1);
			}
		});
	}

	private synchronized void onPingResult(int result) {
		this.pinging = false;
		this.pinged = true;
		if (result == 1) {
			setStatus("online_mode");
		}
		// ping again sooner while offline
		long delay = 60000;
		if(result < 0) {
			setStatus("offline_mode");
			delay = 10000;
		}
	 	this.handler.removeCallbacks(this.pingTask);
		if (this.refCount > 0)
			this.handler.postDelayed(this.pingTask, delay);
	}

	public synchronized void acquire() {
		int count = ++this.refCount;
		// During a ping only the count grows; that ping's result reschedules because the count is
		// now above zero.
		if (this.pinging) {
			return;
		}
		if (count == 1) {
			this.handler.removeCallbacks(this.pingTask);
			this.pingTask.run();
		}
	}

	public String getStatus() {
		if (this.status == null) {
			return "";
		}
		return this.status;
	}

	public boolean hasPinged() {
		return this.pinged;
	}

	public synchronized void release() {
		// The count is clamped at 0; a ping already running still reports, but onPingResult will
		// not reschedule.
		if (--this.refCount <= 0) {
			this.refCount = 0;
			this.handler.removeCallbacks(this.pingTask);
		}
	}

	public synchronized void setStatus(String status) {
		if ((status != null) && (!this.status.equals(status))) {
			this.status = status;
		}
	}
}
