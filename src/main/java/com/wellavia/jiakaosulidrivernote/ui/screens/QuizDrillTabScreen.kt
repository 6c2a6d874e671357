/*
 * The drill tab: the subject switch, the drill stats of QuizDrillStats, the practice entries and
 * the chapter bars of the hub snapshot.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.data.TrafficSigns
import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.navigation.openQuestion
import com.wellavia.jiakaosulidrivernote.ui.navigation.openRoute
import com.wellavia.jiakaosulidrivernote.ui.theme.accentSoft
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.elevatedSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Positional, in the order that loadDrillStats passes them. */
internal data class DrillStatsSnapshot(
    val orderPct: Int,
    val orderDone: Int,
    val orderTotal: Int,
    val highPct: Int,
    val secrecyCount: Int,
    val masteryPct: Int,
)

/** One chapter with its topic count and how many of them were answered in order practice. */
internal data class ChapterBar(val name: String, val total: Int, val answered: Int)

/**
 * Reads every topic of subjects 1 and 4 on Dispatchers.IO and builds the hub numbers from them.
 * These are order-mode progress and accuracy per subject, wrong and collected counts, the
 * fallibility count, topic-type counts, chapter bars and traffic-sign progress. HubSnap takes them
 * by position, so the argument order must match its constructor.
 */
internal suspend fun loadSnap(): HubSnap = withContext(Dispatchers.IO) {
    val dao = TopicService.topicDao
    val all1 = dao.bySubject(1)
    val all4 = dao.bySubject(4)
    /**
     * A topic counts as answered when its saved answer in ORDER mode is non-empty.
     */
    fun answered(list: List<TopicForm>) = list.filter { it.getAnswer(PracticeMode.ORDER).isNotEmpty() }
    /**
     * Accuracy is the share of answered topics whose saved ORDER answer is correct, rounded down:
     * 3 correct of 4 answered gives 75. With no answers it is 0.
     */
    fun acc(list: List<TopicForm>) = answered(list).let { a ->
        if (a.isEmpty()) 0 else a.count { it.isCorrectAnswer(it.getAnswer(PracticeMode.ORDER)) } * 100 / a.size
    }
    /**
     * groupBy keeps each chapter in the order it first appears, so the bars follow the order the
     * dao returns. Each group holds at least one topic, so total is never 0.
     */
    fun bars(list: List<TopicForm>) =
        list.groupBy { it.topicChapter }.map { (name, ts) -> ChapterBar(name, ts.size, answered(ts).size) }
    /**
     * The collected list is loaded once and split by subjectType. Collected topics of other
     * subjects are counted in neither number.
     */
    val collected = TopicService.getAllCollectedTopics()
    HubSnap(
        all1.size, answered(all1).size, acc(all1), all4.size, answered(all4).size, acc(all4),
        TopicService.getWrongTopics(1).size, TopicService.getWrongTopics(4).size,
        collected.count { it.subjectType == 1 }, collected.count { it.subjectType == 4 },
        TopicService.getPracticeTopics(1, PracticeMode.FALLIBILITY).size,
        (all1 + all4).count { it.topicType == 1 }, (all1 + all4).count { it.topicType == 2 }, (all1 + all4).count { it.topicType == 3 },
        bars(all1), bars(all4), TrafficSigns.seen().size, TrafficSigns.all.size,
    )
}

