/*
 * The body of the wrong-answer review tab: the three list tabs, the practice and clear buttons,
 * and the cards of the chosen list. WrongReviewTabActions holds the practice button's action.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.ui.navigation.openQuestion
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

/**
 * Draws from the state holders the caller passes in and writes back to them. tab picks the
 * segment, showClearDialog is only set to true here, and refreshCount forces the cards to rebuild.
 * The cards come from srcList, not from the three lists whose sizes label the tabs.
 */
@Composable
internal fun WrongReviewTabContent(
    srcList: List<TopicForm>,
    tab: MutableIntState,
    scope: CoroutineScope,
    navController: NavController,
    srsTopics: MutableState<List<TopicForm>>,
    wrongTopics: MutableState<List<TopicForm>>,
    collectTopics: MutableState<List<TopicForm>>,
    context: Context,
    showClearDialog: MutableState<Boolean>,
    masteredCount: Int,
    refreshCount: MutableIntState,
    noteTopicId: MutableState<Long?>,
) {
    Column(Modifier.fillMaxSize()) {
        PageHeader("错题本", "到期回炉 · 本地错题 · 星标收藏")
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tab index i follows this order: 0 is the SRS queue, 1 the wrong topics and 2 the
            // starred ones. WrongReviewTabActions.onAction maps the same indices, so the two
            // orders must change together.
            listOf("待回炉 ${srsTopics.value.size}", "错题 ${wrongTopics.value.size}", "星标 ${collectTopics.value.size}")
                .forEachIndexed { i, label ->
                    Text(
                        label,
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                            .background(if (tab.intValue == i) primary else cardBackground)
                            .clickable { tab.intValue = i }.padding(vertical = 8.dp),
                        color = if (tab.intValue == i) onPrimary else textSecondary,
                        fontSize = 13.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Button(
                onClick = WrongReviewTabScreenActionLambda(context, navController, tab, srsTopics, wrongTopics, collectTopics),
                colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary),
                content = { SegmentButtonLabel(tab)(this) }
            )
            // This weighted empty box takes the spare width, which pushes the clear button to the
            // row's end.
            Box(Modifier.weight(1f))
            // This only raises the flag. No dialog is drawn in this composable.
            TextButton(onClick = { showClearDialog.value = true }, content = { ClearButtonLabel(masteredCount)(this) })
        }
        // Keyed on the refresh counter, so a saved note shows on its card at once.
        key(refreshCount.intValue) {
            // The empty message replaces the list whenever srcList has no topics, whichever tab is
            // chosen.
            if (srcList.isEmpty()) {
                Text("暂无题目", Modifier.fillMaxWidth().padding(32.dp), color = textPrimary, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
            } else {
                val itemContent = WrongReviewItemContent(srcList, scope, noteTopicId, srsTopics, wrongTopics, collectTopics)
                LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items are keyed by topic id, so a card keeps its state with its topic when the
                // list shifts. LazyColumn requires unique keys, so srcList must not hold the same
                // id twice.
                items(
                    srcList.size,
                    key = ItemKeyAt({ it.id }, srcList),
                    contentType = ItemContentTypeAt(DefaultContentType, srcList),
                ) { itemContent(this, it) }
            }
            }
        }
    }
}

/**
 * Holds the practice button's action.
 */
internal object WrongReviewTabActions {
    /** Opens the practice of the chosen list: SRS review, all wrong topics, or the starred ones. */
    fun onAction(
        context: Context,
        controller: NavController,
        segment: MutableIntState,
        srsTopics: MutableState<List<TopicForm>>,
        wrongTopics: MutableState<List<TopicForm>>,
        collectTopics: MutableState<List<TopicForm>>,
    ) {
        // Any segment other than 0 or 1 falls to the starred list.
        val list = when (segment.intValue) { 0 -> srsTopics.value; 1 -> wrongTopics.value; else -> collectTopics.value }
        // Returning after the toast means first() below never runs on an empty list.
        if (list.isEmpty()) { Toast.makeText(context, "当前列表暂无题目", Toast.LENGTH_SHORT).show(); return }
        // The first topic's subjectType decides the subject. If that topic is from subject 4, for
        // example, the whole practice opens as subject 4, even when the list mixes subjects.
        controller.openQuestion(when (segment.intValue) { 0 -> "srs_review"; 1 -> "wrong"; else -> "collect" }, list.first().subjectType)
    }
}
