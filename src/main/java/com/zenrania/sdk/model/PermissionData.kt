/*
 * Gson-mapped permission status message: a list of string-to-boolean maps, typed by
 * MessageType.permissionStatus's key by default.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class PermissionData(
    @SerializedName("permission")
    val permission: List<Map<String, Boolean>>,
    @SerializedName("type")
    val type: String = MessageType.permissionStatus.key
)
