/*
 * The practice pages that lead into the question screen: the practice modes of a subject, a
 * chapter's questions, the selected-500 and secrecy collections, the answer sheet of the running
 * practice, and the result of a finished practice.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.navigation.openQuestion
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.elevatedSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.error
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.success
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.util.EventBus
import com.wellavia.jiakaosulidrivernote.util.Prefs
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Any subjectType other than 4, such as 1 or 2, is labelled 科目一.
 */
private fun subjectName(subjectType: Int) = if (subjectType == 4) "科目四" else "科目一"

/** Two GridCards a row, each opening the question route of its practice type. */
@Composable
private fun PracticeGrid(navController: NavController, subjectType: Int, entries: List<Triple<String, String, String>>) {
    // chunked(2) pairs up the entries; an odd count leaves one card in the last row. For example,
    // Choice500Screen's three entries give one row of 2 and one row of 1.
    entries.chunked(2).forEach { row ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each Triple is read as (title, subtitle, practice type). The first character of the
            // title becomes the card icon, and the type is passed to openQuestion with the
            // subject.
            row.forEach { (title, subtitle, type) ->
                GridCard(title, subtitle, elevatedSurface, textPrimary, title.take(1), Modifier.weight(1f)) {
                    navController.openQuestion(type, subjectType)
                }
            }
            // A weighted spacer fills the empty half, so a lone card keeps half the width instead
            // of stretching across the row.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Shows a fixed grid of practice types, then the chapters of the subject with their topic counts.
 */
@Composable
fun PracticeScreen(navController: NavController, subjectType: Int) {
    val chapters = remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    // Keyed on subjectType, so a new subject reloads the list. The query runs on Dispatchers.IO.
    // Until it returns, the chapter section shows only its title.
    LaunchedEffect(subjectType) { chapters.value = withContext(Dispatchers.IO) { TopicService.getChaptersWithCount(subjectType) } }
    Column(Modifier.fillMaxSize().background(background).verticalScroll(rememberScrollState())) {
        SubPageTopBar("专项练习 · ${subjectName(subjectType)}") { navController.popBackStack() }
        PracticeGrid(
            navController, subjectType, listOf(
                Triple("单选题", "按题型练", "single"), Triple("多选题", "按题型练", "multi"),
                Triple("判断题", "按题型练", "judge"), Triple("未做题", "查漏补缺", "undone"),
                Triple("每日一练", "每天10题", "daily"), Triple("随机20题", "每日一换", "random20"),
                Triple("错题练习", "全部错题", "wrong"), Triple("星标题", "收藏的题", "collect"),
            )
        )
        SectionTitle("章节练习")
        // Each row puts the chapter name into the route through Uri.encode. Without encoding,
        // characters such as "/" or spaces in a name would break the route path.
        chapters.value.forEach { (name, count) ->
            Row(
                Modifier.fillMaxWidth().clickable { navController.navigate("chapter_questions/$subjectType/${android.net.Uri.encode(name)}") }
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text(name, Modifier.weight(1f), color = textPrimary, fontSize = 14.sp)
                Text("${count}题 ›", color = textSecondary, fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
fun ChapterQuestionsScreen(navController: NavController, subjectType: Int, chapter: String) {
    // topics starts empty, so the "暂无题目" text below shows both while loading and when the chapter
    // really has no topics.
    val topics = remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    // Holds the id of the one expanded topic, or null when none is open. Tapping another topic
    // closes the previous one.
    val opened = remember { mutableStateOf<Long?>(null) }
    // Reloads when either the subject or the chapter changes.
    LaunchedEffect(subjectType, chapter) { topics.value = withContext(Dispatchers.IO) { TopicService.getChapterTopics(subjectType, chapter) } }
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar(chapter) { navController.popBackStack() }
        if (topics.value.isEmpty()) Text("暂无题目", Modifier.padding(24.dp), color = textSecondary)
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // i is the position in the loaded list and is shown 1-based. For a topic whose
            // topicType is 1, the options come from judgeOptions instead of decodedOptions.
            itemsIndexed(topics.value) { i, t ->
                Column(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp)).background(cardBackground)
                        .clickable { opened.value = if (opened.value == t.id) null else t.id }.padding(12.dp)
                ) {
                    Text("${i + 1}. ${t.decodedTopic()}", color = textPrimary, fontSize = 14.sp)
                    // A tap shows the options with the answer and analysis, a second tap hides them.
                    if (opened.value == t.id) {
                        (if (t.topicType == 1) t.judgeOptions() else t.decodedOptions()).forEach { (l, text) ->
                            Text("$l. $text", color = textSecondary, fontSize = 13.sp)
                        }
                        // The decoded standard answer is drawn in the success color to set it
                        // apart from the options.
                        Text("答案：${t.decodedStandardAnswer()}", color = success, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        // The analysis line is skipped when the text is empty.
                        if (t.analysis.isNotEmpty()) Text("解析：${t.analysis}", color = textSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
fun Choice500Screen(navController: NavController, subjectType: Int) {
    // The three zeros are shown until loading ends. Their order matches the keys below: index 0 is
    // high, 1 is fallibility and 2 is sprint.
    val counts = remember { mutableStateOf(listOf(0, 0, 0)) }
    LaunchedEffect(subjectType) {
        counts.value = withContext(Dispatchers.IO) {
            // Each list is loaded in full on IO only to take its size.
            listOf("high", "fallibility", "sprint").map { SubjectViewModel.selectChoice500TopicLists(subjectType, it).size }
        }
    }
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("精选500题 · ${subjectName(subjectType)}") { navController.popBackStack() }
        PageHeader("精选题集", "高频考点 · 易错陷阱 · 冲刺随机")
        Spacer(Modifier.height(8.dp))
        PracticeGrid(
            navController, subjectType, listOf(
                Triple("高频精选", "${counts.value[0]} 题", "high"),
                Triple("易错题", "${counts.value[1]} 题", "fallibility"),
                Triple("冲刺随机", "${counts.value[2]} 题", "sprint"),
            )
        )
    }
}

@Composable
fun SecrecyScreen(navController: NavController, subjectType: Int) {
    val total = remember { mutableStateOf(0) }
    // Only the total is loaded in the background; the answered and correct counts come straight
    // from Prefs.
    LaunchedEffect(subjectType) { total.value = withContext(Dispatchers.IO) { SubjectViewModel.selectSecrecyTopicLists(subjectType).size } }
    // These Prefs reads sit directly in composition, not in remember or the effect, so they run
    // again on every recomposition of this screen.
    val answered = Prefs.getInt("secrecy_answered_$subjectType", 0)
    val correct = Prefs.getInt("secrecy_correct_$subjectType", 0)
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("保密专区 · ${subjectName(subjectType)}") { navController.popBackStack() }
        // Accuracy uses integer division and rounds down: 7 correct of 9 answered gives 77%. With
        // no answers it shows 0, which avoids dividing by zero.
        PageHeader("考前保密卷", "共 ${total.value} 题 · 已答 $answered 次 · 正确率 ${if (answered > 0) correct * 100 / answered else 0}%")
        Spacer(Modifier.height(8.dp))
        PracticeGrid(
            navController, subjectType, listOf(
                Triple("全部保密题", "${total.value} 题", "secrecy"), Triple("保密卷A", "第一部分", "secrecy_a"),
                Triple("保密卷B", "第二部分", "secrecy_b"), Triple("保密卷C", "第三部分", "secrecy_c"),
            )
        )
    }
}

@Composable
fun QuestionProgressScreen(navController: NavController, practiceType: String, subjectType: Int, currentIndex: Int) {
    // The sheet loads nothing itself. It draws whatever list
    // SubjectViewModel.currentPracticeQuestions holds when it composes.
    val questions = SubjectViewModel.currentPracticeQuestions
    // Answers are read under the mode that modeOf derives from the practice type, so the colors
    // reflect that mode's saved answers only.
    val mode = modeOf(practiceType)
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("答题卡 · ${subjectName(subjectType)}") { navController.popBackStack() }
        if (questions.isEmpty()) Text("暂无题目", Modifier.padding(24.dp), color = textSecondary)
        // Six fixed columns of square cells, one for each question.
        LazyVerticalGrid(GridCells.Fixed(6), Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(questions.size) { i ->
                val answer = questions[i].getAnswer(mode)
                // The when checks correctness before the current index, so an answered current
                // question shows green or red instead of primary. For example, if cell 3 is
                // current and was answered wrongly, it shows error.
                val color: Color = when {
                    answer.isNotEmpty() && questions[i].isCorrectAnswer(answer) -> success
                    answer.isNotEmpty() -> error
                    i == currentIndex -> primary
                    else -> elevatedSurface
                }
                // The question screen listens for the jump and moves to the picked index.
                Box(
                    Modifier.aspectRatio(1f).clip(RoundedCornerShape(8.dp)).background(color)
                        .clickable { EventBus.emit("jump_to_question", i); navController.popBackStack() },
                    contentAlignment = Alignment.Center
                ) { Text("${i + 1}", color = if (color == elevatedSurface) textSecondary else onPrimary, fontSize = 13.sp) }
            }
        }
    }
}

@Composable
fun PracticeResultScreen(navController: NavController, practiceType: String, subjectType: Int, totalQuestions: Int, correctCount: Int, wrongCount: Int, practiceTime: Int) {
    // Accuracy counts only answered questions, not the total. For example, 8 correct and 2 wrong
    // out of 20 gives 80%, with 10 unanswered.
    val answered = correctCount + wrongCount
    val accuracy = if (answered > 0) correctCount * 100 / answered else 0
    Column(Modifier.fillMaxSize().background(background), horizontalAlignment = Alignment.CenterHorizontally) {
        SubPageTopBar("练习结果") { navController.popBackStack() }
        Spacer(Modifier.height(24.dp))
        // At 90% or more the rate turns the success color.
        Text("$accuracy%", color = if (accuracy >= 90) success else primaryLight, fontSize = 48.sp, fontWeight = FontWeight.Bold)
        Text("正确率", color = textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        // coerceAtLeast(0) keeps the unanswered count from going negative if the correct and wrong
        // counts exceed the total.
        Text("共 $totalQuestions 题 · 答对 $correctCount · 答错 $wrongCount · 未答 ${(totalQuestions - answered).coerceAtLeast(0)}", color = textPrimary, fontSize = 14.sp)
        // practiceTime is split into minutes and seconds: 125 shows as 2 分 5 秒.
        Text("用时 ${practiceTime / 60} 分 ${practiceTime % 60} 秒", color = textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(24.dp))
        // The result page is popped first, and then a fresh practice of the same type and subject
        // is opened on top.
        Button(
            onClick = { navController.popBackStack(); navController.openQuestion(practiceType, subjectType) },
            colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
        ) { Text("再练一次") }
        // The wrong-questions button appears only when at least one answer was wrong.
        if (wrongCount > 0) Button(
            onClick = { navController.navigate("wrong_questions") },
            colors = ButtonDefaults.buttonColors(containerColor = cardBackground, contentColor = textPrimary)
        ) { Text("查看错题") }
    }
}
