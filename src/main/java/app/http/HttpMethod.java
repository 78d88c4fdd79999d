package app.http;

/**
 * HTTP request methods, in the order the switch maps in app.http2 and app.http3 index them.
 */
public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS, TRACE;

    public String methodName() {
        return name();
    }
}
