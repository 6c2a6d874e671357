/*
 * Builds a review screen for wrong answers that switches between three lists: SRS items due for
 * review, recorded wrong answers and starred items. The screen composable owns every piece of
 * state as a remembered holder and passes the holders themselves to WrongReviewTabContent, so that
 * content can read and write the tab, the lists, the dialog flag, the refresh counter and the note
 * target. reloadLists reads all three lists from the repositories on the IO dispatcher and hands
 * them back through setter lambdas. It runs once on first composition and again after each clear.
 * WrongReviewItemCard draws one item, turning integer codes into labels and colours, and reports
 * note, master and star taps through callbacks.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.ui.components.AppDecorBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.accentSoft
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBorder
import com.wellavia.jiakaosulidrivernote.ui.theme.elevatedSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.error
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.success
import com.wellavia.jiakaosulidrivernote.ui.theme.successSoft
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.ui.theme.warning
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 错题本：模式（SRS 到期 / 本地错题 / 收藏）+ 重置/清空错题记录。
 */
@Composable
fun WrongReviewTabScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only the tab index uses rememberSaveable. The lists use plain remember, so they are lost
    // when the activity is recreated, but LaunchedEffect(Unit) runs again in the new composition
    // and fills them again.
    val tabState = rememberSaveable { mutableIntStateOf(0) }
    var tab by tabState
    // Each pair keeps the State holder, which is passed down so the content can write it, and a
    // delegated var that this function uses. Both point at the same value.
    val srsTopicsState = remember { mutableStateOf(listOf<TopicForm>()) }
    var srsTopics by srsTopicsState
    val wrongTopicsState = remember { mutableStateOf(listOf<TopicForm>()) }
    var wrongTopics by wrongTopicsState
    val collectTopicsState = remember { mutableStateOf(listOf<TopicForm>()) }
    var collectTopics by collectTopicsState
    val noteTopicIdState = remember { mutableStateOf<Long?>(null) }
    var noteTopicId by noteTopicIdState
    val showClearDialogState = remember { mutableStateOf(false) }
    var showClearDialog by showClearDialogState
    // The counter is handed to WrongReviewTabContent, and here it is only incremented, when the
    // note sheet closes.
    val refreshCountState = remember { mutableIntStateOf(0) }
    var refreshCount by refreshCountState

    // The Unit key runs this load once per entry into composition, so switching tabs reuses the
    // lists already loaded and does not fetch again.
    LaunchedEffect(Unit) { reloadLists(srsTopics = { srsTopics = it }, wrongTopics = { wrongTopics = it }, collectTopics = { collectTopics = it }) }

    // Tab 0 shows due SRS items and tab 1 shows wrong answers. Any other value, including 2, falls
    // through to the starred list.
    val srcList = when (tab) {
        0 -> srsTopics
        1 -> wrongTopics
        else -> collectTopics
    }
    // One level lookup per wrong topic, redone whenever either list is reloaded: marking a card
    // moves it out of or into the due list even when the wrong list reads the same. For example,
    // five wrong topics with two at level 0 give 2, which turns the clear dialog into a clear of
    // mastered items only.
    val masteredCount = remember(wrongTopics, srsTopics) { wrongTopics.count { DeckSrsRepository.level(it.id) == 0 } }

    AppDecorBackground(auroraAlpha = 0.25f, glowY = 0.88f) {
        WrongReviewTabContent(
            srcList = srcList,
            tab = tabState,
            scope = scope,
            navController = navController,
            srsTopics = srsTopicsState,
            wrongTopics = wrongTopicsState,
            collectTopics = collectTopicsState,
            context = context,
            showClearDialog = showClearDialogState,
            masteredCount = masteredCount,
            refreshCount = refreshCountState,
            noteTopicId = noteTopicIdState
        )
    }

    // The note sheet stays open while a topic id is set. Dismissing it clears the id and bumps
    // refreshCount so the content can notice the edit.
    noteTopicId?.let { tid ->
        WrongNoteSheet(topicId = tid, onDismiss = { noteTopicId = null; refreshCount++ })
    }

    if (showClearDialog) {
        // The mode is fixed when the dialog composes. If masteredCount is 0, the same button
        // clears every mistake.
        val clearMasteredOnly = masteredCount > 0
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            title = { Text(if (clearMasteredOnly) "清空已掌握错题" else "清空全部错题记录") },
            text = {
                Text(
                    if (clearMasteredOnly) {
                        "将清除 $masteredCount 道已标记“会了”的错题记录，未掌握题目仍会保留供回炉。"
                    } else {
                        "确认清空当前全部错题答错记录并重置练习进度吗？收藏星标题目不受影响。"
                    }
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showClearDialog = false
                        scope.launch {
                            // The dialog flag is reset before this coroutine starts, so the dialog
                            // closes at once while the clear runs in the background.
                            if (clearMasteredOnly) {
                                withContext(Dispatchers.IO) { DeckSrsRepository.clearMasteredMistakes(context) }
                            } else {
                                withContext(Dispatchers.IO) { DeckSrsRepository.clearAllMistakes(context) }
                            }
                            // Reloading all three lists after the clear also recomputes
                            // masteredCount, so the next dialog shows the new count.
                            reloadLists(srsTopics = { srsTopics = it }, wrongTopics = { wrongTopics = it }, collectTopics = { collectTopics = it })
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
                ) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showClearDialog = false }) { Text("取消") } },
            containerColor = background,
            titleContentColor = textPrimary,
            textContentColor = textSecondary
        )
    }
}

