/*
 * Maps each HttpMethod ordinal to a case number from 1 to 8, filled once when the class loads; any
 * ordinal not assigned keeps 0.
 */
package app.http3;

import app.http.HttpMethod;

// Ordinal lookup table used by switches over HttpMethod.
public abstract class HttpMethodSwitchMap {
    /**
     * Sized from values() so every HttpMethod ordinal is a valid index.
     */
    public static final int[] $SwitchMap$app$network$HttpMethod = new int[HttpMethod.values().length];

    static {
        $SwitchMap$app$network$HttpMethod[HttpMethod.GET.ordinal()] = 1;
        $SwitchMap$app$network$HttpMethod[HttpMethod.HEAD.ordinal()] = 2;
        $SwitchMap$app$network$HttpMethod[HttpMethod.OPTIONS.ordinal()] = 3;
        $SwitchMap$app$network$HttpMethod[HttpMethod.TRACE.ordinal()] = 4;
        $SwitchMap$app$network$HttpMethod[HttpMethod.DELETE.ordinal()] = 5;
        $SwitchMap$app$network$HttpMethod[HttpMethod.POST.ordinal()] = 6;
        $SwitchMap$app$network$HttpMethod[HttpMethod.PUT.ordinal()] = 7;
        $SwitchMap$app$network$HttpMethod[HttpMethod.PATCH.ordinal()] = 8;
    }
}
