package app.config

import app.ble.util.JwtPayloadDecoder
import de.solvaren.tracker.internal.identity.UserAgent
import app.json.JsonConverter
import serialization.SerializerLookup
import app.session.Session
import kotlin.reflect.typeOf

/**
 * Manages the access token and builds the [UserAgent] sent with
 * outgoing requests.
 *
 * The user agent is composed from the metadata supplied by [device].
 */
internal class IdentityManager(
    private val jsonConverter: JsonConverter,
    private val jwtDecoder: JwtPayloadDecoder,
    private val device: ConfigSource,
    private val session: Session,
) {

    // ── Header sanitization ─────────────────────────────────────────

    private fun sanitizeAscii(value: String): String {
        if (value.isEmpty()) return value
        // Header values must be ASCII, so each non-ASCII code point becomes "?". For example,
        // "Café" becomes "Caf?".
        return value.replace(Regex("[^\\p{ASCII}]"), "?")
    }

    // ── Authorization ────────────────────────────────────────────────

    /**
     * The stored access token (raw), or null.
     *
     * No prefix is prepended.
     */
    fun getAccessToken(): String? = session.accessToken

    /**
     * The full Authorization header value: `Bearer <token>`, or null.
     *
     * Derived from [getAccessToken]. Returns null when no token is stored.
     */
    fun getAuthorizationHeader(): String? =
        getAccessToken()?.let { "Bearer $it" }

    /**
     * Updates the access token. Pass null to clear.
     *
     * Regenerates the user identifier when the token subject changes.
     */
    fun setAccessToken(token: String?) {
        val previous = session.accessToken
        // Setting the same token again, including null over null, changes nothing.
        if (previous == token) return
        // Subjects are compared only when both tokens exist and both decode with a subject.
        // First-time setting or clearing keeps the current user id.
        if (previous != null && token != null) {
            val newSub = jwtDecoder.decodePayload(token)?.sub
            val prevSub = jwtDecoder.decodePayload(previous)?.sub
            if (prevSub != null && newSub != null && prevSub != newSub) {
                // A different subject means another account, so the user id is regenerated before
                // the new token is stored.
                device.clear()
            }
        }
        session.accessToken = token
    }

    // ── User-Agent composition ───────────────────────────────────────

    /**
     * Builds a [UserAgent] from the current SDK, app and device metadata.
     */
    fun buildUserAgent(): UserAgent =
        UserAgent(
            sdkVersion = sanitizeAscii(device.getAppVersion()),
            sdkBuildNumber = device.getStartTime(),
            appId = device.getLocale(),
            appName = sanitizeAscii(device.getUserId()),
            appVersion = sanitizeAscii(device.getDeviceId()),
            appBuildNumber = device.getExpiry(),
            osVersion = sanitizeAscii(device.getRegion()),
            operatingSystem = sanitizeAscii(device.getSecret()),
            handset = sanitizeAscii(device.getEndpoint()),
            deviceId = sanitizeAscii(device.getToken()),
        )

    /**
     * Returns the [UserAgent] serialized as JSON.
     */
    fun serializeUserAgent(): String {
        // The user agent is rebuilt on each call, so a regenerated user id is picked up.
        val ua = buildUserAgent()
        val typedJson = jsonConverter.format
        // The UserAgent serializer is looked up from the format's own serializers module.
        val serializer = SerializerLookup.serializerForTypeContext(
            typedJson.serializersModule,
            typeOf<UserAgent>(),
        )
        return typedJson.encodeToString(serializer, ua)
    }

}
