/*
 * Session token and user id; Gson also reads the token from new_token.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class UserToken(@SerializedName(value = "token", alternate = ["new_token"]) val token: String, @SerializedName("uuid") val uuid: String)
