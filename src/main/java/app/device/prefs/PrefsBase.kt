/*
 * A base for private preference stores: subclasses name the file, values are read back untyped and
 * written with the putter that matches their runtime type.
 */
package app.device.prefs

import android.content.Context
import android.content.SharedPreferences
import app.session.SessionInfo

/**
 * A SharedPreferences store named by getPrefName().
 */
abstract class PrefsBase {
    /**
     * Looked up on every access, so SessionInfo must already hold a context, or this throws.
     */
    private val preferences: SharedPreferences
        get() = SessionInfo.getContext().getSharedPreferences(getPrefName(), Context.MODE_PRIVATE)

    fun getValue(key: String, defaultValue: Any?): Any? = preferences.all[key] ?: defaultValue

    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        // Any other type, such as a Double or a String, is stored as its toString, so 1.5 reads
        // back as the String "1.5".
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    abstract fun getPrefName(): String

    abstract fun getVersion(): Int
}
