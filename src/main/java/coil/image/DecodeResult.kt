package coil.image

import android.graphics.drawable.Drawable

/** A decoded drawable and whether it was sampled. */
data class DecodeResult(
    /** The decoded drawable. */
    val drawable: Drawable,

    /** `true` if the drawable was sampled. */
    val isSampled: Boolean
)
