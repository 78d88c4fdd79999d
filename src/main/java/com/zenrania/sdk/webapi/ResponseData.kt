/*
 * Generic wrapper for an API payload and status code. Only status 0 counts as success, and a null
 * status does not.
 */
package com.zenrania.sdk.webapi

import com.google.gson.annotations.SerializedName

data class ResponseData<DataType : Any>(
    @SerializedName("data")
    val data: DataType,
    @SerializedName("status")
    val status: Int? = null
) {
    fun isSuccessful(): Boolean = status == 0
}
