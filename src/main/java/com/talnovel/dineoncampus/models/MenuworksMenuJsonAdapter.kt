/*
 * Reads and writes a MenuworksMenu as a JSON object with the keys date, id and periods, using
 * Moshi. fromJson walks the object once and keeps each recognized value in a local. It then copies
 * the locals onto a fresh MenuworksMenu, so absent keys keep the constructor's defaults. toJson
 * writes the three keys back in a fixed order. Strings go through a non-null adapter and the
 * period through a null-safe one.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class MenuworksMenuJsonAdapter(moshi: Moshi) : JsonAdapter<MenuworksMenu>() {
    /**
     * The order here fixes the indexes that selectName returns in fromJson: date is 0, id 1,
     * periods 2, and any other key gives -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(*arrayOf("date", "id", "periods"))
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nonNull()
    private val nullableMenuworksPeriodAdapter: JsonAdapter<MenuworksPeriod?> =
        moshi.adapter(MenuworksPeriod::class.java).nullSafe()

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): MenuworksMenu {
        var date: String? = null
        var id: String? = null
        var periodsMenuworksMenu: MenuworksPeriod? = null
        // Tells an explicit "periods": null apart from a missing key: the first sets the field to
        // null, the second leaves the constructor default in place.
        var periodsMenuworksMenuSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> date = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'date' was null at " + reader.path)
                1 -> id = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                2 -> {
                    periodsMenuworksMenu = nullableMenuworksPeriodAdapter.fromJson(reader)
                    periodsMenuworksMenuSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader in step for the next
                    // hasNext check, whatever shape the unknown value has.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = MenuworksMenu()
        result.date = date ?: result.date
        result.id = id ?: result.id
        result.periodsMenuworksMenu =
            if (periodsMenuworksMenuSet) periodsMenuworksMenu else result.periodsMenuworksMenu
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: MenuworksMenu?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value.date)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("periods")
        nullableMenuworksPeriodAdapter.toJson(writer, value.periodsMenuworksMenu)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MenuworksMenu)"
    }
}
