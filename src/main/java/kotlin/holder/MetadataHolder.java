/*
 * Holds two shared constants, the kotlin.Metadata class object and a plain Object for use as a
 * lock, exposed through static getters.
 */
package kotlin.holder;

import kotlin.Metadata;

public abstract class MetadataHolder {
    private static final Class<Metadata> metadataClass = Metadata.class;
    private static final Object lock = new Object();

    public static final Object getLock() {
        return lock;
    }

    public static final Class<Metadata> getMetadataClass() {
        return metadataClass;
    }
}
