/*
 * Bundles the optional references a notification can carry and derives a NotificationCategory from
 * them by fixed precedence, while the has* checks treat null and blank strings alike as absent.
 */
package com.zenrania.sdk.model.notifications

data class NotificationExtras(

    val attachmentUrl: String? = null,

    val challengeId: Long? = null,

    val donationId: Long? = null,

    val icon: String? = null,

    val id: Long? = null,

    val link: String? = null,

    val lotteryId: Long? = null,

    val treePlantingId: Long? = null,

    val referrals: Int? = null,

    val postId: Long? = null,

    val commentId: Long? = null,

    val rewardQuantity: Int? = null

) {

    /**
     * Category derived from whichever reference id is present
     */
    fun category(): NotificationCategory = when {
        // Checks run top to bottom and the first hit wins, so extras holding both challengeId and
        // postId give CHALLENGE; id, commentId and rewardQuantity never affect the result.
        challengeId != null           -> NotificationCategory.CHALLENGE
        treePlantingId != null        -> NotificationCategory.TREE
        donationId != null            -> NotificationCategory.DONATION
        lotteryId != null             -> NotificationCategory.MARKETPLACE
        postId != null                -> NotificationCategory.COMMUNITY
        // A null or zero referral count falls through to ADMIN.
        referrals?.let { it > 0 } == true -> NotificationCategory.REFERRAL
        else                          -> NotificationCategory.ADMIN
    }

    fun hasAttachment(): Boolean = !attachmentUrl.isNullOrBlank()

    fun hasIcon(): Boolean = !icon.isNullOrBlank()

    fun hasLink(): Boolean = !link.isNullOrBlank()

}
