/*
 * Gson-mapped message sending a new token under "new_token", typed "submit_new_token" by default.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

class TokenData(
    @SerializedName("type") val type: String = "submit_new_token",
    @SerializedName("new_token") val newToken: String
)
