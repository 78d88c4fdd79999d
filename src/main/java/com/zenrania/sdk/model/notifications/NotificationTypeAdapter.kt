/*
 * Deserializes one notification object key by key, collecting known keys into locals and skipping
 * unknown or null values, then builds a Notification after the closing brace. The raw data object
 * is held until the end because its typed form depends on the category, which may come later in
 * the stream. dataFrom then turns it into a reference-id wrapper, a Gson-mapped class or the raw
 * JsonObject. Failures are logged and leave the affected value null instead of aborting the read.
 */
package com.zenrania.sdk.model.notifications

import android.util.Log
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Manual type adapter that reads a notification and converts its raw `data`
 * object into a typed [NotificationData] value depending on the category.
 */
class NotificationTypeAdapter : TypeAdapter<Notification?>() {

    /**
     * Maps snake_case JSON keys to camelCase properties, used for the Community and Invitee
     * payloads.
     */
    val gson : Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    override fun write(out: JsonWriter?, value: Notification?) {
        // Writing is not supported
    }

    override fun read(reader: JsonReader): Notification? {
        reader.beginObject()

        var id = null as String?
        var title = null as String?
        var body = null as String?
        var image = null as String?
        var link = null as String?
        var rawData = null as JsonObject?
        var icon = null as String?
        var read = null as Boolean?
        var seen = null as Boolean?
        var date = null as String?
        var type = null as String?
        var category = null as NotificationCategory?

        while (reader.hasNext()) {
            // Without a NAME token the name stays null, so custom remains false and the value is
            // skipped below.
            val name = if (reader.peek() == JsonToken.NAME) {
                reader.nextName()
            } else {
                null
            }

            // Explicit JSON nulls are consumed here, leaving the matching local at null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
            } else {

                var custom = false
                var t: Throwable? = null

                name?.let {
                    try {
                        // Set before the when so matched keys count as consumed, and the else
                        // branch resets it so unknown keys get skipped.
                        custom = true
                        when (name) {
                            "id" -> id = reader.nextString()
                            "title" -> title = reader.nextString()
                            "body" -> body = reader.nextString()
                            "link" -> link = reader.nextString()
                            "image" -> image = reader.nextString()
                            "read" -> read = reader.nextBoolean()
                            "seen" -> seen = reader.nextBoolean()
                            "icon" -> icon = reader.nextString()
                            "type" -> type = reader.nextString()
                            "date" -> date = reader.nextString()
                            "category" -> category = NotificationCategory.fromSlug(reader.nextString())
                            "data" -> rawData = gsonWithTypeAdapters().fromJson(reader, JsonObject::class.java)
                            else -> custom = false
                        }
                    } catch (e: Throwable) {
                        t = e
                    }
                }

                if (!custom && t == null) {
                    try {
                        reader.skipValue()
                    } catch (e: Throwable) {
                        t = e
                    }
                }

                // Errors are logged per key and the loop moves on to the next key.
                t?.let { Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE $name", it) }
            }
        }

        reader.endObject()

        // Resolved only after the whole object is read, since "category" may appear after "data".
        val data = dataFrom(category, rawData)

        return Notification(id, title, body, image, link, data, icon, read, seen, date, type, category)
    }

    /**
     * Any throwable from the dispatch makes data null.
     */
    private fun dataFrom(category: NotificationCategory?, jsonData: JsonObject?): Any? = try {

        when (category) {
            NotificationCategory.ACTIVITY -> jsonData
            // Categories with a reference id wrap it when present and fall back to the raw object
            // otherwise, e.g. CHALLENGE with {"challenge_id": 42} gives Challenge(42), but with {}
            // gives the JsonObject itself.
            NotificationCategory.ADMIN -> parseRef("id", jsonData)?.let { NotificationData.Message(it) }
                ?: jsonData
            NotificationCategory.CHALLENGE -> parseRef("challenge_id", jsonData)?.let { NotificationData.Challenge(it) }
                ?: jsonData
            NotificationCategory.COMMUNITY -> parseCommunity(jsonData)
            NotificationCategory.DONATION -> parseRef("donation_id", jsonData)?.let { NotificationData.Donation(it) }
                ?: jsonData
            NotificationCategory.MARKETPLACE -> parseRef("lottery_id", jsonData)?.let { NotificationData.Lottery(it) }
                ?: jsonData
            NotificationCategory.RECOGNITION -> jsonData
            NotificationCategory.REFERRAL -> parseInvitedUser(jsonData)
            NotificationCategory.TREE -> parseRef("tree_planting_id", jsonData)?.let { NotificationData.TreePlanting(it) }
                ?: jsonData

            // A missing category, or a slug that fromSlug maps to null, keeps the raw object
            // untouched.
            null -> jsonData
        }

    } catch (t: Throwable) {
        Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE data", t)
        null
    }

    private fun parseCommunity(jsonObject: JsonObject?): NotificationData.Community? = try {
        jsonObject?.asJsonObject?.let { gson.fromJson(it, NotificationData.Community::class.java) }
    } catch (t: Throwable) {
        Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", t)
        null
    }

    private fun parseInvitedUser(jsonObject: JsonObject?): NotificationData.Invitee? = try {
        // Unlike the reference-id categories, a missing or malformed "invited_user" gives null
        // rather than the raw object; a non-object value throws ClassCastException, which is
        // caught.
        jsonObject
            ?.getAsJsonObject("invited_user")
            ?.asJsonObject
            ?.let { gson.fromJson(it, NotificationData.Invitee::class.java) }
    } catch (t: Throwable) {
        Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", t)
        null
    }

    private fun parseRef(idFieldName: String, jsonObject: JsonObject?): Long? = try {
        // asLong also parses numeric strings, so "42" gives 42, while "abc" or a non-primitive
        // value throws and ends as null.
        jsonObject?.getAsJsonPrimitive(idFieldName)?.asLong
    } catch (t: Throwable) {
        Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", t)
        null
    }

}
