/*
 * Location payload with nullable coordinates, typed current_location by default.
 */
package com.zenrania.sdk.model

data class Location(val type: String = "current_location",
                     val coordinates: Coordinates) {
  data class Coordinates(val latitude: Double?, val longitude: Double?)
}
