/*
 * Adds a parameter only when its value is non-null. putParam, by contrast, would store null as an
 * empty string.
 */
package app.request;

public abstract class ParamUtils {
    public static void putIfNotNull(ApiRequest request, String key, Object value) {
        if (value != null) {
            request.putParam(key, value);
        }
    }
}
