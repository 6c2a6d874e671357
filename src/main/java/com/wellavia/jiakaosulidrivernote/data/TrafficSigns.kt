/*
 * The traffic signs of the bundled assets/traffic_signs.json, by group, and which of them the
 * learner has opened. init must run once with a context.
 */
package com.wellavia.jiakaosulidrivernote.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavia.jiakaosulidrivernote.util.Prefs

data class TrafficSign(val id: String, val group: String, val name: String, val meaning: String)

object TrafficSigns {
    var all: List<TrafficSign> = emptyList()
        private set

    fun init(context: Context) {
        if (all.isNotEmpty()) return
        val json = context.assets.open("traffic_signs.json").bufferedReader().use { it.readText() }
        all = Gson().fromJson(json, object : TypeToken<List<TrafficSign>>() {}.type)
    }

    fun groups(): List<String> = all.map { it.group }.distinct()

    fun inGroup(group: String): List<TrafficSign> = all.filter { it.group == group }

    fun find(group: String, name: String): TrafficSign? = all.find { it.group == group && it.name == name }

    fun markSeen(sign: TrafficSign) {
        Prefs.putString("signs_seen", (seen() + sign.id).joinToString(","))
    }

    fun seen(): Set<String> = Prefs.getString("signs_seen", "").split(',').filter { it.isNotEmpty() }.toSet()
}
