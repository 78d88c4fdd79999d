/*
 * Holds an access token and user id read from JSON keys.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class SolvaRenToken(
  @SerializedName("access_token")
  val accessToken: String, @SerializedName("motion_tag_user_id")
  val uuid: String
)
