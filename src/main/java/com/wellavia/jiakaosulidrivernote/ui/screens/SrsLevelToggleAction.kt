/*
 * Flips a topic's level in DeckSrsRepository and then launches reloadLists in the given scope to
 * refresh the three topic-list states.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.runtime.MutableState
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SrsLevelToggleAction(
    private val topic: TopicForm,
    private val scope: CoroutineScope,
    private val srsTopics: MutableState<List<TopicForm>>,
    private val wrongTopics: MutableState<List<TopicForm>>,
    private val collectTopics: MutableState<List<TopicForm>>,
) : () -> Unit {
    override fun invoke() {
        // Toggles between level 0 and level 2
        val current = DeckSrsRepository.level(topic.id)
        // Only level 0 becomes 2; every other level, such as 1 or 2, resets to 0.
        DeckSrsRepository.setLevel(topic.id, if (current == 0) 2 else 0)
        // The level is written synchronously before the reload is launched, so the launched
        // coroutine starts after the change.
        scope.launch { reloadLists(srsTopics, wrongTopics, collectTopics) }
    }
}

internal fun CoroutineScope.markSrs(
    topic: TopicForm,
    srsTopics: MutableState<List<TopicForm>>,
    wrongTopics: MutableState<List<TopicForm>>,
    collectTopics: MutableState<List<TopicForm>>,
) = SrsLevelToggleAction(topic, this, srsTopics, wrongTopics, collectTopics).invoke()
