/*
 * Gson-mapped pair of tracking source and activity type, read from "source_id" and "activity_id".
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class TrackingStatus (
    @SerializedName("source_id") val sourceId: TrackingSource,
    @SerializedName("activity_id") val activityId: TransactionType
    ) {
    /**
     * super.equals is Any's identity check, so two instances with equal fields still compare
     * unequal; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean =
        super.equals(other)

    override fun hashCode(): Int =
        super.hashCode()

    override fun toString() = """ThirdParty(
            source=$sourceId
            activity=$activityId
        )""".trimIndent()

}
