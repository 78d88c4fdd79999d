package tracker.activity

import android.content.Intent
import com.google.android.gms.location.ActivityTransitionResult

/**
 * Wraps the static ActivityTransitionResult calls in an instance.
 */
internal class ActivityResultExtractor {

    // Extractor Functions

    /**
     * Extract the activity transition result from the given [intent].
     *
     * @param intent Intent, to extract the result from.
     * @return ActivityTransitionResult, or null
     *
     * @see ActivityTransitionResult.extractResult
     */
    fun extractResult(intent: Intent): ActivityTransitionResult? {
        // Null when the intent carries no transition result.
        return ActivityTransitionResult.extractResult(intent)
    }

    /**
     * Check if the given [Intent] contains an
     * [com.google.android.gms.location.ActivityTransitionResult].
     *
     * @param intent Intent, to test.
     * @return Result state flag.
     *
     * @see ActivityTransitionResult.hasResult
     */
    fun hasResult(intent: Intent): Boolean {
        return ActivityTransitionResult.hasResult(intent)
    }

}
