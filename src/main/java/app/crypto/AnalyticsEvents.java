/*
 * Helpers that stamp analytics data with the current Clock time, joining reference, time and data
 * with single spaces; one returns the string, the other wraps it under the key "reference".
 */
package app.crypto;

import java.util.HashMap;

/**
 * Abstract class which offers static helper methods to construct data for analytics
 *
 */
public abstract class AnalyticsEvents {


    public static HashMap buildReferenceMap (String ref, String data) {
        HashMap map = new HashMap ();
        String result;

        // Clock.currentTimeString yields an empty time when the clock value is not positive,
        // leaving two adjacent spaces.
        String x = Clock.getInstance().currentTimeString();

        result = ref + " " + x +" " + data;
        map.put("reference", result);

        return map;
    }
    public static String buildReference (String ref, String data) {
        String result;

        String x = Clock.getInstance().currentTimeString();
        result = ref + " " + x +" " + data;

        return result;
    }

}
