/*
 * The app's one SharedPreferences file. init must run once with a context before any read.
 */
package com.wellavia.jiakaosulidrivernote.util

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    /**
     * Any getter or putter called before init throws, because lateinit leaves sp unset until then.
     * Calling init again just reopens the same file.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences("driver_note", Context.MODE_PRIVATE)
    }

    /**
     * The fallback turns the platform's nullable result into a non-null String.
     */
    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default
    /**
     * apply makes the value visible to reads at once and writes it to disk in the background.
     */
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getLong(key: String, default: Long): Long = sp.getLong(key, default)
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /**
     * Collects every key that starts with any of the given prefixes, removes them all in one
     * editor and applies once. An empty list removes nothing, and passing wrong_note_ clears every
     * stored note.
     */
    fun removeByPrefix(prefixes: List<String>) {
        val editor = sp.edit()
        sp.all.keys.filter { key -> prefixes.any { key.startsWith(it) } }.forEach { editor.remove(it) }
        editor.apply()
    }
}
