/*
 * Converts MenuworksItem to and from JSON objects with Moshi's streaming reader and writer.
 * fromJson walks the object once, matches each key against the options table, decodes the value
 * with a per-type delegate adapter and records that the key was seen. Afterwards it builds a new
 * MenuworksItem and copies only the seen values over the class defaults. toJson writes the 27
 * properties in the same alphabetical order as the options table. The adapter keeps only its
 * delegates and that table between calls.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The delegate adapters are looked up from the given Moshi once, when the adapter is constructed,
 * and reused for every read and write.
 */
class MenuworksItemJsonAdapter(moshi: Moshi) : JsonAdapter<MenuworksItem>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the when
     * branches in fromJson: index 0 is calcium, 7 is id, 12 is name and 26 is webtrition_id.
     * Inserting a key shifts every later index and needs those branches renumbered.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("calcium", "calories", "cholesterol", "desc",
            "dietary_fiber", "fat_calories", "filters", "id", "ingredients", "iron", "mrn", "mrn_full", "name",
            "nutrients", "portion", "potassium", "protein", "rev", "saturated_fat", "sodium", "sugars", "total_carb",
            "total_fat", "trans_fat", "vitamin_a", "vitamin_c", "webtrition_id")

    /**
     * The nullSafe wrappers decode a JSON null to a Kotlin null and write a null property as a
     * JSON null instead of failing.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.java).nullSafe()
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java).nullSafe()
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()
    /**
     * Types.newParameterizedType builds the List<MenuworksFilter> type so that Moshi decodes each
     * element as a MenuworksFilter; the nutrients adapter below does the same for
     * MenuworksNutrient.
     */
    private val nullableListOfMenuworksFilterAdapter: JsonAdapter<List<MenuworksFilter>?> =
            moshi.adapter<List<MenuworksFilter>?>(Types.newParameterizedType(List::class.java, MenuworksFilter::class.java)).nullSafe()
    /**
     * nonNull makes this adapter reject a JSON null, so a null id or name stops parsing with a
     * JsonDataException.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val nullableListOfMenuworksNutrientAdapter: JsonAdapter<List<MenuworksNutrient>?> =
            moshi.adapter<List<MenuworksNutrient>?>(Types.newParameterizedType(List::class.java, MenuworksNutrient::class.java)).nullSafe()
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): MenuworksItem {
        // Each local value is paired with a Set flag. An explicit JSON null decodes to null with
        // the flag set, so it overwrites the default. An absent key leaves the flag false, so the
        // default stays.
        var calcium: Double? = null
        var calciumSet = false
        var calories: Int? = null
        var caloriesSet = false
        var cholesterol: Double? = null
        var cholesterolSet = false
        var desc: String? = null
        var descSet = false
        var dietaryFiber: Double? = null
        var dietaryFiberSet = false
        var fatCalories: Double? = null
        var fatCaloriesSet = false
        var filters: List<MenuworksFilter>? = null
        var filtersSet = false
        var id: String? = null
        var idSet = false
        var ingredients: String? = null
        var ingredientsSet = false
        var iron: Double? = null
        var ironSet = false
        var mrn: String? = null
        var mrnSet = false
        var mrnFull: String? = null
        var mrnFullSet = false
        var name: String? = null
        var nameSet = false
        var nutrients: List<MenuworksNutrient>? = null
        var nutrientsSet = false
        var portion: String? = null
        var portionSet = false
        var potassium: Double? = null
        var potassiumSet = false
        var protein: Double? = null
        var proteinSet = false
        var rev: String? = null
        var revSet = false
        var saturatedFat: Double? = null
        var saturatedFatSet = false
        var sodium: Double? = null
        var sodiumSet = false
        var sugars: Double? = null
        var sugarsSet = false
        var totalCarb: Double? = null
        var totalCarbSet = false
        var totalFat: Double? = null
        var totalFatSet = false
        var transFat: Double? = null
        var transFatSet = false
        var vitaminA: Double? = null
        var vitaminASet = false
        var vitaminC: Double? = null
        var vitaminCSet = false
        var webtritionId: Long? = null
        var webtritionIdSet = false

        // Keys may arrive in any order. A repeated key is decoded again and the last value wins.
        reader.beginObject()
        while (reader.hasNext()) {
            // For a key in options, selectName consumes the name and returns its index. For any
            // other key it returns -1 and leaves the name unread, which the -1 branch then has to
            // skip.
            when (reader.selectName(options)) {
                0 -> {
                    calcium = nullableDoubleAdapter.fromJson(reader)
                    calciumSet = true
                }
                1 -> {
                    calories = nullableIntAdapter.fromJson(reader)
                    caloriesSet = true
                }
                2 -> {
                    cholesterol = nullableDoubleAdapter.fromJson(reader)
                    cholesterolSet = true
                }
                3 -> {
                    desc = nullableStringAdapter.fromJson(reader)
                    descSet = true
                }
                4 -> {
                    dietaryFiber = nullableDoubleAdapter.fromJson(reader)
                    dietaryFiberSet = true
                }
                5 -> {
                    fatCalories = nullableDoubleAdapter.fromJson(reader)
                    fatCaloriesSet = true
                }
                6 -> {
                    filters = nullableListOfMenuworksFilterAdapter.fromJson(reader)
                    filtersSet = true
                }
                7 -> {
                    // A present id whose value is null ends parsing here. An absent id never
                    // reaches this branch, so the class default is kept.
                    id = stringAdapter.fromJson(reader)
                    idSet = true
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                    }
                }
                8 -> {
                    ingredients = nullableStringAdapter.fromJson(reader)
                    ingredientsSet = true
                }
                9 -> {
                    iron = nullableDoubleAdapter.fromJson(reader)
                    ironSet = true
                }
                10 -> {
                    mrn = nullableStringAdapter.fromJson(reader)
                    mrnSet = true
                }
                11 -> {
                    mrnFull = nullableStringAdapter.fromJson(reader)
                    mrnFullSet = true
                }
                12 -> {
                    // Same rule as id: a null name fails parsing, while a missing name keeps the
                    // default.
                    name = stringAdapter.fromJson(reader)
                    nameSet = true
                    if (name == null) {
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                    }
                }
                13 -> {
                    nutrients = nullableListOfMenuworksNutrientAdapter.fromJson(reader)
                    nutrientsSet = true
                }
                14 -> {
                    portion = nullableStringAdapter.fromJson(reader)
                    portionSet = true
                }
                15 -> {
                    potassium = nullableDoubleAdapter.fromJson(reader)
                    potassiumSet = true
                }
                16 -> {
                    protein = nullableDoubleAdapter.fromJson(reader)
                    proteinSet = true
                }
                17 -> {
                    rev = nullableStringAdapter.fromJson(reader)
                    revSet = true
                }
                18 -> {
                    saturatedFat = nullableDoubleAdapter.fromJson(reader)
                    saturatedFatSet = true
                }
                19 -> {
                    sodium = nullableDoubleAdapter.fromJson(reader)
                    sodiumSet = true
                }
                20 -> {
                    sugars = nullableDoubleAdapter.fromJson(reader)
                    sugarsSet = true
                }
                21 -> {
                    totalCarb = nullableDoubleAdapter.fromJson(reader)
                    totalCarbSet = true
                }
                22 -> {
                    totalFat = nullableDoubleAdapter.fromJson(reader)
                    totalFatSet = true
                }
                23 -> {
                    transFat = nullableDoubleAdapter.fromJson(reader)
                    transFatSet = true
                }
                24 -> {
                    vitaminA = nullableDoubleAdapter.fromJson(reader)
                    vitaminASet = true
                }
                25 -> {
                    vitaminC = nullableDoubleAdapter.fromJson(reader)
                    vitaminCSet = true
                }
                26 -> {
                    webtritionId = nullableLongAdapter.fromJson(reader)
                    webtritionIdSet = true
                }
                -1 -> {
                    // skipName and then skipValue discard the unknown key and its whole value,
                    // nested objects and arrays included, so extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The loop ends only when hasNext is false at the closing brace, which is where endObject
        // expects the reader to be.
        reader.endObject()
        // Built through the no-argument constructor, so the declared defaults apply to every key
        // the JSON did not contain.
        val result = MenuworksItem()
        result.apply {
            // For example, {"calcium": null} sets calciumSet and stores null. A payload without
            // calcium keeps this.calcium, which is also null. Only id and name have non-null
            // defaults that this pattern preserves.
            this.calcium = if (calciumSet) calcium else this.calcium
            this.calories = if (caloriesSet) calories else this.calories
            this.cholesterol = if (cholesterolSet) cholesterol else this.cholesterol
            this.desc = if (descSet) desc else this.desc
            this.dietary_fiber = if (dietaryFiberSet) dietaryFiber else this.dietary_fiber
            this.fat_calories = if (fatCaloriesSet) fatCalories else this.fat_calories
            this.filters = if (filtersSet) filters else this.filters
            // The !! cannot fail here, because a null id has already thrown inside the loop before
            // this line is reached.
            this.id = if (idSet) id!! else this.id
            this.ingredients = if (ingredientsSet) ingredients else this.ingredients
            this.iron = if (ironSet) iron else this.iron
            this.mrn = if (mrnSet) mrn else this.mrn
            this.mrn_full = if (mrnFullSet) mrnFull else this.mrn_full
            this.name = if (nameSet) name!! else this.name
            this.nutrients = if (nutrientsSet) nutrients else this.nutrients
            this.portion = if (portionSet) portion else this.portion
            this.potassium = if (potassiumSet) potassium else this.potassium
            this.protein = if (proteinSet) protein else this.protein
            this.rev = if (revSet) rev else this.rev
            this.saturated_fat = if (saturatedFatSet) saturatedFat else this.saturated_fat
            this.sodium = if (sodiumSet) sodium else this.sodium
            this.sugars = if (sugarsSet) sugars else this.sugars
            this.total_carb = if (totalCarbSet) totalCarb else this.total_carb
            this.total_fat = if (totalFatSet) totalFat else this.total_fat
            this.trans_fat = if (transFatSet) transFat else this.trans_fat
            this.vitamin_a = if (vitaminASet) vitaminA else this.vitamin_a
            this.vitamin_c = if (vitaminCSet) vitaminC else this.vitamin_c
            this.webtrition_id = if (webtritionIdSet) webtritionId else this.webtrition_id
        }

        return result
    }

    /**
     * Throws instead of writing a JSON null for a missing item; a caller that needs null output
     * has to wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: MenuworksItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys follow the options order. A null property goes through its nullSafe delegate as
        // nullValue; with the JsonWriter's default serializeNulls of false, Moshi then drops that
        // key, so the output can hold fewer than 27 keys.
        writer.beginObject()
        writer.name("calcium")
        this.nullableDoubleAdapter.toJson(writer, value.calcium)
        writer.name("calories")
        this.nullableIntAdapter.toJson(writer, value.calories)
        writer.name("cholesterol")
        this.nullableDoubleAdapter.toJson(writer, value.cholesterol)
        writer.name("desc")
        this.nullableStringAdapter.toJson(writer, value.desc)
        writer.name("dietary_fiber")
        this.nullableDoubleAdapter.toJson(writer, value.dietary_fiber)
        writer.name("fat_calories")
        this.nullableDoubleAdapter.toJson(writer, value.fat_calories)
        writer.name("filters")
        this.nullableListOfMenuworksFilterAdapter.toJson(writer, value.filters)
        writer.name("id")
        // id and name are non-null Strings in MenuworksItem, so the non-null adapter never
        // receives null on this path.
        this.stringAdapter.toJson(writer, value.id)
        writer.name("ingredients")
        this.nullableStringAdapter.toJson(writer, value.ingredients)
        writer.name("iron")
        this.nullableDoubleAdapter.toJson(writer, value.iron)
        writer.name("mrn")
        this.nullableStringAdapter.toJson(writer, value.mrn)
        writer.name("mrn_full")
        this.nullableStringAdapter.toJson(writer, value.mrn_full)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("nutrients")
        this.nullableListOfMenuworksNutrientAdapter.toJson(writer, value.nutrients)
        writer.name("portion")
        this.nullableStringAdapter.toJson(writer, value.portion)
        writer.name("potassium")
        this.nullableDoubleAdapter.toJson(writer, value.potassium)
        writer.name("protein")
        this.nullableDoubleAdapter.toJson(writer, value.protein)
        writer.name("rev")
        this.nullableStringAdapter.toJson(writer, value.rev)
        writer.name("saturated_fat")
        this.nullableDoubleAdapter.toJson(writer, value.saturated_fat)
        writer.name("sodium")
        this.nullableDoubleAdapter.toJson(writer, value.sodium)
        writer.name("sugars")
        this.nullableDoubleAdapter.toJson(writer, value.sugars)
        writer.name("total_carb")
        this.nullableDoubleAdapter.toJson(writer, value.total_carb)
        writer.name("total_fat")
        this.nullableDoubleAdapter.toJson(writer, value.total_fat)
        writer.name("trans_fat")
        this.nullableDoubleAdapter.toJson(writer, value.trans_fat)
        writer.name("vitamin_a")
        this.nullableDoubleAdapter.toJson(writer, value.vitamin_a)
        writer.name("vitamin_c")
        this.nullableDoubleAdapter.toJson(writer, value.vitamin_c)
        writer.name("webtrition_id")
        this.nullableLongAdapter.toJson(writer, value.webtrition_id)
        writer.endObject()
    }

    /**
     * Gives a fixed label that identifies this adapter in logs and debugger output.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(MenuworksItem)"
    }
}
