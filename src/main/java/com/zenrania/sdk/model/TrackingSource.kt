/*
 * Maps integer codes to tracking sources and classifies each source.
 */
package com.zenrania.sdk.model

enum class TrackingSource(val code: Int) {
    MANUAL(1),
    MOVES(2),
    FITBIT(3),
    PEDOMETER(4),
    WEB(5),
    MISFIT(6),
    JAWBONE(7),
    GARMIN(8),
    GOOGLE_FIT(9),
    APPLE_HEALTH(10),
    MOTION_TAG(11);

    val isDaily: Boolean
        get() = this != MANUAL

    /**
     * Only FITBIT, MISFIT and GARMIN qualify; GOOGLE_FIT and APPLE_HEALTH do not.
     */
    val isThirdPartyDevice: Boolean
        get() = this in arrayOf(FITBIT, MISFIT, GARMIN)

    companion object {
        private val map = values().associateBy(TrackingSource::code)
        // Unknown or null codes fall back to MANUAL, e.g. fromCode(12) or fromCode(null) gives
        // MANUAL.
        fun fromCode(type: Int?): TrackingSource = map.get(type) ?: MANUAL
    }
}
