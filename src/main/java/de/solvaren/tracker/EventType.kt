package de.solvaren.tracker

enum class EventType {
    TRANSMISSION_SUCCESS,
    TRANSMISSION_ERROR,
}
