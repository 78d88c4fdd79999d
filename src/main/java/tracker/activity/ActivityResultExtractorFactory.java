package tracker.activity;

import javax.inject.Provider;

/**
 * Builds a new ActivityResultExtractor on each get().
 */
public final class ActivityResultExtractorFactory implements Provider {

    public ActivityResultExtractorFactory() {
    }

    public static ActivityResultExtractorFactory create() {
        return new ActivityResultExtractorFactory();
    }

    @Override
    public ActivityResultExtractor get() {
        return new ActivityResultExtractor();
    }
}
