package com.zenrania.sdk.model

/**
 * One year's entry. The year is kept as a string, not a number.
 */
data class CashDonationYearStatistics(
    /** Amount for in specific year*/
    val amount: Double? = null,
    val year: String? = null
)
