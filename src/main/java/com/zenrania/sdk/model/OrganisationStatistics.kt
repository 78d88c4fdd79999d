/*
 * Holds recoin, walking, cycling and CO2 totals as nullable doubles; each defaults to null, so an
 * absent figure is never read as zero.
 */
package com.zenrania.sdk.model

data class OrganisationStatistics(
    val recoins: Double? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val walking: Double? = null,
    val cycling: Double? = null,
    val co2Avoided: Double? = null,
    val co2PerRecoin: Double? = null,
    val co2ForNextRecoin: Double? = null
)
