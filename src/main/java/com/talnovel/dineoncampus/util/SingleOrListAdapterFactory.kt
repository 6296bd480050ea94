/*
 * A Moshi factory for List fields marked @SingleOrList, accepting either a JSON array or one bare
 * element. It acts only when that qualifier is present. Reads go through an element adapter or a
 * list adapter built from the remaining annotations, and writes mirror this.
 */
package com.talnovel.dineoncampus.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

object SingleOrListAdapterFactory : JsonAdapter.Factory {
    override fun create(
            type: Type,
            annotations: Set<Annotation>,
            moshi: Moshi
    ): JsonAdapter<*>? {
        // nextAnnotations returns null when @SingleOrList is absent, so Moshi tries the next
        // factory. Otherwise it strips the qualifier, so the delegate lookup does not come back
        // here.
        val delegateAnnotations = Types.nextAnnotations(
                annotations,
                SingleOrList::class.java
        ) ?: return null

        require(Types.getRawType(type) == List::class.java) {
            "@SingleOrList requires the type to be List. Found this type: $type"
        }

        // For List<String> this yields String, the type used to read and write a bare element.
        val elementType: Type = Types.collectionElementType(type, List::class.java)

        val delegate: JsonAdapter<List<Any?>> =
                moshi.adapter(type, delegateAnnotations)
        val elementAdapter = moshi.adapter<Any>(elementType)
        return object : JsonAdapter<List<Any?>>() {
            override fun fromJson(reader: JsonReader): List<Any?>? {
                // Any token other than an array start, such as 5, is read as one element and
                // wrapped, giving listOf(5).
                if (reader.peek() != JsonReader.Token.BEGIN_ARRAY) {
                    return listOf(
                            elementAdapter.fromJson(reader)
                    )
                }
                return delegate.fromJson(reader)
            }

            override fun toJson(writer: JsonWriter, value: List<Any?>?) {
                if (value == null) {
                    writer.nullValue()
                    return
                }
                // A one-element list is written bare, so [5] is written as 5; a null list writes
                // null.
                if (value.count() == 1) {
                    elementAdapter.toJson(writer, value[0])
                } else {
                    delegate.toJson(writer, value)
                }
            }
        }
    }
}
