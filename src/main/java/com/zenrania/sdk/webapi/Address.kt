/*
 * A location parsed by toAddress: type, latitude/longitude and formatted text, all nullable.
 */
package com.zenrania.sdk.webapi

data class Address(
    val type: String? = null,
    val coordinates: Coordinates? = null,
    val formattedAddress: String? = null
) {
    data class Coordinates(
        val latitude: Double? = null,
        val longitude: Double? = null
    )
}