/**
 * The results come back through setter lambdas instead of a return value, which lets the caller
 * write straight into its Compose state.
 */
private suspend fun reloadLists(
    srsTopics: (List<TopicForm>) -> Unit,
    wrongTopics: (List<TopicForm>) -> Unit,
    collectTopics: (List<TopicForm>) -> Unit
) {
    // All three reads share one IO block, so the lists are published together and the screen never
    // mixes a new list with old ones.
    val (srs, wrong, collect) = withContext(Dispatchers.IO) {
        // The first arguments, 1 and 4, are the same subjectType codes that the card shows as 科一
        // and 科四.
        val due1 = DeckSrsRepository.topicsForReview(1, 50)
        val due4 = DeckSrsRepository.topicsForReview(4, 50)
        val mergedSrs =
            (due1 + due4).distinctBy { it.id }
        Triple(mergedSrs, SubjectViewModel.getAllWrongPracticeTopics(), SubjectViewModel.getAllCollectedTopics())
    }
    // These setters run after withContext returns, so the state writes happen on the caller's
    // dispatcher, not on IO.
    srsTopics(srs)
    wrongTopics(wrong)
    collectTopics(collect)
}

/**
 * The card holds no state. The caller supplies the note text, the status code and all three
 * callbacks.
 */
@Composable
internal fun WrongReviewItemCard(
    form: TopicForm,
    note: String,
    status: Int,
    onNoteClick: () -> Unit,
    onMasterClick: () -> Unit,
    onStarClick: () -> Unit
) {
    // Only subjectType 4 is shown as 科四. Any other value is shown as 科一.
    val subjectLabel = if (form.subjectType == 4) "科四" else "科一"
    // Code 1 shows as true/false (判断) and code 3 as multiple choice (多选). Every other value,
    // including unknown ones, is shown as single choice (单选).
    val typeLabel = when (form.topicType) {
        1 -> "判断"
        3 -> "多选"
        else -> "单选"
    }
    // Status 0 shows as mastered (已掌握) and 1 as unsure (模糊). Any other value is shown as needing
    // more practice (待巩固).
    val statusLabel = when (status) {
        0 -> "已掌握"
        1 -> "模糊"
        else -> "待巩固"
    }
    // The colours follow the same branches as the labels above, so a label and its colour always
    // match.
    val statusColor = when (status) {
        0 -> success
        1 -> warning
        else -> error
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(cardBackground)
            .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
            .padding(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(accentSoft)
                    .padding(horizontal = 7.dp, vertical = 2.dp)
            ) {
                Text("$subjectLabel · $typeLabel", color = primaryLight, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(6.dp))
            // The badge background reuses the status colour at 18% alpha, so it always matches the
            // text drawn on it.
            Box(
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(statusColor.copy(alpha = 0.18f))
                    .padding(horizontal = 7.dp, vertical = 2.dp)
            ) {
                Text(statusLabel, color = statusColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            // The weighted spacer takes up the leftover width and pushes the star toggle to the
            // right edge.
            Spacer(Modifier.weight(1f))
            // Only isCollect == 1 counts as starred. Any other value shows the 加星标 prompt.
            Text(
                if (form.isCollect == 1) "★ 已星标" else "☆ 加星标",
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onStarClick)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = if (form.isCollect == 1) primaryLight else textSecondary,
                fontSize = 12.sp
            )
        }

        Spacer(Modifier.height(8.dp))
        // The question text is cut to three lines so cards keep a bounded height in the list.
        Text(
            form.decodedTopic(),
            color = textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 20.sp,
            maxLines = 3
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "答案：${form.decodedStandardAnswer()}",
            color = success,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
        // The note row appears only for a non-empty note. The same test switches the note button
        // label below.
        if (note.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(elevatedSurface)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("笔记：", color = primaryLight, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text(note, color = textSecondary, fontSize = 12.sp, maxLines = 2)
            }
        }

        Spacer(Modifier.height(10.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(elevatedSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(10.dp))
                    .clickable(onClick = onNoteClick)
                    .padding(vertical = 7.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(if (note.isEmpty()) "记一笔" else "改笔记", color = textPrimary, fontSize = 12.sp)
            }
            // Status 0 switches this button's fill, border and label to the success colours. The
            // tap still calls onMasterClick in both states.
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (status == 0) successSoft else primary.copy(alpha = 0.22f))
                    .border(
                        1.dp,
                        if (status == 0) success.copy(alpha = 0.6f) else primaryLight.copy(alpha = 0.6f),
                        RoundedCornerShape(10.dp)
                    )
                    .clickable(onClick = onMasterClick)
                    .padding(vertical = 7.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (status == 0) "已标会了 ✓" else "标为已掌握",
                    color = if (status == 0) success else primaryLight,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/** The same reload for callers that hold the three list states themselves. */
internal suspend fun reloadLists(
    srsTopics: MutableState<List<TopicForm>>,
    wrongTopics: MutableState<List<TopicForm>>,
    collectTopics: MutableState<List<TopicForm>>
) = reloadLists(srsTopics = { srsTopics.value = it }, wrongTopics = { wrongTopics.value = it }, collectTopics = { collectTopics.value = it })
