/*
 * Describes a voucher code to share with its MessageType, display format, optional QR code and
 * email.
 */
package com.zenrania.sdk.model

data class ShareCodeMessage(
    val type: MessageType,
    val displayFormat:Int?,
    val voucherCode:String?,
    val qrCode:String? = null,
    val email: Email?
)
