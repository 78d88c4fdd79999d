package app.converters

import app.http.ResponseDeserializer
import com.github.kittinunf.fuel.core.Response

/** Passes through the raw response bytes without transformation. */
class ByteArrayConverter : ResponseDeserializer<ByteArray> {

    /**
     * Returns the body exactly as received, with no charset decoding.
     */
    override fun deserialize(response: Response): ByteArray = response.data
}
