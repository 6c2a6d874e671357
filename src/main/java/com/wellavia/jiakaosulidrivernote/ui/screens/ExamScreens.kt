/*
 * The timed mock exam over SubjectViewModel.getExamTopics and its result page. The exam scores
 * in percent of the paper, passes at 90, records each answer in the study record and the best
 * score in the sprint store.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBorder
import com.wellavia.jiakaosulidrivernote.ui.theme.error
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.success
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** The pass mark of the written exams, in percent of the paper. */
internal const val EXAM_PASS_SCORE = 90

/** Scores the answers by topic id, records them, and returns the exam_result route. */
internal fun finishExam(subjectType: Int, topics: List<TopicForm>, answers: Map<Long, String>, elapsedSeconds: Int): String {
    val judged = topics.filter { answers[it.id].orEmpty().isNotEmpty() }.map { it.isCorrectAnswer(answers.getValue(it.id)) }
    judged.forEach { StudyRecordService.recordAnswer(it) }
    val correct = judged.count { it }
    val score = if (topics.isEmpty()) 0 else correct * 100 / topics.size
    SprintContractStore.recordMockExamScore(score)
    return "exam_result/$subjectType/$score/${judged.size}/$correct/${judged.size - correct}/${(elapsedSeconds + 59) / 60}"
}

@Composable
fun SimulationExamScreen(navController: NavController, subjectType: Int) {
    val topics = remember { mutableStateOf<List<TopicForm>?>(null) }
    val index = remember { mutableIntStateOf(0) }
    val answers = remember { mutableStateMapOf<Long, String>() }
    val elapsed = remember { mutableIntStateOf(0) }
    // 45 minutes for subject one, 30 for subject four, as in the real exam.
    val limitSeconds = if (subjectType == 4) 30 * 60 else 45 * 60
    LaunchedEffect(subjectType) { topics.value = withContext(Dispatchers.IO) { SubjectViewModel.getExamTopics(subjectType) } }
    val submit = {
        navController.navigate(finishExam(subjectType, topics.value.orEmpty(), answers, elapsed.intValue)) {
            popUpTo("simulation_exam?subjectType={subjectType}") { inclusive = true }
        }
    }
    LaunchedEffect(Unit) {
        while (elapsed.intValue < limitSeconds) { delay(1000); elapsed.intValue++ }
        submit()
    }
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("模拟考试 · ${if (subjectType == 4) "科目四" else "科目一"}") { navController.popBackStack() }
        val list = topics.value
        if (list == null) { CircularProgressIndicator(Modifier.padding(32.dp), color = primary); return@Column }
        if (list.isEmpty()) { Text("暂无题目", Modifier.padding(24.dp), color = textSecondary); return@Column }
        val left = limitSeconds - elapsed.intValue
        val q = list[index.intValue]
        Text(
            "第 ${index.intValue + 1}/${list.size} 题 · 已答 ${answers.size} · 剩余 ${left / 60}:${"%02d".format(left % 60)}",
            Modifier.padding(16.dp), color = primaryLight, fontSize = 13.sp
        )
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(q.decodedTopic(), color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium)
            val picked = answers[q.id].orEmpty().split(',').filter { it.isNotEmpty() }
            (if (q.topicType == 1) q.judgeOptions() else q.decodedOptions()).forEach { (letter, text) ->
                Text(
                    if (q.topicType == 1) text else "$letter. $text",
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(if (letter in picked) primary.copy(alpha = 0.3f) else cardBackground)
                        .border(1.dp, if (letter in picked) primaryLight else cardBorder, RoundedCornerShape(12.dp))
                        .clickable {
                            // Multi-select toggles the letter; the other types replace the pick.
                            answers[q.id] = if (q.topicType == 3) (if (letter in picked) picked - letter else picked + letter).sorted().joinToString(",") else letter
                        }.padding(14.dp),
                    color = textPrimary, fontSize = 15.sp
                )
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = { if (index.intValue > 0) index.intValue-- }, Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = cardBackground, contentColor = textPrimary)
            ) { Text("上一题") }
            val last = index.intValue == list.size - 1
            Button(
                onClick = { if (last) submit() else index.intValue++ }, Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
            ) { Text(if (last) "交卷" else "下一题") }
        }
    }
}

@Composable
fun ExamResultScreen(navController: NavController, subjectType: Int, score: Int, totalAnswered: Int, correctCount: Int, wrongCount: Int, minutesUsed: Int) {
    val passed = score >= EXAM_PASS_SCORE
    Column(Modifier.fillMaxSize().background(background), horizontalAlignment = Alignment.CenterHorizontally) {
        SubPageTopBar("考试成绩") { navController.popBackStack() }
        Spacer(Modifier.height(24.dp))
        Text("$score 分", color = if (passed) success else error, fontSize = 48.sp, fontWeight = FontWeight.Bold)
        Text(if (passed) "恭喜，模拟考试合格" else "未达 $EXAM_PASS_SCORE 分合格线，继续加油", color = textPrimary, fontSize = 15.sp)
        Spacer(Modifier.height(12.dp))
        Text("作答 $totalAnswered 题 · 答对 $correctCount · 答错 $wrongCount · 用时 $minutesUsed 分钟", color = textSecondary, fontSize = 13.sp)
        Text("历史最高 ${SprintContractStore.getBestMockScore()} 分", color = primaryLight, fontSize = 13.sp)
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = { navController.navigate("simulation_exam?subjectType=$subjectType") { popUpTo("exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}") { inclusive = true } } },
            colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
        ) { Text("再考一次") }
        if (wrongCount > 0) Button(
            onClick = { navController.navigate("wrong_questions") },
            colors = ButtonDefaults.buttonColors(containerColor = cardBackground, contentColor = textPrimary)
        ) { Text("查看错题") }
    }
}
