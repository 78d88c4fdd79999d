package de.solvaren.tracker

/**
 * An event the tracker hands to SolvaRen.Callback.onEvent; its type names what happened.
 */
abstract class Event {
    abstract val type: EventType
}
