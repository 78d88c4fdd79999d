/*
 * Interface for objects that can produce a fresh HttpRequest through newBuilder.
 */
package app.http;

public interface RequestHolder {
    HttpRequest newBuilder();
}
