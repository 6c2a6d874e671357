/*
 * Waits for DatabaseManager's import using the application context rather than the caller's, and
 * returns its Boolean result.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context

import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager

internal suspend fun awaitDatabaseImport(context: Context): Boolean {
    return DatabaseManager.awaitImport(context.applicationContext)
}

/** Blocking import for callers already off the main thread. */
internal fun importDatabase(context: Context): Boolean = DatabaseManager.importBank(context.applicationContext)
