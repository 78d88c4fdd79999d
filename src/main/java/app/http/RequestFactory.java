/*
 * Creates GET and POST HttpRequests from a URL and an optional parameter list. Defaults provides
 * the default-argument forms, where omitted parameters become null.
 */
package app.http;

import java.util.List;

public interface RequestFactory {
    HttpRequest get(String url, List params);

    HttpRequest post(String url, List params);

    abstract class Defaults {
        /**
         * Bit 0x2 of mask marks params as omitted, so mask 2 passes null even when a list was
         * given. A non-null obj rejects the call.
         */
        public static HttpRequest get(RequestFactory $this, String url, List params, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: get");
            }
            if ((mask & 0x2) != 0){
                params = null;
            }
            return $this.get(url,params);
        }

        /**
         * Same mask and obj rules as get.
         */
        public static HttpRequest post(RequestFactory $this, String url, List params, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: post");
            }
            if ((mask & 0x2) != 0){
                params = null;
            }

            return $this.post(url,params);
        }
    }
}
