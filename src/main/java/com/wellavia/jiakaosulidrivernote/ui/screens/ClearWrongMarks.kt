/*
 * Clears wrong-answer marks in one of two modes: all of them, or only those of listed topics that
 * have reached SRS level 0.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.runtime.MutableState

import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.db.TopicDao
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.util.Prefs

internal suspend fun clearWrongMarks(
    onlyMastered: Boolean,
    wrongTopicsState: MutableState<List<TopicForm>>,
) {
    val topicDao: TopicDao = TopicService.topicDao
    if (onlyMastered) {
        // Only topics in the in-memory wrong list are checked, and each match is cleared with its
        // own DAO call.
        wrongTopicsState.value.filter { DeckSrsRepository.level(it.id) == 0 }.forEach {
            topicDao.clearSingleWrongMark(it.id)
        }
    } else {
        topicDao.clearWrongMarks()
        // The full clear also deletes saved practice state and progress entries under these key
        // prefixes.
        Prefs.removeByPrefix(listOf("practice_state_", "practice_progress_"))
    }
}
