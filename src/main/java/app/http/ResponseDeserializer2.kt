/*
 * Defines a deserializer with four input forms, each returning null by default except the Reader
 * form, plus a parseResponse helper that tries them in turn. parseResponse opens the body stream
 * once and offers it first as an InputStream, then wrapped in a UTF-8 reader. If both give null,
 * it replaces the body with a StreamBody over that same stream, then tries response.bytes and its
 * UTF-8 string. If every form returns null it throws a wrapped IllegalStateException, and use
 * closes the stream on every exit.
 */
package app.http

import app.body.StreamBody
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.net.MalformedURLException

interface ResponseDeserializer2 : ResponseDeserializer<Any> {

    fun deserialize(stream: InputStream): Any? = null
    fun deserialize(reader: Reader): Any?
    fun deserialize(content: String): Any? = null
    fun deserialize(bytes: ByteArray): Any? = null

    object ResponseDeserializers {

        @Throws(HttpException::class, MalformedURLException::class)
        fun ResponseDeserializer2.parseResponse(response: HttpResponse): Any? {
            var responseBody: Any? = null
            response.body.byteStream().use {
                responseBody = deserialize(it)
                if (responseBody == null) {
                    responseBody = deserialize(InputStreamReader(it, Charsets.UTF_8))
                }
                if (responseBody == null) {
                    replaceBody(response, it)
                    responseBody = deserialize(response.bytes)
                    if (responseBody == null) {
                        responseBody = deserialize(response.bytes.toString(Charsets.UTF_8))
                    }
                    if (responseBody == null) {
                        throw HttpException.wrap(
                            IllegalStateException("One of deserialize(ByteArray) or deserialize(InputStream) or deserialize(Reader) or deserialize(String) must be implemented")
                        )
                    }
                }
            }
            return responseBody
        }

        /**
         * The new body reuses the already opened stream and carries the old content length only
         * when contentLength() is not null.
         */
        private fun ResponseDeserializer2.replaceBody(response: HttpResponse, stream: InputStream): HttpResponse {
            response.body = StreamBody.from(
                { stream },
                response.body.contentLength()?.let { ContentLengthProvider(it) }
            )
            return response
        }

        /**
         * Returns the fixed length captured from the original body whenever it is invoked.
         */
        private class ContentLengthProvider(
            private val contentLength: Long
        ) : (() -> Long) {
            override fun invoke(): Long {
                return contentLength
            }
        }
    }
}
