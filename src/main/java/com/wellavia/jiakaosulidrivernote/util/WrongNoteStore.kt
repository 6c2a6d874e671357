/*
 * The learner's own note on a wrong question, kept per topic id.
 */
package com.wellavia.jiakaosulidrivernote.util

object WrongNoteStore {
    fun get(topicId: Long): String? = Prefs.getString("wrong_note_$topicId", "").ifEmpty { null }

    fun put(topicId: Long, note: String) = Prefs.putString("wrong_note_$topicId", note.trim())
}
