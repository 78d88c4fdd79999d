/*
 * Gson model for a client token: type, lifetime in seconds, access token.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class ClientToken(
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("access_token") val accessToken: String
)
