/*
 * Wraps the single preferences file named in the object comment with typed reads and writes. Each
 * getter falls back to a fixed default (null, 0 or false) when the key is absent. All writes go
 * through apply, which commits in the background. put is the only synchronized method.
 */
package com.renvivex.library.mc.data

import android.content.Context
import android.content.SharedPreferences

/**
 * All values share the one private "renvivex_message_center" preferences file.
 */
internal object PreferencesHelper {

    private fun getPreferences(context: Context): SharedPreferences? {
        return context.getSharedPreferences("renvivex_message_center", Context.MODE_PRIVATE)
    }

    @Synchronized
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> put(context: Context, key: String, value: T) {
        val preferences = getPreferences(context) ?: return
        val editor = preferences.edit()
        // Only Int, Long, String and Boolean values are written. Any other type, such as Float,
        // matches no branch, and no value is stored.
        when (value) {
            is Int -> editor.putInt(key, value).apply()
            is Long -> editor.putLong(key, value).apply()
            is String -> editor.putString(key, value).apply()
            is Boolean -> editor.putBoolean(key, value).apply()
        }
        editor.apply()
    }

    @JvmStatic
    fun getAll(context: Context): Map<String, *>? {
        val preferences = getPreferences(context) ?: return null
        // Returns every key in the file, with values of whatever types were stored.
        return preferences.all
    }

    @JvmStatic
    fun contains(context: Context, key: String): Boolean {
        val preferences = getPreferences(context) ?: return false
        return preferences.contains(key)
    }

    @JvmStatic
    fun remove(context: Context, key: String) {
        val preferences = getPreferences(context) ?: return
        val editor = preferences.edit()
        editor.remove(key)
        editor.apply()
    }

    @JvmStatic
    fun clear(context: Context) {
        val preferences = getPreferences(context) ?: return
        val editor = preferences.edit()
        editor.clear()
        editor.apply()
    }

    @JvmStatic
    fun getString(context: Context, key: String): String? {
        val preferences = getPreferences(context) ?: return null
        return preferences.getString(key, null)
    }

    @JvmStatic
    fun getInt(context: Context, key: String): Int {
        // A missing key and a stored 0 both read as 0. Use contains to tell them apart. The same
        // holds for getLong and getBoolean.
        val preferences = getPreferences(context) ?: return 0
        return preferences.getInt(key, 0)
    }

    @JvmStatic
    fun getLong(context: Context, key: String): Long {
        val preferences = getPreferences(context) ?: return 0
        return preferences.getLong(key, 0)
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean {
        val preferences = getPreferences(context) ?: return false
        return preferences.getBoolean(key, false)
    }
}
