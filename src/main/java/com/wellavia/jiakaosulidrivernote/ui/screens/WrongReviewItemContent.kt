/*
 * Renders one row of a lazy list of wrong-answer topics. It picks the topic by index, reads its
 * saved note and its SRS level, and builds three click callbacks for WrongReviewItemCard. The
 * first callback records the topic id as the note target. The other two pass the topic and all
 * three shared list states to markSrs or toggleCollect on the held coroutine scope.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.util.WrongNoteStore

import kotlinx.coroutines.CoroutineScope

class WrongReviewItemContent(
    private val items: List<TopicForm>,
    private val coroutineScope: CoroutineScope,
    private val noteTargetTopicIdState: MutableState<Long?>,
    private val srsTopicsState: MutableState<List<TopicForm>>,
    private val wrongTopicsState: MutableState<List<TopicForm>>,
    private val collectTopicsState: MutableState<List<TopicForm>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the caller's item count must match this list.
        val item = items[index]
        // Note and level are not wrapped in remember, so they are read again on every
        // recomposition of this row.
        val note: String? = WrongNoteStore.get(item.id)
        val level: Int = DeckSrsRepository.level(item.id)
        // Keyed on item, so the same lambda is reused across recompositions until the row shows a
        // different topic.
        val onNoteTarget = remember(item) { { noteTargetTopicIdState.value = item.id } }
        // Keyed on both item and scope, so a new lambda is made when either of them changes.
        val onSrs = remember(item, coroutineScope) {
            {
                coroutineScope.markSrs(
                    item,
                    srsTopicsState,
                    wrongTopicsState,
                    collectTopicsState,
                )
            }
        }
        val onCollect = remember(item, coroutineScope) {
            {
                coroutineScope.toggleCollect(
                    item,
                    srsTopicsState,
                    wrongTopicsState,
                    collectTopicsState,
                )
            }
        }
        WrongReviewItemCard(
            form = item,
            note = note.orEmpty(),
            status = level,
            onNoteClick = onNoteTarget,
            onMasterClick = onSrs,
            onStarClick = onCollect,
        )
    }

}
