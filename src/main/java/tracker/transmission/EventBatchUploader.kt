/*
 * Uploads stored event records in batches: transmitPending holds a mutex, resets per-run state,
 * then repeatedly lets sendPendingEvents fetch records and transmit them. Records become JSON
 * payloads in an EventBatch, which is serialized, gzip-compressed and posted with auth and
 * user-agent headers. A 2xx response advances the session id and counter, deletes the sent records
 * and publishes a success event. A non-2xx response or an exception raises failureCount, and a
 * missing token sets it straight to the limit; each publishes or logs an error. The loop ends when
 * no records come back, five failures accumulate or a manual run has no Wi-Fi.
 */
package tracker.transmission

import org.greenrobot.eventbus.EventBus;
import milafen.inject.EventMessage
import app.config.IdentityManager
import app.config.SessionIdGenerator
import app.device.NetworkStateChecker
import app.events.EventDispatcher
import app.json.JsonConverter
import events2.TransmissionEvent2
import app.storage.EventRecord
import app.repository.EventsRepository
import app.time.TimeController
import app.tracking.EventLogger.EventTopic.TRANSMISSION
import de.solvaren.tracker.TransmissionEvent
import de.solvaren.tracker.internal.network.EventBatch
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.typeOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer
import okhttp3.RequestBody
import retrofit2.Response
import app.tracking.EventLogger

