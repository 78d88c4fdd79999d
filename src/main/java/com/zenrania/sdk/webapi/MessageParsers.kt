/*
 * Maps JSON objects, given as key-to-element maps, into model objects by reading snake_case keys.
 * Most fields come out null when a key is missing. The exceptions are display_format and a
 * coordinates object that lacks latitude or longitude.
 */
package com.zenrania.sdk.webapi

import com.zenrania.sdk.model.Email
import com.zenrania.sdk.model.MessageType
import com.zenrania.sdk.model.ShareBadgeMessage
import com.zenrania.sdk.model.ShareCodeMessage
import com.google.gson.JsonElement

internal fun Map<String, JsonElement>.toAddress(): Address {
    val coordinatesMap = this["coordinates"]?.asJsonObject
    // Once coordinates is present, both latitude and longitude must be there. A missing one throws
    // when asJsonPrimitive is called on null.
    val (latitude, longitude) = if (coordinatesMap != null) {
        coordinatesMap["latitude"].asJsonPrimitive.asDouble to
                coordinatesMap["longitude"].asJsonPrimitive.asDouble
    } else {
        null to null
    }
    val address = this["formatted_address"]?.asJsonPrimitive?.asString
    // type is never set here. A Coordinates object is always created, holding two nulls when the
    // JSON has no coordinates.
    return Address(
        coordinates = Address.Coordinates(latitude, longitude),
        formattedAddress = address
    )
}

internal fun Map<String, JsonElement>.toShareBadgeMessage(): ShareBadgeMessage {
    return ShareBadgeMessage(
        share_link = this["share_link"]?.asJsonPrimitive?.asString,
        share_message = this["share_message"]?.asJsonPrimitive?.asString
    )
}

internal fun Map<String, JsonElement>.toShareCodeMessage(): ShareCodeMessage {
    return ShareCodeMessage(
        type = MessageType.shareVoucherCode,
        displayFormat = this["display_format"]?.asJsonPrimitive?.asInt!!,
        voucherCode = this["voucher_code"]?.asJsonPrimitive?.asString,
        qrCode = this["qr_code"]?.asJsonPrimitive?.asString,
        email = Email(this["email"]?.asJsonObject?.getAsJsonPrimitive("body")?.asString)
    )
}

internal fun Map<String, JsonElement>.toShareInviteCodeMessage(): ShareInviteCodeMessage {
    return ShareInviteCodeMessage(
        referralLink = this["user_referral_link"]?.asJsonPrimitive?.asString,
        qrCode = this["qr_code"]?.asJsonPrimitive?.asString,
        emailData = Email(this["share_message"]?.asJsonPrimitive?.asString)
    )
}
