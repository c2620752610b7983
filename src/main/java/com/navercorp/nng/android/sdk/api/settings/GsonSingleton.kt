/*
 * Supplies two shared, lenient Gson instances that both use EnumTypeAdapter.FACTORY and send every
 * Map<String, Any> target through MapDeserializerDoubleAsIntFix. That deserializer walks the JSON
 * tree recursively, turning objects into LinkedTreeMap, arrays into lists and primitives into
 * Boolean, String, Long or Double. bannerGson also registers BannerResponseCafeDeserializer for
 * BannerResponse.
 */
package com.navercorp.nng.android.sdk.api.settings

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import java.lang.reflect.Type
import kotlin.math.ceil

object GsonSingleton {
    class MapDeserializerDoubleAsIntFix : JsonDeserializer<Any> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Any? {
            // JSON null gives null, while a top-level array or primitive makes the cast to Map
            // throw ClassCastException.
            return toJavaObject(json) as Map<*, *>?
        }

        /**
         * Recurses through nested arrays and objects, so numbers at any depth get the whole-number
         * check.
         */
        fun toJavaObject(json: JsonElement): Any? {
            // JsonNull matches none of the three branches and becomes null.
            return when {
                json.isJsonArray -> {
                    json.asJsonArray.map { toJavaObject(it) }
                }

                // Entries are copied in the order JsonObject yields them, and LinkedTreeMap keeps
                // that order.
                json.isJsonObject -> json.asJsonObject.entrySet().fold(LinkedTreeMap<String, Any?>()) { map, tuple ->
                    map[tuple.key] = toJavaObject(tuple.value)
                    map
                }

                json.isJsonPrimitive -> {
                    val element = json.asJsonPrimitive
                    when {
                        element.isBoolean -> element.asBoolean
                        element.isString -> element.asString
                        element.isNumber -> {
                            // Gson parses every JSON number inside an untyped map as Double, so 3
                            // would come back as 3.0. Here 3.0 equals its ceil, so it returns Long
                            // 3. For 2.5 the ceil is 3 and for -2.5 it is -2, so both stay Double.
                            val number = element.asNumber
                            // whole numbers come back as Long instead of Double
                            if (ceil(number.toDouble()) == number.toDouble()) number.toLong() else number.toDouble()
                        }

                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Used for general parsing, so whole-number values inside Map<String, Any> results come back
     * as Long.
     */
    val gson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeAdapterFactory(EnumTypeAdapter.FACTORY)
        .registerTypeAdapter(
            object : TypeToken<Map<String, Any>>() {}.type,
            MapDeserializerDoubleAsIntFix()
        ).create()

    val bannerGson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeAdapterFactory(EnumTypeAdapter.FACTORY)
        .registerTypeAdapter(BannerResponse::class.java, BannerResponse.BannerResponseCafeDeserializer())
        .registerTypeAdapter(
            object : TypeToken<Map<String, Any>>() {}.type,
            MapDeserializerDoubleAsIntFix()
        )
        .create()
}
