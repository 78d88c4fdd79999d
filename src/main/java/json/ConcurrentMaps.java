/*
 * Creates a ConcurrentHashMap with the given initial capacity and returns it as a raw Map.
 */
package json;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMaps {

    public static final Map newConcurrentMap(int size) {
        return new ConcurrentHashMap<>(size);
    }
}
