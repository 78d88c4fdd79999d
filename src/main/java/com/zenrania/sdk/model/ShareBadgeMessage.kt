/*
 * Carries an optional share link and share message; either may be null.
 */
package com.zenrania.sdk.model

data class ShareBadgeMessage(
    val share_link: String?,
    val share_message: String?
)
