/*
 * Builds a MenuworksMenuResponse from a Gson tree by handing the "menu" object and the "periods"
 * array to fresh Gson instances. allergen_filter is never read here, so it keeps its default of
 * false.
 */
package com.talnovel.dineoncampus.models

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class MenuworksMenuResponseDeserializer : JsonDeserializer<MenuworksMenuResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MenuworksMenuResponse {

        val jsonObject: JsonObject = json.getAsJsonObject()

        // A missing key yields null here rather than an error.
        val menuJSON: JsonObject? = jsonObject.getAsJsonObject("menu")
        val periodsJSON: JsonArray? = jsonObject.getAsJsonArray("periods")
        Log.d("RESPONSE MENU ", "OBJECT $menuJSON")

        val response = MenuworksMenuResponse()

        response.menu = Gson().fromJson(menuJSON, MenuworksMenu::class.java)

        // The TypeToken keeps the element type, so Gson builds MenuworksDailyPeriod objects
        // instead of generic maps for each array entry.
        val listType = object : TypeToken<List<MenuworksDailyPeriod?>?>() {}.type
        response.periodsMenuworksResponse = Gson().fromJson<List<MenuworksDailyPeriod>>(periodsJSON, listType)

        return response
    }
}
