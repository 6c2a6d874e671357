package com.wellavia.jiakaosulidrivernote

import android.database.sqlite.SQLiteOpenHelper
import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager
import org.junit.rules.ExternalResource

/**
 * Each test runs in a new app as a new process would: at a test's end its question-bank open
 * helper, which points into that test's data folder, is closed and dropped, so the next test
 * opens and imports its own.
 */
class FreshProcess : ExternalResource() {
    override fun after() {
        val field = { name: String -> DatabaseManager::class.java.getDeclaredField(name).apply { isAccessible = true } }
        (field("helper").get(null) as? SQLiteOpenHelper)?.close()
        field("helper").set(null, null)
        field("ready").set(null, false)
    }
}
