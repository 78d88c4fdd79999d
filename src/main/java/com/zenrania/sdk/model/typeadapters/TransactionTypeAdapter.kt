package com.zenrania.sdk.model.typeadapters

import com.zenrania.sdk.model.TransactionType
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TransactionTypeAdapter: TypeAdapter<TransactionType>() {
    override fun write(out: JsonWriter?, value: TransactionType?) {
    }

    /**
     * Reads the type as a JSON number and maps it through fromCode; an unknown code is null.
     */
    override fun read(reader: JsonReader): TransactionType? {
        // nextInt throws on a null or non-numeric token instead of returning a default.
        return TransactionType.fromCode(reader.nextInt())
    }

}
