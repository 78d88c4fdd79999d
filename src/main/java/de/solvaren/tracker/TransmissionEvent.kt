package de.solvaren.tracker

/**
 * The protected constructor keeps Success and Error the only subtypes, so branching on isSuccess or
 * subtype covers every case.
 */
sealed class TransmissionEvent protected constructor() : Event() {
    abstract val timestamp: Long
    abstract val isSuccess: Boolean

    data class Success(
        override val timestamp: Long,
        val trackedFrom: Long,
        val trackedTo: Long,
    ) : TransmissionEvent() {

        override val type = EventType.TRANSMISSION_SUCCESS
        override val isSuccess = true
    }

    data class Error(
        override val timestamp: Long,
        val errorCode: Int,
        val errorMessage: String,
    ) : TransmissionEvent() {
        override val type = EventType.TRANSMISSION_ERROR
        override val isSuccess = false
    }
}
