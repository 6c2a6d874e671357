/*
 * Owns the SQLite database of the question bank and imports the bundled assets/topics.json into
 * it once. init must run with a context before any query.
 */
package com.wellavia.jiakaosulidrivernote.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DatabaseManager {
    private class Helper(context: Context) : SQLiteOpenHelper(context, "topics.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE topic (id INTEGER PRIMARY KEY, subject_type INTEGER, topic_type INTEGER, chapter TEXT, " +
                    "topic TEXT, options TEXT, answer TEXT, analysis TEXT, img TEXT, tags TEXT, " +
                    "is_collect INTEGER DEFAULT 0, wrong INTEGER DEFAULT 0, wrong_at INTEGER DEFAULT 0, " +
                    "answered_at INTEGER DEFAULT 0, srs_level INTEGER DEFAULT -1, ans_order TEXT DEFAULT '', " +
                    "ans_high TEXT DEFAULT '', ans_sprint TEXT DEFAULT '', ans_secrecy TEXT DEFAULT '', ans_fallibility TEXT DEFAULT '')"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    private class BankTopic(
        val id: Long, val subjectType: Int, val topicType: Int, val chapter: String, val topic: String,
        val options: List<String>?, val answer: String, val analysis: String, val img: String?, val tags: List<String>?,
    )

    private var helper: Helper? = null
    @Volatile private var ready = false

    val db: SQLiteDatabase get() = checkNotNull(helper) { "DatabaseManager.init not called" }.writableDatabase

    @Synchronized fun init(context: Context) {
        if (helper == null) helper = Helper(context.applicationContext)
    }

    fun isImportReady(): Boolean = ready

    /** Fills an empty database from the bundled bank; true when the bank is ready to query. */
    @Synchronized fun importBank(context: Context): Boolean {
        init(context)
        if (ready) return true
        val count = db.rawQuery("SELECT COUNT(*) FROM topic", null).use { it.moveToFirst(); it.getInt(0) }
        if (count == 0) {
            val json = context.assets.open("topics.json").bufferedReader().use { it.readText() }
            val bank: List<BankTopic> = Gson().fromJson(json, object : TypeToken<List<BankTopic>>() {}.type)
            db.beginTransaction()
            try {
                bank.forEach { t ->
                    db.insert("topic", null, ContentValues().apply {
                        put("id", t.id); put("subject_type", t.subjectType); put("topic_type", t.topicType)
                        put("chapter", t.chapter); put("topic", t.topic); put("options", t.options.orEmpty().joinToString("\n"))
                        put("answer", t.answer); put("analysis", t.analysis); put("img", t.img.orEmpty())
                        put("tags", t.tags.orEmpty().joinToString(","))
                    })
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        ready = true
        return true
    }

    suspend fun awaitImport(context: Context): Boolean = withContext(Dispatchers.IO) { importBank(context) }
}
