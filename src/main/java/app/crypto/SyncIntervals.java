/*
 * Fixed table of refresh intervals in milliseconds per request name, reached through a lazily
 * created shared instance; an interval of 0 marks a request as not periodic, which isEnabled
 * reports as false.
 */
package app.crypto;

import java.util.HashMap;

public class SyncIntervals {

    /**
     * Raw map from request name to Integer interval, filled by the constructor so it is never
     * empty once built.
     */
    private HashMap intervals = new HashMap();
    private static SyncIntervals instance;

    protected SyncIntervals(){
        int TWELVE_HOURS = 12 * 60 * 60 * 1000;
        int FIVE_MINUTES = 5 * 60 * 1000;
        intervals.put("serverinfo", TWELVE_HOURS);
        intervals.put("shopinfo", TWELVE_HOURS);
        intervals.put("consumergetfile", TWELVE_HOURS);
        intervals.put("consumertransaction", 45 * 1000);
        intervals.put("consumerget", FIVE_MINUTES);
        intervals.put("consumershopproduct", FIVE_MINUTES);
        intervals.put("consumerset", 0);
        intervals.put("consumerdispute", 0);
        intervals.put("consumerlostpassword", 0);
        intervals.put("consumerpayment", 0);
        intervals.put("ping", 0);
        intervals.put("query", 0);
        intervals.put("shopstamp", 0);
        intervals.put("consumerstamp", 0);
    }

    public static synchronized SyncIntervals getInstance() {

        if (instance == null) {
            instance = new SyncIntervals();
        }
        return instance;
    }

    /**
     * arg must be a key of the table: a missing name makes get return null, and unboxing it throws
     * NullPointerException. getInterval("consumertransaction") returns 45000.
     */
    public long getInterval(String arg)
    {
        long result = 0;

        if (!intervals.isEmpty())
            result = (Integer)intervals.get(arg);
        else
            result =  12 * 60 * 60 * 1000;//12h

        return result;
    }

    /**
     * True only for known names with a non-zero interval: "consumerget" gives true, while "ping",
     * unknown names and null give false.
     */
    public boolean isEnabled(String arg)
    {
        boolean result = false;
        if (arg != null && !intervals.isEmpty() && intervals.containsKey(arg))
            result = ((Integer)intervals.get(arg)!=0);

        return result;
    }
}
