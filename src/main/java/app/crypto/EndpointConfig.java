/*
 * Holds a fixed table from request names to a timeout in milliseconds and a cache flag, built once
 * in the constructor and reached through a lazily created shared instance. getTimeout and
 * usesHttpCache both look up the same Pair, and names not in the table fall back to 70000 ms and
 * false.
 */
package app.crypto;

import android.util.Pair;

import java.util.HashMap;

/**
 * Maps each request name to its timeout in milliseconds and the flag returned by usesHttpCache.
 */
public class EndpointConfig {

    /**
     * Raw map from request name to Pair<Integer, Boolean>, where first is the timeout in ms and
     * second the cache flag; only the constructor fills it, so it is never empty once built.
     */
    private HashMap endpoints = new HashMap();
    private static EndpointConfig instance;

    EndpointConfig() {
        // Three timeout tiers of 40000, 50000 and 70000 ms; each endpoint below picks one.
        int STANDARD_TIMEOUT = 40 * 1000;
        int QUERY_TIMEOUT = 50 * 1000;
        int PAYMENT_TIMEOUT = 70 * 1000;

        endpoints.put("serverinfo", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, true));
        endpoints.put("shopinfo", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, true));
        endpoints.put("consumertransaction", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, true));
        endpoints.put("consumershopproduct",new Pair<Integer, Boolean>(STANDARD_TIMEOUT, false));
        endpoints.put("consumerdispute", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, false));
        endpoints.put("consumerlostpassword", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, false));
        endpoints.put("consumergetfile", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, true));
        endpoints.put("consumerget", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, false));
        endpoints.put("ping", new Pair<Integer, Boolean>(STANDARD_TIMEOUT, true));
        endpoints.put("query", new Pair<Integer, Boolean>(QUERY_TIMEOUT, false));
        endpoints.put("consumerset", new Pair<Integer, Boolean>(QUERY_TIMEOUT, false));
        endpoints.put("consumerstamp", new Pair<Integer, Boolean>(QUERY_TIMEOUT, false));
        endpoints.put("shopstamp", new Pair<Integer, Boolean>(QUERY_TIMEOUT, false));
        endpoints.put("consumerpayment", new Pair<Integer, Boolean>(PAYMENT_TIMEOUT, false));
        endpoints.put("adminget", new Pair<Integer, Boolean>(PAYMENT_TIMEOUT, false));
        endpoints.put("consumerexternalid", new Pair<Integer, Boolean>(PAYMENT_TIMEOUT, false));
    }

    /**
     * Synchronized so concurrent first calls create a single shared instance.
     */
    public static synchronized EndpointConfig getInstance() {

        if (instance == null) {
            instance = new EndpointConfig();
        }
        return instance;
    }

    public int getTimeout(String arg)
    {
        // Default of 70000 ms, the same as the payment tier; getTimeout("unknown") and
        // getTimeout(null) both miss the map and return it.
        int result = 70 * 1000;

        if (!endpoints.isEmpty()) {
            // The map is raw, so get returns Object and needs this unchecked cast before first and
            // second can be read.
            Pair pair = (Pair<Integer, Boolean>)endpoints.get(arg);
            if (pair != null)
                result = (int)pair.first;
        }
        return result;
    }

    public boolean usesHttpCache(String arg)
    {
        // Names missing from the table, including null, report false.
        boolean result = false;
        if (!endpoints.isEmpty()) {
            Pair pair = (Pair<Integer, Boolean>)endpoints.get(arg);
            if (pair != null)
                result = (boolean)pair.second;
        }
        return result;
    }
}
