/*
 * Every call goes through sp(), so init must run before any read or write. put picks the editor
 * method from the value's runtime type and get picks the getter from the default's type, so a key
 * has to be read with a default of the type it was stored as. set, save and the alias functions
 * all forward to put, get or contains.
 */
package com.selreno.hyt.wedate.tools

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings in one SharedPreferences file, set up by APP.onCreate. A value is stored by
 * its type and read by the type of the default; a Double is kept as its text.
 */
object AppPrefs {

    private const val FILE_NAME = "wedate_prefs"
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // The application context is kept, so this process-wide object holds on to no Activity.
        prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Failing here makes a missed init show up at the first use.
     */
    private fun sp(): SharedPreferences = prefs ?: throw IllegalStateException("AppPrefs.init was not called")

    fun put(key: String, value: Any?) {
        val editor = sp().edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Double -> editor.putString(key, value.toString())
            // A null value deletes the key, so a later get returns the caller's default.
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply()
    }

    operator fun get(key: String, defaultValue: Any?): Any? {
        val sp = sp()
        // A Double default reads the stored text back, e.g. "1.5" gives 1.5, while a missing key
        // or text that doesn't parse gives the default. A default of any other type returns
        // whatever is stored under the key, or the default when nothing is.
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Double -> sp.getString(key, null)?.toDoubleOrNull() ?: defaultValue
            else -> sp.all[key] ?: defaultValue
        }
    }

    fun contains(key: String): Boolean = sp().contains(key)

    fun remove(key: String) {
        sp().edit().remove(key).apply()
    }

    operator fun set(key: String, value: Any?) = put(key, value)

    fun save(key: String, value: Any?) = put(key, value)

    // The other names callers use for get, put and contains.
    fun getValue(key: String, defaultValue: Any?): Any? = get(key, defaultValue)
    fun getString(key: String, defaultValue: Any?): Any? = get(key, defaultValue)
    fun getLong(key: String, defaultValue: Any?): Any? = get(key, defaultValue)
    fun putLong(key: String, value: Any?) = put(key, value)
    fun containsKey(key: String): Boolean = contains(key)
    /**
     * This is true whenever the key is stored, even when the stored value is false.
     */
    fun getFlag(key: String): Boolean = contains(key)
}