@Composable
fun QuizDrillTabScreen(navController: NavController) {
    // rememberSaveable keeps the chosen subject across configuration changes. It starts on subject
    // 1.
    val subjectType = rememberSaveable { mutableIntStateOf(1) }
    val stats = remember { mutableStateOf<DrillStatsSnapshot?>(null) }
    val snap = remember { mutableStateOf<HubSnap?>(null) }
    // Keyed on the subject, so switching reruns both loads. The old numbers stay on screen until
    // each new value is assigned.
    LaunchedEffect(subjectType.intValue) {
        // loadDrillStats receives the state holder itself rather than its Int value.
        stats.value = withContext(Dispatchers.IO) { loadDrillStats(subjectType) }
        // loadSnap switches to IO on its own. It loads both subjects whatever s is, and the choice
        // between them happens at display time.
        snap.value = loadSnap()
    }
    // s is read once, so the tab row, the entries' lambdas and the chapter section all use the
    // same subject for this composition.
    val s = subjectType.intValue
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        PageHeader("题库刷题", "顺序 · 高频 · 专项 · 模考")
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(1 to "科目一", 4 to "科目四").forEach { (type, label) ->
                Text(
                    label,
                    Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                        .background(if (s == type) primary else cardBackground)
                        .clickable { subjectType.intValue = type }.padding(vertical = 8.dp),
                    color = if (s == type) onPrimary else textSecondary, textAlign = TextAlign.Center
                )
            }
        }
        // The stats line stays hidden until the first load completes.
        stats.value?.let { st ->
            Text(
                "顺序 ${st.orderDone}/${st.orderTotal}（${st.orderPct}%） · 高频 ${st.highPct}% · 保密 ${st.secrecyCount} 题 · 掌握度 ${st.masteryPct}%",
                Modifier.padding(horizontal = 16.dp), color = textSecondary, fontSize = 12.sp
            )
        }
        Spacer(Modifier.height(12.dp))
        // The entries are rebuilt each composition, and each lambda captures the current s. The
        // exam entry goes through openRoute with the subject as a query parameter; the other
        // entries use openQuestion or fixed routes.
        val entries = listOf(
            Triple("顺序练习", "顺", { navController.openQuestion("order", s) }),
            Triple("高频精选", "高", { navController.openQuestion("high", s) }),
            Triple("随机练习", "随", { navController.openQuestion("random", s) }),
            Triple("易错题", "易", { navController.openQuestion("fallibility", s) }),
            Triple("专项练习", "专", { navController.navigate("practice/$s") }),
            Triple("精选500题", "精", { navController.navigate("choice500/$s") }),
            Triple("保密专区", "密", { navController.navigate("secrecy/$s") }),
            Triple("模拟考试", "考", { navController.openRoute("simulation_exam?subjectType=$s") }),
            Triple("速记口诀", "诀", { navController.navigate("shorthand_mnemonic") }),
            Triple("交通标志", "标", { navController.navigate("traffic_logo_category") }),
            Triple("科目二", "二", { navController.navigate("subject_two") }),
            Triple("科目三", "三", { navController.navigate("subject_three") }),
        )
        entries.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Only the 模拟考试 card gets its own subtitle; every other card shows 点击开始.
                row.forEach { (title, icon, go) ->
                    GridCard(title, if (title == "模拟考试") "限时全真模考" else "点击开始", elevatedSurface, textPrimary, icon, Modifier.weight(1f), go)
                }
            }
        }
        snap.value?.let { hub ->
            Spacer(Modifier.height(8.dp))
            // The wrong count and the chapter bars come from subject 4's fields when s is 4, and
            // from subject 1's otherwise.
            SectionTitle("章节进度", "已看标志 ${hub.signsSeen}/${hub.signsTotal} · 错题 ${if (s == 4) hub.wrong4 else hub.wrong1}")
            (if (s == 4) hub.chapters4 else hub.chapters1).forEach { bar ->
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(12.dp))
                        .background(accentSoft).clickable { navController.navigate("chapter_questions/$s/${Uri.encode(bar.name)}") }.padding(12.dp)
                ) {
                    Text("${bar.name}  ${bar.answered}/${bar.total}", color = primaryLight, fontSize = 13.sp)
                    Spacer(Modifier.height(6.dp))
                    // Progress is answered divided by total as a float: 12 answered of 48 gives
                    // 0.25.
                    LinearProgressIndicator(progress = { bar.answered / bar.total.toFloat() }, Modifier.fillMaxWidth(), color = primary)
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
