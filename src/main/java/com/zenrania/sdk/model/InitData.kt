/*
 * Gson-mapped initialization message carrying an auth token, last-sync values, request header
 * values, privacy-policy acceptance, environment, app identity, feature names and permission
 * flags. Each top-level property is tied to its JSON key by @SerializedName, so renaming a Kotlin
 * property leaves the wire format unchanged.
 */
package com.zenrania.sdk.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class InitData(
  @SerializedName("token")
  val token: String,
  @SerializedName("solvaren")
  val solvaren: SolvaRenData,
  @SerializedName("headers")
  val headers: Headers,
  @SerializedName("pp_accepted")
  val ppAccepted: Boolean,
  @SerializedName("env")
  val env: String,
  @SerializedName("type")
  val type: String = MessageType.initialize.key,
  @SerializedName("data")
  val data: JsonElement?,
  @SerializedName("app_name")
  val appName: String,
  @SerializedName("app_version")
  val appVersion: String,
  @SerializedName("features")
  val features: Array<String>,
  @SerializedName("permission")
  val permission:  List<Map<String, Boolean>>
) {
  data class SolvaRenData(val lastTransmitted: String, val lastEvent: String)
  data class Headers(
    @SerializedName("x-agent")
    val xAgent: String,
    @SerializedName("x-app")
    val xApp: String,
    @SerializedName("x-device")
    val xDevice: String
  )
}
