package com.zenrania.sdk.model.notifications

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** Returns a Gson with the notification type adapters and lower-case, underscore-separated field names. */
fun gsonWithTypeAdapters(): Gson {
    // Custom adapters replace reflection for their types, so only reflectively serialized classes
    // use the naming policy.
    return GsonBuilder()
            .registerTypeAdapter(NotificationCategory::class.java, NotificationCategoryAdapter())
            .registerTypeAdapter(Notification::class.java, NotificationTypeAdapter())
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
}