internal class EventBatchUploader(
    private val trackerApi: EventBatchApi,
    private val eventsRepository: EventsRepository,
    private val jsonConverter: JsonConverter,
    private val connectivityServiceManager: NetworkStateChecker,
    private val compressor: BatchCompressor,
    private val identifier: IdentityManager,
    private val idGenerator: SessionIdGenerator,
    private val eventBus: EventBus,
    private val timeController: TimeController,
    private val messenger: EventDispatcher,
    private val debugger: EventLogger,
) {

    /**
     * Held for a whole transmitPending run, so concurrent callers run one after another and cannot
     * reset failureCount or isManual under a running loop.
     */
    private val mutex = Mutex()
    /**
     * Failed attempts in the current run; reset at each transmitPending start and compared against
     * 5 by isRetryLimitReached.
     */
    private var failureCount = 0
    private var isManual = false

    private fun createBatch(uploadable: List<EventRecord>, currentTime: Long): EventBatch {
        // Id and serial are advanced only after a 2xx response in transmitEvents, so a batch built
        // after a failure reads them without that advance.
        val eventBatchId = idGenerator.storedId
        val batchSerial = idGenerator.counter
        val trackedUntil = currentTime
        val events = toEventPayloads(uploadable)
        return EventBatch(eventBatchId, batchSerial, trackedUntil, events)
    }

    /**
     * Returns true when the caller should stop (limit reached, manual run without Wi-Fi, or no
     * records) and false after one attempt whatever its outcome; records are fetched before the
     * skip check.
     */
    private suspend fun sendPendingEvents(currentTime: Long, batchSize: Int): Boolean {
        val uploadable = eventsRepository.getEvents(currentTime, batchSize)
        return if (shouldSkipTransmission() || uploadable.isEmpty()) {
            true
        } else {
            transmitEvents(uploadable, currentTime)
            false
        }
    }

    private suspend fun postBatch(batch: EventBatch): Response<Unit>? {
        val userAgent = identifier.serializeUserAgent()
        val bearer = identifier.getAuthorizationHeader()
        if (bearer == null) {
            // Reaching the retry limit stops further attempts in this run
            failureCount = 5
            emitMissingTokenError()
            return null
        }

        return try {
            val body = buildRequestBody(batch)
            trackerApi.postEventBatch(bearer, userAgent, body)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception, including compression or serialization failures, counts as one
            // failed attempt.
            failureCount++
            debugger.logEvent(TRANSMISSION, "Event batch transmission exception: ${e.javaClass.canonicalName}")
            null
        }
    }

    private suspend fun transmitEvents(uploadable: List<EventRecord>, currentTime: Long) {
        val batch = createBatch(uploadable, currentTime)
        // Null means postBatch already counted the failure and published or logged it.
        val response = postBatch(batch) ?: return

        // On a non-2xx code the records are kept and id and counter stay put; after five such
        // failures the next sendPendingEvents returns true and the loop ends.
        if (!response.isSuccessful) {
            failureCount++
            emitHttpError(response)
        } else {
            idGenerator.generateAndStoreId()
            idGenerator.nextCounter()
            eventsRepository.deleteEvents(uploadable)
            emitSuccess(response, uploadable)
        }
    }

    suspend fun transmitPending(
        currentTime: Long,
        manual: Boolean,
        batchSize: Int? = null,
        maxBatchSize: Int = 20000
    ) {
        mutex.withLock {
            // Throws inside the lock, and withLock still releases the mutex; it also runs when
            // batchSize is given, though maxBatchSize is then unused.
            check(maxBatchSize > 0) { "Invalid batch size: $maxBatchSize" }
            failureCount = 0
            isManual = manual
            // An explicit batchSize means a single pass with its result ignored; otherwise passes
            // repeat until sendPendingEvents returns true.
            if (batchSize != null) {
                sendPendingEvents(currentTime, batchSize)
            } else {
                while (!sendPendingEvents(currentTime, maxBatchSize)) {
                }
            }
        }
    }

    private fun describeError(error: TransmissionEvent.Error): String =
        "error_code: ${error.errorCode}, error_message: ${error.errorMessage}"

    /**
     * Returns an empty string when there is no error body or reading it throws IOException, so
     * error publishing still goes ahead.
     */
    private fun readErrorBody(response: Response<*>): String {
        val body = response.errorBody() ?: return ""
        return try {
            body.string()
        } catch (e: IOException) {
            ""
        }
    }

    private fun toEventPayloads(events: List<EventRecord>): List<JsonElement> =
        events.map { record ->
            jsonConverter.convert(record.payload)
        }

    /**
     * Uses the converter's own Json format and a serializer looked up from its serializers module
     * for EventBatch, then gzips the text.
     */
    private fun buildRequestBody(batch: EventBatch): RequestBody {
        val format = jsonConverter.format
        val serializer = format.serializersModule.serializer(typeOf<EventBatch>())
        val json = format.encodeToString(serializer, batch)
        return compressor.createRequestBody(json)
    }

    private fun notifyTransmitted(timestamp: Long, success: Boolean) {
        messenger.dispatch(TransmissionEvent2(timestamp, success))
    }

    /**
     * The event goes to the dispatcher as TransmissionEvent2, errors are also written to the
     * transmission log, then the event is posted on the EventBus.
     */
    private fun publishEvent(event: TransmissionEvent) {
        notifyTransmitted(event.timestamp, event.isSuccess)
        if (event is TransmissionEvent.Error) {
            debugger.logEvent(TRANSMISSION, describeError(event))
        }
        eventBus.post(EventMessage(event = event))
    }

    /**
     * uploadable is non-empty because only non-empty lists are transmitted; records tracked at
     * 1000, 1500 and 2000 give from 1000 and until 2000.
     */
    private fun emitSuccess(response: Response<*>, uploadable: List<EventRecord>) {
        val time = response.raw().receivedResponseAtMillis()
        val from = uploadable.first().trackedAtMs
        val until = uploadable.last().trackedAtMs
        publishEvent(TransmissionEvent.Success(time, from, until))
    }

    private fun emitHttpError(response: Response<*>) {
        val time = response.raw().receivedResponseAtMillis()
        val code = response.code()
        val message = readErrorBody(response)
        publishEvent(TransmissionEvent.Error(time, code, message))
    }

    /**
     * True only for manual runs off Wi-Fi; automatic runs ignore connectivity here.
     */
    private fun isOfflineDeferred(): Boolean = isManual && !connectivityServiceManager.isConnectedToWifi()

    private fun isRetryLimitReached(): Boolean = failureCount >= 5

    private fun shouldSkipTransmission(): Boolean {
        return isRetryLimitReached() || isOfflineDeferred()
    }

    /**
     * Without an HTTP response the time comes from the time controller, and the code is a fixed
     * 401.
     */
    private fun emitMissingTokenError() {
        val time = timeController.now()
        publishEvent(
            TransmissionEvent.Error(
                time,
                401,
                "Data transmission error: user token is null"
            )
        )
    }

    companion object
}
