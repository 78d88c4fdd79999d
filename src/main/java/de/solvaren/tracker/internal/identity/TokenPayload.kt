/*
 * Maps a JSON object's sub, iss, exp, aud and iat keys to typed fields.
 */
package de.solvaren.tracker.internal.identity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only sub and iss are required when decoding; if exp, aud or iat are absent, they decode as null.
 */
@Serializable
@SerialName("TokenPayload")
internal data class TokenPayload(
    @SerialName("sub") val sub: String,
    @SerialName("iss") val iss: String,
    @SerialName("exp") val exp: Int? = null,
    @SerialName("aud") val aud: String? = null,
    @SerialName("iat") val iat: Int? = null,
)
