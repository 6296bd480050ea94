/*
 * Reads and writes a MenuworksMenuResponse as a JSON object with the keys allergen_filter, menu
 * and periods, using Moshi. fromJson collects recognized values into locals during one pass, then
 * copies them onto a new MenuworksMenuResponse. Keys missing from the input therefore keep the
 * class defaults of false, null and null. toJson writes the three keys in that order, passing menu
 * to the MenuworksMenu adapter and periods to a list adapter.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.io.IOException

class MenuworksMenuResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MenuworksMenuResponse>() {
    /**
     * Indexes 0, 1 and 2 in fromJson follow this order; unlisted keys select -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(*arrayOf("allergen_filter", "menu", "periods"))
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaPrimitiveType).nonNull()
    private val nullableMenuworksMenuAdapter: JsonAdapter<MenuworksMenu?> =
        moshi.adapter(MenuworksMenu::class.java).nullSafe()
    /**
     * Builds the List<MenuworksDailyPeriod> type at runtime, since a Kotlin class literal cannot
     * carry the element type; nullSafe lets the whole list be null.
     */
    private val nullableListOfMenuworksDailyPeriodAdapter: JsonAdapter<List<MenuworksDailyPeriod>?> =
        moshi.adapter<List<MenuworksDailyPeriod>?>(
            Types.newParameterizedType(
                MutableList::class.java,
                MenuworksDailyPeriod::class.java
            )
        ).nullSafe()

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): MenuworksMenuResponse {
        var allergen_filter: Boolean? = null
        var menu: MenuworksMenu? = null
        // For example, {"allergen_filter": true, "menu": null} gives allergen_filter true and menu
        // set to null because menuSet is true. periodsMenuworksResponse is left at its default of
        // null.
        var menuSet = false
        var periodsMenuworksResponse: List<MenuworksDailyPeriod>? = null
        var periodsMenuworksResponseSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails with JsonDataException rather than falling back to false.
                0 -> allergen_filter = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'allergen_filter' was null at " + reader.path)
                1 -> {
                    menu = nullableMenuworksMenuAdapter.fromJson(reader)
                    menuSet = true
                }
                2 -> {
                    periodsMenuworksResponse =
                        nullableListOfMenuworksDailyPeriodAdapter.fromJson(reader)
                    periodsMenuworksResponseSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = MenuworksMenuResponse()
        result.allergen_filter = allergen_filter ?: result.allergen_filter
        result.menu = if (menuSet) menu else result.menu
        result.periodsMenuworksResponse =
            if (periodsMenuworksResponseSet) periodsMenuworksResponse else result.periodsMenuworksResponse
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: MenuworksMenuResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("allergen_filter")
        booleanAdapter.toJson(writer, value.allergen_filter)
        writer.name("menu")
        nullableMenuworksMenuAdapter.toJson(writer, value.menu)
        writer.name("periods")
        nullableListOfMenuworksDailyPeriodAdapter.toJson(writer, value.periodsMenuworksResponse)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MenuworksMenuResponse)"
    }
}
