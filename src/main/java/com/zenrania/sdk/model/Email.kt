/*
 * Gson model holding one nullable body string under key body.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class Email(
    @SerializedName("body") val body: String?
)
