/*
 * Gathers two counts for the current sprint contract, each in its own runCatching so that a
 * failing source only zeroes its own count.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.runtime.MutableState
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContract
import com.wellavia.jiakaosulidrivernote.service.TopicService

// Returns (topics due for review, total wrong questions); either falls back to 0 on failure.
suspend fun sprintCounts(contract: MutableState<SprintContract>): Pair<Int, Int> {
    // runCatching also traps CancellationException, so a cancellation here yields 0 rather than
    // stopping the coroutine.
    val reviewCount = runCatching {
        DeckSrsRepository.topicsForReview(contract.value.subjectType, 50).size
    }.getOrDefault(0)
    val wrongCount = runCatching {
        TopicService.topicDao.getWrongQuestionStats().totalWrongQuestions
    }.getOrDefault(0)
    return Pair(reviewCount, wrongCount)
}
