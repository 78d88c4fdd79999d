package app.converters

import app.http.ResponseDeserializer

/** Passes through the raw response bytes without transformation. */
class ByteArrayConverter : ResponseDeserializer<ByteArray> {

    /**
     * Returns the body exactly as received, with no charset decoding.
     */
    override fun deserialize(response: app.http.HttpResponse): ByteArray = response.body()
}
