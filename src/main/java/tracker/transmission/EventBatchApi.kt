/*
 * Retrofit declaration that posts a batch body to /api/event_batches as a suspend call, sending
 * the bearer and user agent as headers.
 */
package tracker.transmission

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface EventBatchApi {
    @POST("/api/event_batches")
    suspend fun postEventBatch(
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
        @Body batch: RequestBody,
    ): Response<Unit>
}
