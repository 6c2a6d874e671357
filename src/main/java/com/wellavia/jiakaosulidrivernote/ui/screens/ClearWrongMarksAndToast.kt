/*
 * Clears wrong-answer marks off the main thread, then reloads all three topic lists and shows a
 * short toast whose text depends on the mode.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.wellavia.jiakaosulidrivernote.data.model.TopicForm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearWrongMarksAndToast(
    context: Context,
    onlyMastered: Boolean,
    wrongTopicsState: MutableState<List<TopicForm>>,
    srsTopicsState: MutableState<List<TopicForm>>,
    collectTopicsState: MutableState<List<TopicForm>>,
) {
    // The clear reads wrongTopicsState before any reload, so the mastered filter sees the list as
    // it stood when this call began.
    withContext(Dispatchers.IO) { clearWrongMarks(onlyMastered, wrongTopicsState) }
    // This runs on the caller's dispatcher after the IO block returns, so the reloaded lists
    // already reflect the cleared marks.
    reloadLists(srsTopicsState, wrongTopicsState, collectTopicsState)
    Toast.makeText(
        context,
        if (!onlyMastered) "已清空错题标记" else "已清理已掌握错题",
        Toast.LENGTH_SHORT,
    ).show()
}
