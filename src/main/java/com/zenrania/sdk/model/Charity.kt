/*
 * Groups optional cash donation and tree-planting information for a charity.
 */
package com.zenrania.sdk.model

data class Charity(
    val donation: CashDonationInfo? = null,
    val treePlanting: TreePlantingInfo? = null
)
