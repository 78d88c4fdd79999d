/*
 * Gson adapter that turns a JSON string into a category through fromSlug, so unknown slugs read as
 * null.
 */
package com.zenrania.sdk.model.notifications

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class NotificationCategoryAdapter : TypeAdapter<NotificationCategory>() {
    override fun write(out: JsonWriter?, value: NotificationCategory?) {
        // Writing is a no-op.
    }

    override fun read(reader: JsonReader): NotificationCategory? {
        return NotificationCategory.fromSlug(reader.nextString())
    }
}
