/*
 * Camera image payload with a fixed type tag; other fields nullable.
 */
package com.zenrania.sdk.model

data class CameraImage(
    val type: String = "camera_image",
    val image: String?,
    val missing_camera_permission: Boolean?
)
