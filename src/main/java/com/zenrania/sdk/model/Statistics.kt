/*
 * Groups organisation and user figures, both OrganisationStatistics, with optional Charity data.
 */
package com.zenrania.sdk.model

data class Statistics(
    val organisation: OrganisationStatistics? = null,
    val user: OrganisationStatistics? = null,
    val charity: Charity? = null
)
