/*
 * Maps category slugs to enum values; fromSlug compares them ignoring case and surrounding spaces,
 * and returns null when no slug matches.
 */
package com.zenrania.sdk.model.notifications

import java.util.Locale

enum class NotificationCategory(val slug: String) {
    ACTIVITY("activity"),
    TREE("tree"),
    DONATION("donation"),
    COMMUNITY("community"),
    MARKETPLACE("marketplace"),
    ADMIN("admin"),
    CHALLENGE("challenge"),
    RECOGNITION("recognition"),
    /**
     * This slug differs from the enum name, so lookups must go by slug.
     */
    REFERRAL("user_referral");

    companion object {
        fun fromSlug(slug: String): NotificationCategory? {
            // A fixed locale keeps lower-casing the same whatever the device locale is.
            val locale = Locale.US

            for (category in values()) {
                if (slug.lowercase(locale).trim() == category.slug.lowercase(locale).trim()) {
                    return category
                }
            }

            return null
        }
    }
}
