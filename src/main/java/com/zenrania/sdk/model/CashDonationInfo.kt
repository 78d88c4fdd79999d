/*
 * Optional donation statistics split into organisation-wide and per-user figures.
 */
package com.zenrania.sdk.model

data class CashDonationInfo(
    val organisation: CashDonationStatistics? = null,
    val user: CashDonationStatistics? = null
)
