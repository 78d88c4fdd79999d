/*
 * Maps each HttpMethod ordinal to a switch case number: POST 1, PATCH 2, PUT 3, and every other
 * method 0.
 */
package app.http2;

import app.http.HttpMethod;

public abstract class HttpMethodSwitchMap {
   // Switch case index for each HttpMethod ordinal.
   public static final int[] HTTP_METHOD_CASES = new int[HttpMethod.values().length];

   static {
      HTTP_METHOD_CASES[HttpMethod.POST.ordinal()] = 1;
      HTTP_METHOD_CASES[HttpMethod.PATCH.ordinal()] = 2;
      HTTP_METHOD_CASES[HttpMethod.PUT.ordinal()] = 3;
   }
}
