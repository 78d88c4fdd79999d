/*
 * Holds plural and singular name text. Both are nullable and default to empty strings.
 */
package com.zenrania.sdk.model.trees

data class CoinName(
    val plural: String? = "",
    val singular: String? = ""
)
