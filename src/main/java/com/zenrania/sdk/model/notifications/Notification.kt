/*
 * Holds one notification's nullable fields; only data lacks a default, so callers must always pass
 * it.
 */
package com.zenrania.sdk.model.notifications

data class Notification(
        val id: String? = null,
        val title: String? = null,
        val body: String? = null,
        val image: String? = null,
        val link: String? = null,
        val data: Any?,
        val icon: String? = null,
        val read: Boolean? = null,
        val seen: Boolean? = null,
        val date: String? = null,
        val type: String? = null,
        val category: NotificationCategory? = null
) {
    /**
     * True only if data is a NotificationData with hasAction true; any other or null data gives
     * false.
     */
    val hasAction: Boolean
        get() = (data as? NotificationData)?.hasAction == true
}
