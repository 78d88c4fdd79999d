/*
 * Donation total plus optional per-year breakdown; either may be absent.
 */
package com.zenrania.sdk.model

data class CashDonationStatistics(
    val amount: Double? = null,
    val years: List<CashDonationYearStatistics>? = null
)
