package app.converters

import app.http.ResponseDeserializer
import java.nio.charset.Charset

/** Decodes the raw response body as a [String] using the given [charset]. */
class StringConverter(
  private val charset: Charset,
) : ResponseDeserializer<String> {

  override fun deserialize(response: app.http.HttpResponse): String {
    // Malformed byte sequences become replacement characters rather than throwing an exception.
    return response.body().toString(charset)
  }
}
