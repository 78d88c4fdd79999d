package tracker.transmission;

import javax.inject.Provider;

/**
 * Builds a new BatchCompressor on each get().
 */
public final class TransmissionIdGenerator_Factory implements Provider {

    public TransmissionIdGenerator_Factory() {
    }

    public static TransmissionIdGenerator_Factory create() {
        return new TransmissionIdGenerator_Factory();
    }

    @Override
    public BatchCompressor get() {
        return new BatchCompressor();
    }
}
