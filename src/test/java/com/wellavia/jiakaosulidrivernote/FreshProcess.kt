package com.wellavia.jiakaosulidrivernote

import android.database.sqlite.SQLiteOpenHelper
import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager
import org.junit.rules.ExternalResource

/**
 * Each test runs in a new app as a new process would: the question bank's open helper of the
 * previous test, which points into that test's deleted data folder, is dropped before the start,
 * and each test's helper is closed at its end.
 */
class FreshProcess : ExternalResource() {
    override fun before() {
        listOf("helper" to null, "ready" to false).forEach { (name, value) ->
            DatabaseManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    override fun after() {
        (DatabaseManager::class.java.getDeclaredField("helper").apply { isAccessible = true }.get(null) as? SQLiteOpenHelper)?.close()
    }
}
