/*
 * Holds four nullable Double amounts that each default to 0.0, so a no-argument instance reads as
 * all zeros.
 */
package com.zenrania.sdk.model.trees

data class Entity(
    val co2_saved: Double? = 0.0,
    val trees: Double? = 0.0,
    val units: Double? = 0.0,
    val units_left: Double? = 0.0
)
