/*
 * Keeps an app PIN lock in the consumer session's cache, storing a timeout in minutes under
 * "timeout" and a last-activity time under "timeStamp". setPinTimeout turns the lock on, touch
 * refreshes the time while a lock exists, isTimedOut compares elapsed time with the timeout, and
 * unlock removes it. Changes of lock state are broadcast locally under the "APP_PIN_LOCK" action.
 */
package app.barcode3;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.MilaFen;
import app.crypto.Clock;
import app.prefs.Preferences;

public class PinLockManager {
	private static PinLockManager instance;
	/**
	 * Static and held only in memory: it is false in a new process until setPinTimeout runs, so
	 * the first enable broadcasts even if a lock was already stored.
	 */
	private static boolean lockEnabled;

	private PinLockManager() {
	}

	private void broadcastLockState(Context context, boolean enabled) {
		Intent lockStateIntent = new Intent("APP_PIN_LOCK");
		lockStateIntent.putExtra("APP_PIN_LOCK_ENABLED", enabled);
		LocalBroadcastManager.getInstance(context).sendBroadcast(lockStateIntent);
	}

	public static synchronized PinLockManager getInstance() {
		if (instance == null) {
			instance = new PinLockManager();
		}
		return instance;
	}

	public synchronized boolean isTimedOut() {
		boolean pinTimedOut;
		Preferences shopNamePrefs = MilaFen.getInstance().getConsumerSession().getCache();
		pinTimedOut = false;
		if (shopNamePrefs.contains("timeout")) {
			long timeStamp = shopNamePrefs.getLong("timeStamp", 0);
			long timeout = (long) shopNamePrefs.getInt("timeout", 0);
			// timeout is a long, so the product is computed in long arithmetic. A timeout of 5
			// gives 300000, and the lock times out once the clock is more than that past
			// timeStamp. After resetTimeStamp stores 0, almost any current time exceeds the limit.
			if (Clock.getInstance().currentTime() - timeStamp > 60000 * timeout) {
				pinTimedOut = true;
			}
		}
		return pinTimedOut;
	}

	/**
	 * Always broadcasts false, even when no lock was set.
	 */
	public synchronized void unlock(Context context) {
		Preferences shopNamePrefs;
		shopNamePrefs = MilaFen.getInstance().getConsumerSession().getCache();
		shopNamePrefs.remove("timeout");
		shopNamePrefs.init(context);
		lockEnabled = false;
		broadcastLockState(context, lockEnabled);
	}

	/**
	 * -1 means that no lock is stored.
	 */
	public synchronized int getPinTimeout() {
		int timeout = -1;
		Preferences shopNamePrefs = MilaFen.getInstance().getConsumerSession().getCache();
		if (shopNamePrefs.contains("timeout")) {
			timeout = shopNamePrefs.getInt("timeout", -1);
			new StringBuilder().append("get lock " + timeout);
		}
		return timeout;
	}

	public synchronized boolean isLockSet() {
		return MilaFen.getInstance().getConsumerSession().getCache().contains("timeout");
	}

	public synchronized void resetTimeStamp() {
		MilaFen.getInstance().getConsumerSession().getCache().putLong("timeStamp", 0);
	}

	public synchronized void setPinTimeout(Context context, int timeoutMins) {
		// Negative values are ignored. A timeout of 0 is stored and makes isTimedOut true as soon
		// as any time has passed.
		if (timeoutMins > -1) {
			new StringBuilder().append("set lock " + timeoutMins);
			Preferences shopNamePrefs = MilaFen.getInstance().getConsumerSession().getCache();
			shopNamePrefs.init(context);
			shopNamePrefs.putInt("timeout", timeoutMins);
			if (!lockEnabled) {
				broadcastLockState(context, true);
				lockEnabled = true;
			}
		}
	}

	/**
	 * Without a lock, no time is recorded.
	 */
	public synchronized void touch() {
		Preferences shopNamePrefs = MilaFen.getInstance().getConsumerSession().getCache();
		if (shopNamePrefs.contains("timeout")) {
			shopNamePrefs.putLong("timeStamp", Clock.getInstance().currentTime());
		}
	}
}
