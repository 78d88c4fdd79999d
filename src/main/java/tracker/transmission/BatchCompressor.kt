/*
 * Gzip-compresses a JSON string, encoded as UTF-8, in memory and wraps the bytes in an OkHttp
 * request body of type application/octet-stream; an IOException surfaces as IllegalStateException.
 */
package tracker.transmission

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.zip.GZIPOutputStream

import okhttp3.MediaType
import okhttp3.RequestBody

class BatchCompressor {

    private fun compress(json: String): ByteArray =
        try {
            val out = ByteArrayOutputStream(json.length)
            val gzip = GZIPOutputStream(out)
            gzip.write(json.toByteArray(charset("UTF8")))
            // Closing finishes the gzip trailer, so it must happen before the buffer's bytes are
            // read or the output is truncated.
            gzip.close()
            val res = out.toByteArray()
            out.close()
            res
        } catch (e: IOException) {
            throw IllegalStateException("IO exception during batch compression")
        }

    fun createRequestBody(json: String): RequestBody {
        val content = compress(json)
        return RequestBody.create(MediaType.parse("application/octet-stream"), content)
    }
}
