/*
 * The mnemonic workshop: the mnemonic bank by category, a six-question pairing quiz built by
 * SprintContractEngine, its score saved through SprintContractStore, and the quiz history.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.sprint.MnemonicQuizQuestion
import com.wellavia.jiakaosulidrivernote.data.sprint.MnemonicQuizResult
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractEngine
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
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
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun ShorthandMnemonicScreen(navController: NavController) {
    val category = remember { mutableStateOf("全部") }
    val quiz = remember { mutableStateOf<List<MnemonicQuizQuestion>?>(null) }
    val picks = remember { mutableStateMapOf<String, String>() }
    val result = remember { mutableStateOf<MnemonicQuizResult?>(null) }
    val history = remember { mutableStateOf(SprintContractStore.getQuizHistory()) }
    val mastery = remember { mutableStateOf(SprintContractStore.getMasteryMap()) }
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("速记口诀") { navController.popBackStack() }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                (listOf("全部") + SprintContractEngine.SUPPORTED_TAGS).forEach { c ->
                    Text(
                        if (c == "全部") c else "$c ${mastery.value[c] ?: 0}%",
                        Modifier.clip(RoundedCornerShape(10.dp)).background(if (c == category.value) primary else cardBackground)
                            .clickable { category.value = c; quiz.value = null; result.value = null }.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (c == category.value) onPrimary else textSecondary, fontSize = 13.sp
                    )
                }
            }
            val questions = quiz.value
            if (questions == null) {
                SprintContractEngine.MNEMONIC_BANK.filter { category.value == "全部" || it.category == category.value }.forEach { e ->
                    Column(Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(12.dp)).background(cardBackground).padding(12.dp)) {
                        Text("${e.category} · ${e.title}", color = primaryLight, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(e.rule, color = textPrimary, fontSize = 14.sp)
                    }
                }
                SectionTitle("测验记录")
                if (history.value.isEmpty()) Text("还没有测验记录", color = textSecondary, fontSize = 13.sp)
                history.value.forEach { h ->
                    Text(
                        "${SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(h.timestampMillis)} · ${h.category} · ${h.correctCount}/${h.totalCount} · ${h.score} 分",
                        color = textSecondary, fontSize = 13.sp, modifier = Modifier.padding(vertical = 3.dp)
                    )
                }
            } else {
                questions.forEachIndexed { i, q ->
                    Text("${i + 1}. ${q.prompt}", color = textPrimary, fontSize = 15.sp, modifier = Modifier.padding(top = 12.dp, bottom = 6.dp))
                    q.options.forEach { opt ->
                        val done = result.value != null
                        val color = when {
                            done && opt == q.correctAnswer -> success
                            done && picks[q.entryId] == opt -> error
                            picks[q.entryId] == opt -> primaryLight
                            else -> cardBorder
                        }
                        Text(
                            opt,
                            Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(10.dp)).background(cardBackground)
                                .border(1.dp, color, RoundedCornerShape(10.dp)).clickable(enabled = !done) { picks[q.entryId] = opt }.padding(10.dp),
                            color = textPrimary, fontSize = 14.sp
                        )
                    }
                    if (result.value != null) Text(q.explanation, color = textSecondary, fontSize = 12.sp)
                }
                result.value?.let { Text("得分 ${it.score} · 答对 ${it.correctCount}/${it.total}", color = primaryLight, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 12.dp)) }
            }
            Spacer(Modifier.height(16.dp))
        }
        val questions = quiz.value
        Button(
            onClick = {
                if (questions == null || result.value != null) {
                    picks.clear(); result.value = null
                    quiz.value = SprintContractEngine.generateQuizRound(category.value, System.currentTimeMillis().toInt())
                } else {
                    val scored = SprintContractEngine.scoreQuizRound(questions, picks.toMap())
                    mastery.value = SprintContractStore.saveQuizRoundResult(category.value, scored)
                    history.value = SprintContractStore.getQuizHistory()
                    result.value = scored
                }
            },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
        ) { Text(if (questions == null) "开始口诀测验" else if (result.value == null) "提交测验" else "再来一轮") }
    }
}
