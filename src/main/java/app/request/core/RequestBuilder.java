package app.request.core;

import java.util.Collection;

/**
 * Builds one request body: reset, put the fields, addHash, then toString gives the body.
 */
public interface RequestBuilder {
    void reset();

    void put(String name, Object value);

    Object getJson();

    void addHash(String key);

    Object toJsonArray(Collection list);
}
