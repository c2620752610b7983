/*
 * A Gson adapter for enums built by reflection: the constructor maps every serialized name and
 * alternate to its constant and each constant to its primary name, and FACTORY hands out one for
 * any enum type Gson asks about.
 */
package com.navercorp.nng.android.sdk.api.settings

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import sdk.gson.DefaultValue

/**
 * Reads and writes enum constants by their @SerializedName (or name); an unknown value reads as
 * the constant marked @DefaultValue, or null when none is marked.
 */
class EnumTypeAdapter(enumClass: Class<*>) : TypeAdapter<Any?>() {
    private val constants = HashMap<String, Any>()
    private val names = HashMap<Any, String>()
    private var defaultConstant: Any? = null

    init {
        for (constant in enumClass.enumConstants) {
            val field = enumClass.getField((constant as Enum<*>).name)
            val serializedName = field.getAnnotation(SerializedName::class.java)
            val name = serializedName?.value ?: constant.name
            // Later constants overwrite earlier entries that share a string, since the map keeps
            // one constant per key.
            serializedName?.alternate?.forEach { constants[it] = constant }
            constants[name] = constant
            names[constant] = name
            // If several constants carry @DefaultValue, the last one in declaration order wins.
            if (field.isAnnotationPresent(DefaultValue::class.java)) defaultConstant = constant
        }
    }

    override fun write(out: JsonWriter, value: Any?) {
        // A null value, or a constant missing from names, is written as JSON null.
        out.value(value?.let { names[it] })
    }

    override fun read(reader: JsonReader): Any? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // nextString also accepts a number token, so 3 is looked up as "3".
        return constants[reader.nextString()] ?: defaultConstant
    }

    companion object {
        @JvmField
        val FACTORY: TypeAdapterFactory = object : TypeAdapterFactory {
            @Suppress("UNCHECKED_CAST")
            override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                var rawType: Class<*> = type.rawType
                // Declines non-enum types and the bare Enum class, which leaves them to Gson's
                // other adapters.
                if (!Enum::class.java.isAssignableFrom(rawType) || rawType == Enum::class.java) return null
                // a constant with a body is a subclass of its enum
                if (!rawType.isEnum) rawType = rawType.superclass
                return EnumTypeAdapter(rawType) as TypeAdapter<T>
            }
        }
    }
}
