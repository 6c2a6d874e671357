/*
 * Toggles a topic's collected status through SubjectViewModel and then launches reloadLists in the
 * given scope to refresh the three topic-list states.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.runtime.MutableState
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CollectToggleAction(
    private val topic: TopicForm,
    private val scope: CoroutineScope,
    private val srsTopics: MutableState<List<TopicForm>>,
    private val wrongTopics: MutableState<List<TopicForm>>,
    private val collectTopics: MutableState<List<TopicForm>>,
) : () -> Unit {
    override fun invoke() {
        SubjectViewModel.toggleCollectStatus(topic.id)
        // The toggle completes before this launch, but the lists change only once the launched
        // coroutine runs, not when invoke returns.
        scope.launch { reloadLists(srsTopics, wrongTopics, collectTopics) }
    }
}

internal fun CoroutineScope.toggleCollect(
    topic: TopicForm,
    srsTopics: MutableState<List<TopicForm>>,
    wrongTopics: MutableState<List<TopicForm>>,
    collectTopics: MutableState<List<TopicForm>>,
) = CollectToggleAction(topic, this, srsTopics, wrongTopics, collectTopics).invoke()
