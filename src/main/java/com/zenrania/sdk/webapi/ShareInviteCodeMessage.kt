package com.zenrania.sdk.webapi

import com.zenrania.sdk.model.Email

/**
 * The web app's invite to share: the user's referral link, its QR code and the message text.
 */
data class ShareInviteCodeMessage(
    val referralLink: String?,
    val qrCode: String?,
    val emailData: Email?
)
