package app.ble.util

import android.util.Base64
import app.json.JsonConverter
import de.solvaren.tracker.internal.identity.TokenPayload
import java.nio.charset.StandardCharsets
import kotlinx.serialization.decodeFromString

internal class JwtPayloadDecoder(private val jsonConverter: JsonConverter) {

    /**
     * Decodes the payload from a JWT token.
     * @param token The JWT token to decode.
     * @return The decoded [TokenPayload], or null if the token has no payload part.
     */
    internal fun decodePayload(token: String): TokenPayload? {
        val accessTokenParts = token.split(".")
        // A token with no dot gives null; any parts after the second are ignored.
        if (accessTokenParts.size < 2) return null
        // Base64 and JSON decoding errors are not caught here and reach the caller.
        val bytes = Base64.decode(accessTokenParts[1], Base64.URL_SAFE)
        val payloadString = String(bytes, StandardCharsets.UTF_8)
        return jsonConverter.format.decodeFromString<TokenPayload?>(payloadString)
    }
}
