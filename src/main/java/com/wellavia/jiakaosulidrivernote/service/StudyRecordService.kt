/*
 * Counts answered and correct questions per calendar day, kept as JSON in Prefs, and derives the
 * day streak from them.
 */
package com.wellavia.jiakaosulidrivernote.service

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavia.jiakaosulidrivernote.util.Prefs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class DayRecord(val date: String, val questions: Int = 0, val correct: Int = 0)

object StudyRecordService {
    private const val KEY = "study_records"
    private val gson = Gson()

    fun dateOf(cal: Calendar): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)

    private fun load(): MutableMap<String, DayRecord> {
        val saved = Prefs.getString(KEY, "")
        if (saved.isEmpty()) return mutableMapOf()
        return gson.fromJson(saved, object : TypeToken<MutableMap<String, DayRecord>>() {}.type)
    }

    fun recordAnswer(correct: Boolean) {
        val all = load()
        val date = dateOf(Calendar.getInstance())
        val cur = all[date] ?: DayRecord(date)
        all[date] = cur.copy(questions = cur.questions + 1, correct = cur.correct + if (correct) 1 else 0)
        Prefs.putString(KEY, gson.toJson(all))
    }

    fun today(): DayRecord = load()[dateOf(Calendar.getInstance())] ?: DayRecord(dateOf(Calendar.getInstance()))

    /** The last [days] days up to today, oldest first, with empty days included. */
    fun recent(days: Int): List<DayRecord> {
        val all = load()
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -(days - 1)) }
        return (0 until days).map {
            val date = dateOf(cal); cal.add(Calendar.DAY_OF_YEAR, 1)
            all[date] ?: DayRecord(date)
        }
    }

    /** Days in a row with answers, ending today, or yesterday while today has none yet. */
    fun streak(): Int {
        val all = load()
        val cal = Calendar.getInstance()
        if ((all[dateOf(cal)]?.questions ?: 0) == 0) cal.add(Calendar.DAY_OF_YEAR, -1)
        var n = 0
        while ((all[dateOf(cal)]?.questions ?: 0) > 0) { n++; cal.add(Calendar.DAY_OF_YEAR, -1) }
        return n
    }
}
