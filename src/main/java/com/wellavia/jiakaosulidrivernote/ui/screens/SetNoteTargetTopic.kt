/*
 * When invoked, writes the captured topic's id into the shared nullable id state, replacing any
 * previous value.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.runtime.MutableState
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm

private class SetNoteTargetTopic(
    private val topic: TopicForm,
    private val noteTargetTopicId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        noteTargetTopicId.value = topic.id
    }
}
