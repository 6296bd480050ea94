/*
 * Converts MenuworksPeriod to and from a JSON object with the keys categories, id and name, using
 * child adapters built once from the supplied Moshi. Categories use a null-tolerant list adapter,
 * and id and name share one non-null string adapter. fromJson buffers each key in a local before
 * copying it onto a fresh MenuworksPeriod, so any key that is left out keeps that object's
 * default.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class MenuworksPeriodJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MenuworksPeriod>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("categories", "id", "name")

  private val nullableListOfMenuworksCategoryAdapter:
      JsonAdapter<List<MenuworksCategory>?> =
      moshi.adapter<List<MenuworksCategory>>(Types.newParameterizedType(List::class.java,
      MenuworksCategory::class.java)).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): MenuworksPeriod {
    var categoriesMenuworksPeriod: List<MenuworksCategory>? = null
    // Records whether categories appeared at all, so an explicit JSON null clears the default
    // while a missing key leaves it alone.
    var categoriesSet = false
    var id: String? = null
    var nameMenuworksPeriod: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          categoriesMenuworksPeriod = nullableListOfMenuworksCategoryAdapter.fromJson(reader)
          categoriesSet = true
        }
        // A JSON null for id or name is rejected rather than stored, and a repeated key simply
        // overwrites the earlier value.
        1 -> id = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'id' was null at ${reader.path}")
        2 -> nameMenuworksPeriod = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'nameMenuworksPeriod' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"id":"7","extra":1} skips extra, sets id to 7 and leaves categories and name at
    // whatever MenuworksPeriod() starts with.
    return MenuworksPeriod().apply {
      this.categoriesMenuworksPeriod = if (categoriesSet) categoriesMenuworksPeriod else
          this.categoriesMenuworksPeriod
      this.id = id ?: this.id
      this.nameMenuworksPeriod = nameMenuworksPeriod ?: this.nameMenuworksPeriod
    }
  }

  public override fun toJson(writer: JsonWriter, value: MenuworksPeriod?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categories")
    nullableListOfMenuworksCategoryAdapter.toJson(writer, value.categoriesMenuworksPeriod)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.nameMenuworksPeriod)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MenuworksPeriod").append(')') }
}
