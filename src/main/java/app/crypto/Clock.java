package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * System clock class which takes care of clock functionalities in the SDK.
 */
public class Clock {
    private SharedPreferences timeStampPrefs = null;
    private SharedPreferences uptimePrefs = null;
    private static Clock instance = null;
    private boolean clockUnreliable = false;

    protected Clock() {}

    public static synchronized  Clock getInstance() {

        if (instance == null) {
            instance = new Clock();
        }
        return instance;
    }

    private synchronized String getStoredTimeStamp() {
        String s = timeStampPrefs.getString("timeStamp","");
        return s;
    }
    private synchronized long getStoredUptime() {
        long l = uptimePrefs.getLong("deviceUpTime",0);
        return l;
    }
    private synchronized void storeTimeStamp(String s) {
        // An empty or null timestamp leaves both stored values untouched. A new one always stores
        // the uptime with it, so the pair stays matched.
        if (s!=null && !s.isEmpty()) {
            timeStampPrefs.edit().putString("timeStamp", s).apply();
            storeUptime();

        }
    }

    private synchronized void storeUptime() {
        // elapsedRealtime counts from boot including deep sleep, so changes to the wall clock do
        // not affect it.
        long l = SystemClock.elapsedRealtime();
        uptimePrefs.edit().putLong("deviceUpTime", l).apply();
    }

    /**
     * Return flag indicating the clock is unreliable or not
     * Flag is set true when currentTime() has to fall back to system time
     * Flag is reset to false when currentTime() can use the stored uptime again
     * @return true if clock is unreliable
     */
    public boolean isClockUnreliable () {
        return clockUnreliable;
    }


    public SimpleDateFormat createDateFormat() {

        // A new formatter per call, as SimpleDateFormat is not thread-safe. Resolution is seconds,
        // so parseTime drops any milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formatter.setTimeZone (TimeZone.getTimeZone("UTC"));

        return formatter;
    }

    /**
     * Return how many milliseconds it is from epoch taking into account time stamp sent by server
     * and how many milliseconds have passed since moment the time stamp was received
     *
     * If there is no way to find out correct time, system time will be returned
     * and clockUnreliable flag will be set
     *
     * @return long time in milliseconds since epoch from server side perspective
     */
    public synchronized long currentTime() {

        // if there is no record of server clock time, we can only return system time and set flags
        // that time is unreliable
        long corrected = parseTime(getStoredTimeStamp());;
        long upTimeOfTimeStampArrival = getStoredUptime();
        // Example: stored uptime 1000000 and now 1600000 give the server time plus 600000 ms. A
        // reboot restarts elapsedRealtime near zero, so now falls below the stored value and
        // system time is used. A stored 0 means no timestamp was ever received.
        long upTimeNow = SystemClock.elapsedRealtime();


        // note: corrected timeStamp may be "anything" different from current time, but it is then
        // corrected with the number of milliseconds passed measured from how much device has been on

        if (upTimeOfTimeStampArrival>0 && upTimeNow >= upTimeOfTimeStampArrival) {
            // uptime values are ok, device has been up. Diff between uptimes is calculated and used to correct timestamp
            long upTimeDiff = upTimeNow - upTimeOfTimeStampArrival;
            clockUnreliable = false;

            return corrected+upTimeDiff;
        }


        // at this point uptime measuring was not possible, so we return system time
        // and set unreliable clock flag in any case
        Log.e("TimeStamp", "cannot get current time because of device is re-booted");
        Log.e("TimeStamp", "upTimeOfTimeStampArrival " + upTimeOfTimeStampArrival );
        Log.e("TimeStamp", "upTimeNow " + upTimeNow);

        long sysTime = System.currentTimeMillis();
        Log.e("TimeStamp", "returning system time:  " + sysTime);


        clockUnreliable = true;
        return sysTime;
    }

    public String currentTimeString () {
        return formatTime(currentTime());
    }

    public void init(Context cx) {
        // Must run before any time call. The stored-value helpers dereference these preferences,
        // which are null until then.
        timeStampPrefs = cx.getSharedPreferences("timeStamp", Context.MODE_PRIVATE);
        uptimePrefs = cx.getSharedPreferences("deviceUpTime", Context.MODE_PRIVATE);
    }

    public String  formatTime (long timeLong) {
        String s = "";

        // Times of 0 or less give an empty string.
        if (timeLong>0) {
            try {
                SimpleDateFormat formatter = createDateFormat();
                s = formatter.format(Long.valueOf(timeLong));
            }
            catch (Exception e) {
                Log.e("longToString", "" + e.getMessage());
            }
        }
        return s;
    }

    public synchronized void updateFromJson(JSONObject data) {

        // optString yields "" for a missing key, which storeTimeStamp ignores.
        String s = data.optString("timestamp");
        storeTimeStamp(s);
    }

    public long parseTime (String s) {
        // Null, empty or unparsable input gives 0.
        long timeLong = 0;

        if (s!=null && !s.isEmpty()) {

            try {
                SimpleDateFormat formatter = createDateFormat();
                Date date = formatter.parse(s);
                timeLong = date.getTime();
            }
            catch (Exception e) {
                Log.e("stringToLong", "" + e.getMessage());
            }
        }
        return timeLong;
    }

}
