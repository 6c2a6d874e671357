/*
 * The pages off the mine tab: study records, achievement medals, settings (clear progress, clear
 * mistakes, replay the onboarding, sign out) and the feedback form kept locally.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.db.WrongQuestionStats
import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
import com.wellavia.jiakaosulidrivernote.service.DayRecord
import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.navigation.Routes
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.elevatedSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.success
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.util.LoginGuard
import com.wellavia.jiakaosulidrivernote.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun StudyRecordsScreen(navController: NavController) {
    val week = remember { StudyRecordService.recent(7) }
    val month = remember { StudyRecordService.recent(30) }
    val stats = remember { mutableStateOf<WrongQuestionStats?>(null) }
    LaunchedEffect(Unit) { stats.value = withContext(Dispatchers.IO) { TopicService.topicDao.getWrongQuestionStats() } }
    val today = week.last()
    Column(Modifier.fillMaxSize().background(background).verticalScroll(rememberScrollState())) {
        SubPageTopBar("学习记录") { navController.popBackStack() }
        PageHeader("今日 ${today.questions} 题 · 正确率 ${accuracyOf(today)}%", "连续学习 ${StudyRecordService.streak()} 天 · 近30天 ${month.sumOf { it.questions }} 题")
        SectionTitle("近7天", "错题累计 ${stats.value?.totalWrongQuestions ?: 0} · 今日错 ${stats.value?.todayWrongQuestions ?: 0}")
        val max = week.maxOf { it.questions }.coerceAtLeast(1)
        Row(Modifier.fillMaxWidth().height(140.dp).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
            week.forEach { day ->
                Column(Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Bottom) {
                    Text("${day.questions}", color = textSecondary, fontSize = 10.sp)
                    Box(Modifier.fillMaxWidth().fillMaxHeight(0.7f * day.questions / max + 0.02f).clip(RoundedCornerShape(4.dp)).background(primary))
                    Text(day.date.takeLast(5), color = textSecondary, fontSize = 9.sp)
                }
            }
        }
    }
}

private fun accuracyOf(day: DayRecord) = if (day.questions > 0) day.correct * 100 / day.questions else 0

/** A medal: its name, what earns it, and whether the records earn it now. */
internal data class Medal(val name: String, val rule: String, val unlocked: Boolean)

internal fun medals(): List<Medal> {
    val total = StudyRecordService.recent(365).sumOf { it.questions }
    val streak = StudyRecordService.streak()
    return listOf(
        Medal("初出茅庐", "答完第 1 题", total >= 1),
        Medal("百题斩", "累计答题 100 道", total >= 100),
        Medal("三日不辍", "连续学习 3 天", streak >= 3),
        Medal("七日全勤", "连续学习 7 天", streak >= 7),
        Medal("模考达人", "模拟考试达到 $EXAM_PASS_SCORE 分", SprintContractStore.getBestMockScore() >= EXAM_PASS_SCORE),
        Medal("口诀大师", "口诀平均掌握度 80%", SprintContractStore.getAverageMastery() >= 80),
    )
}

@Composable
fun AchievementScreen(navController: NavController) {
    val list = remember { medals() }
    Column(Modifier.fillMaxSize().background(background).verticalScroll(rememberScrollState())) {
        SubPageTopBar("成就勋章") { navController.popBackStack() }
        PageHeader("已获得 ${list.count { it.unlocked }}/${list.size}", "答题、打卡与模考解锁勋章")
        list.forEach { m ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (m.unlocked) cardBackground else elevatedSurface).padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(if (m.unlocked) "🏅" else "🔒", fontSize = 22.sp)
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(m.name, color = if (m.unlocked) textPrimary else textSecondary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text(m.rule, color = textSecondary, fontSize = 12.sp)
                }
                Text(if (m.unlocked) "已获得" else "未解锁", color = if (m.unlocked) success else textSecondary, fontSize = 12.sp)
            }
        }
    }
}

@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("设置") { navController.popBackStack() }
        MineSimpleRow("清空做题进度", "各练习的答案与续做记录") {
            listOf(1, 4).forEach { s -> PracticeMode.values().forEach { TopicService.clearPracticeAnswers(s, it) } }
            Prefs.removeByPrefix(listOf("practice_state_", "practice_progress_"))
            Toast.makeText(context, "做题进度已清空", Toast.LENGTH_SHORT).show()
        }
        MineSimpleRow("清空错题记录", "收藏不受影响") {
            DeckSrsRepository.clearAllMistakes(context)
            Toast.makeText(context, "错题记录已清空", Toast.LENGTH_SHORT).show()
        }
        MineSimpleRow("重新查看引导页", "") {
            Prefs.putInt(KEY_ONBOARDED, 0)
            navController.navigate(Routes.ONBOARDING)
        }
        MineSimpleRow("退出登录", if (LoginGuard.isLoggedIn()) "已登录" else "未登录") {
            Prefs.putString(LoginGuard.KEY_USER, "")
            Toast.makeText(context, "已退出登录", Toast.LENGTH_SHORT).show()
        }
    }
}

@Composable
fun FeedbackScreen(navController: NavController) {
    val context = LocalContext.current
    val text = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("意见反馈") { navController.popBackStack() }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(text.value, { text.value = it.take(500) }, Modifier.fillMaxWidth().height(160.dp), label = { Text("反馈内容") })
            OutlinedTextField(contact.value, { contact.value = it }, Modifier.fillMaxWidth(), label = { Text("联系方式（选填）") })
            Text("${text.value.length}/500", color = primaryLight, fontSize = 11.sp)
            Button(
                onClick = {
                    if (text.value.isBlank()) {
                        Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                    } else {
                        val saved = Prefs.getString("feedback_list", "")
                        Prefs.putString("feedback_list", saved + "${System.currentTimeMillis()}\t${contact.value.trim()}\t${text.value.trim()}\n")
                        Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show()
                        navController.popBackStack()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
            ) { Text("提交") }
        }
    }
}
