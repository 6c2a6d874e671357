/*
 * Spaced-repetition level per topic: -1 never reviewed, 0 mastered, above 0 due for review (a
 * wrong answer sets 2). Levels live in the topic table.
 */
package com.wellavia.jiakaosulidrivernote.data

import android.content.Context
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.util.Prefs

object DeckSrsRepository {
    private val dao get() = TopicService.topicDao

    fun level(topicId: Long): Int = dao.srsLevel(topicId)

    fun setLevel(topicId: Long, level: Int) = dao.setSrsLevel(topicId, level)

    fun topicsForReview(subjectType: Int, limit: Int): List<TopicForm> =
        dao.bySubject(subjectType, "srs_level > 0").sortedByDescending { level(it.id) }.take(limit)

    /** Share of the reviewed topics of a subject that stand at level 0, in whole percent. */
    fun masteryPercent(subjectType: Int): Int {
        val reviewed = dao.bySubject(subjectType, "srs_level >= 0").size
        val mastered = dao.bySubject(subjectType, "srs_level = 0").size
        return if (reviewed == 0) 0 else mastered * 100 / reviewed
    }

    /** Drops the wrong mark of every wrong topic already mastered. */
    fun clearMasteredMistakes(context: Context) {
        dao.topics("wrong = 1 AND srs_level = 0").forEach { dao.clearSingleWrongMark(it.id) }
    }

    /** Drops every wrong mark and the saved practice states and progress. */
    fun clearAllMistakes(context: Context) {
        dao.clearWrongMarks()
        Prefs.removeByPrefix(listOf("practice_state_", "practice_progress_"))
    }
}
