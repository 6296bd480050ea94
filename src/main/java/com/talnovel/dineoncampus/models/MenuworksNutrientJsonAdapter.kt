/*
 * Reads and writes a MenuworksNutrient as a JSON object with the keys id, name, uom, value and
 * value_numeric, using Moshi. id, name and uom use a non-null string adapter, so a JSON null for
 * any of them fails with JsonDataException. value and value_numeric use a null-safe adapter that
 * accepts null. fromJson gathers values in one pass and then copies them onto a new
 * MenuworksNutrient, and toJson writes the five keys in the same order as the options.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class MenuworksNutrientJsonAdapter(moshi: Moshi) : JsonAdapter<MenuworksNutrient>() {
    /**
     * selectName returns the position in this list, which the when branches in fromJson match: id
     * is 0 through value_numeric at 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(*arrayOf("id", "name", "uom", "value", "value_numeric"))
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nonNull()
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): MenuworksNutrient {
        var id: String? = null
        var name: String? = null
        var uom: String? = null
        var value: String? = null
        var value_numeric: String? = null
        // These flags separate a key given as null from a key that is absent. Both value fields
        // default to null, so the result is the same either way, but a changed default would apply
        // only to absent keys.
        var valueSet = false
        var value_numericSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'name' was null at " + reader.path)
                2 -> uom = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'uom' was null at " + reader.path)
                3 -> {
                    value = nullableStringAdapter.fromJson(reader)
                    valueSet = true
                }
                4 -> {
                    value_numeric = nullableStringAdapter.fromJson(reader)
                    value_numericSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id": "7", "value": null, "extra": 1} yields id "7", name and uom "",
        // value null and value_numeric null, with extra skipped.
        val result = MenuworksNutrient()
        result.id = id ?: result.id
        result.name = name ?: result.name
        result.uom = uom ?: result.uom
        result.value = if (valueSet) value else result.value
        result.value_numeric = if (value_numericSet) value_numeric else result.value_numeric
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: MenuworksNutrient?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("uom")
        stringAdapter.toJson(writer, value.uom)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("value_numeric")
        nullableStringAdapter.toJson(writer, value.value_numeric)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MenuworksNutrient)"
    }
}
