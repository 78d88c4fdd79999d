/*
 * Gson adapter that builds a TrackingSource by reading the next JSON value as an integer and
 * passing it to TrackingSource.fromCode.
 */
package com.zenrania.sdk.model.typeadapters

import com.zenrania.sdk.model.TrackingSource
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TrackingSourceAdapter : TypeAdapter<TrackingSource>() {
    override fun write(out: JsonWriter?, value: TrackingSource?) {
    }

    override fun read(reader: JsonReader): TrackingSource {
        return TrackingSource.fromCode(reader.nextInt())
    }

}
