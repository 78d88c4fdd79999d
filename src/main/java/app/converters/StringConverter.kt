package app.converters

import app.http.ResponseDeserializer
import com.github.kittinunf.fuel.core.Response
import java.nio.charset.Charset

/** Decodes the raw response body as a [String] using the given [charset]. */
class StringConverter(
  private val charset: Charset,
) : ResponseDeserializer<String> {

  override fun deserialize(response: Response): String {
    // Malformed byte sequences become replacement characters rather than throwing an exception.
    return response.data.toString(charset)
  }
}
