package de.solvaren.tracker

/**
 * An event the tracker hands to the SolvaRen.Callback registered in initialize().
 */
abstract class Event {
    abstract val type: EventType
}

enum class EventType {
    TRANSMISSION_SUCCESS,
    TRANSMISSION_ERROR
}
