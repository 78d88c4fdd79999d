/*
 * Holds SDK, app, OS and device details as one flat JSON object with snake_case keys such as
 * sdk_version and device_id.
 */
package de.solvaren.tracker.internal.identity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is missing; both build numbers are Long.
 */
@Serializable
internal data class UserAgent(
    @SerialName("sdk_version") val sdkVersion: String,
    @SerialName("sdk_build_number") val sdkBuildNumber: Long,
    @SerialName("app_id") val appId: String,
    @SerialName("app_name") val appName: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("app_build_number") val appBuildNumber: Long,
    @SerialName("os_version") val osVersion: String,
    @SerialName("operating_system") val operatingSystem: String,
    @SerialName("handset") val handset: String,
    @SerialName("device_id") val deviceId: String,
)
