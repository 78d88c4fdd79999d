/*
 * Pairs a URL with a type tag that defaults to "qrcode_url".
 */
package com.zenrania.sdk.model

data class QrCode(
    val type: String = "qrcode_url",
    val url: String
)
