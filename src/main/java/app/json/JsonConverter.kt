package app.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * The tracker's JSON format: unknown keys are skipped, so newer payloads still decode.
 */
class JsonConverter {

    val format: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** Parses a stored event payload back into JSON, so that a batch carries it as an object. */
    fun convert(payload: String): JsonElement = format.parseToJsonElement(payload)
}
