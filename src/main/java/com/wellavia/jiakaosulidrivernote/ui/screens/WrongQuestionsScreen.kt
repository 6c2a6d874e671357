/*
 * Shows a two-tab screen for wrong-answer review and favorites, plus a chapter list built from the
 * chapters where wrong answers occurred. On first composition a LaunchedEffect fills five
 * remembered state holders. loadStats writes the four counters through setter lambdas, and the
 * chapter list comes from SubjectViewModel wrong topics matched against TopicService chapter
 * counts. The UI reads that state, and the selected tab decides which card appears.
 * clearWrongMarks wipes the stored marks and prefixed Prefs entries, then reuses loadStats with
 * the same setters so the counters redraw. Taps lead to other screens through NavController route
 * strings, and an empty list shows a Toast instead.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.R
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBorder
import com.wellavia.jiakaosulidrivernote.ui.theme.divider
import com.wellavia.jiakaosulidrivernote.ui.theme.elevatedSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.error
import com.wellavia.jiakaosulidrivernote.ui.theme.errorSoft
import com.wellavia.jiakaosulidrivernote.ui.theme.heroGradientEnd
import com.wellavia.jiakaosulidrivernote.ui.theme.heroGradientStart
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.util.Prefs
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
import java.net.URLEncoder

/**
 * Local state lives here, so the top-level helpers below get lambdas that assign these vars rather
 * than the vars themselves.
 */
@Composable
fun WrongQuestionsScreen(navController: NavController) {
    val context = LocalContext.current
    // 0 selects the wrong-question card and 1 the favorites card, matching the order of the title
    // list that sets it.
    var selectedTab by remember { mutableIntStateOf(0) }
    var wrongTotal by remember { mutableIntStateOf(0) }
    var wrongToday by remember { mutableIntStateOf(0) }
    // Holds a whole-number percentage already truncated by loadStats, shown with a "%" suffix.
    var wrongRate by remember { mutableIntStateOf(0) }
    var collectCount by remember { mutableIntStateOf(0) }
    // Each pair is a chapter name and its topic count, as returned by
    // TopicService.getChaptersWithCount.
    var chapters by remember {
        mutableStateOf<List<Pair<String, Int>>>(emptyList())
    }

    // The Unit key makes this run once per entry into composition, not on recomposition or tab
    // switches, so the counters only change again through clearWrongMarks.
    LaunchedEffect(Unit) {
        try {
            loadStats(
                { wrongTotal = it },
                { wrongToday = it },
                { wrongRate = it },
                { collectCount = it }
            )
            // Collects the chapter names of wrong topics, dropping blank names and duplicates, for
            // the membership test below.
            val wrongChapters = SubjectViewModel.getWrongPracticeTopics(1)
                .map { it.topicChapter }
                .filter { it.isNotEmpty() }
                .distinct()
            val allChapters = TopicService.getChaptersWithCount(1)
            // Without wrong questions, suggest the first few chapters instead
            chapters = if (wrongChapters.isNotEmpty()) {
                // The result keeps the order and counts of allChapters, and the counts are that
                // source's per-chapter totals. For example, wrongChapters ["B"] with allChapters
                // [("A",10),("B",20)] gives [("B",20)].
                allChapters.filter { (name, _) -> name in wrongChapters }
            } else {
                // Returns fewer than five entries when fewer chapters exist.
                allChapters.take(5)
            }
        } catch (e: Exception) {
            chapters = emptyList()
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(background)) {
        // Header gradient drawn first, so every later sibling paints over it.
        Box(modifier = Modifier.fillMaxWidth().height(210.dp).background(Brush.verticalGradient(listOf(heroGradientStart, heroGradientEnd, background))))

        // zIndex(1f) keeps this bar above the scrolling column declared later, so content scrolled
        // under it does not cover the back button or the tabs.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .zIndex(1f)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "‹",
                color = textPrimary,
                fontSize = 30.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .size(40.dp)
                    .clickable { navController.popBackStack() }
            )
            Spacer(Modifier.width(8.dp))
            // The weighted tab row sits between the 40dp back button and the 40dp spacer after it,
            // so the tabs stay centred on the screen.
            Row(verticalAlignment = Alignment.Top, modifier = Modifier.weight(1f)) {
                listOf("错题本", "收藏夹").forEachIndexed { index, title ->
                    val isSelected = selectedTab == index
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .clickable { selectedTab = index },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(Modifier.weight(1f))
                        Text(title, color = if (isSelected) primaryLight else textSecondary, fontSize = 18.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                        Spacer(Modifier.height(6.dp))
                        // The indicator keeps its size even when transparent, so switching tabs
                        // does not shift the titles.
                        Box(modifier = Modifier.width(36.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(if (isSelected) primaryLight else Color.Transparent))
                    }
                }
            }
            Spacer(Modifier.width(40.dp))
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = 112.dp, start = 16.dp, end = 16.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(cardBackground)
                    .border(1.dp, cardBorder, RoundedCornerShape(18.dp))
                    .padding(horizontal = 20.dp, vertical = 22.dp)
            ) {
                if (selectedTab == 0) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                        StatItem(wrongTotal.toString(), "错题总数", textPrimary)
                        // Only this stat is tappable. It checks the unfiltered
                        // getAllWrongPracticeTopics list at tap time, not the counter shown.
                        StatItem(wrongToday.toString(), "今日错题", primaryLight, onClick = {
                            if (SubjectViewModel.getAllWrongPracticeTopics().isEmpty()) { Toast.makeText(context, "暂时没有错题", Toast.LENGTH_SHORT).show() } else navController.navigate("question/wrong/1")
                        })
                        StatItem("$wrongRate%", "错题率", error)
                    }
                    Spacer(Modifier.height(16.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Same empty check and route as the today stat, so both entry points
                        // behave the same.
                        Box(
                            modifier = Modifier.weight(1f).height(42.dp).clip(RoundedCornerShape(12.dp)).background(primary).clickable {
                                if (SubjectViewModel.getAllWrongPracticeTopics().isEmpty()) { Toast.makeText(context, "暂时没有错题", Toast.LENGTH_SHORT).show() } else navController.navigate("question/wrong/1")
                            },
                            contentAlignment = Alignment.Center
                        ) { Text("开始错题回炉", color = onPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                        Box(
                            modifier = Modifier.weight(1f).height(42.dp).clip(RoundedCornerShape(12.dp)).background(errorSoft).border(1.dp, error.copy(alpha = 0.5f), RoundedCornerShape(12.dp)).clickable {
                                // Only the four counters refresh here; chapters keeps the list
                                // built at launch.
                                clearWrongMarks(context, { wrongTotal = it }, { wrongToday = it }, { wrongRate = it }, { collectCount = it })
                            },
                            contentAlignment = Alignment.Center
                        ) { Text("清除错题标记", color = error, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
                    }
                } else {
                    // collectCount shows the value from the last load, but the empty check reads
                    // the current collected list at tap time.
                    Column(modifier = Modifier.fillMaxWidth().clickable {
                        if (TopicService.getAllCollectedTopics().isEmpty()) { Toast.makeText(context, "暂时没有收藏题目", Toast.LENGTH_SHORT).show() } else navController.navigate("question/collect/1")
                    }, horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(collectCount.toString(), color = primaryLight, fontSize = 36.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text("收藏题数 · 点击去练习", color = textSecondary, fontSize = 14.sp)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))
            // Hint card that opens the "shorthand_mnemonic" route; the whole row is the touch
            // target.
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(elevatedSurface).border(1.dp, cardBorder, RoundedCornerShape(12.dp)).clickable { navController.navigate("shorthand_mnemonic") }.padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Decorative icon with no content description; the text beside it carries the
                // meaning.
                Image(painter = painterResource(R.drawable.ic_skill_book), contentDescription = null, modifier = Modifier.size(26.dp))
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text("查看口诀工坊，减少错题", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text("6 题互动配对巩固薄弱规则", color = textSecondary, fontSize = 12.sp)
                }
                Spacer(Modifier.width(8.dp))
                Box(modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(primary).padding(horizontal = 12.dp, vertical = 6.dp), contentAlignment = Alignment.Center) {
                    Text("去练口诀", color = onPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(cardBackground)
                    .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                    .padding(horizontal = 18.dp, vertical = 16.dp)
            ) {
                Text("相关章节练习", color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // Shown both when no chapters matched and when loading threw.
                if (chapters.isEmpty()) {
                    Text("暂无相关章节", color = textSecondary, fontSize = 14.sp, modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp), textAlign = TextAlign.Center)
                } else {
                    chapters.forEachIndexed { index, (chapterName, topicCount) ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { navController.navigate("chapter_questions/1/${URLEncoder.encode(chapterName, "UTF-8")}") }.padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(modifier = Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(primary), contentAlignment = Alignment.Center) {
                                // Numbering is 1-based for display.
                                Text("${index + 1}", color = onPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.width(12.dp))
                            Text(chapterName, color = textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                            Text("${topicCount}题", color = textSecondary, fontSize = 13.sp)
                            Spacer(Modifier.width(4.dp))
                            Text("›", color = primaryLight, fontSize = 18.sp)
                        }
                        // Dividers go only between rows, so three chapters give two dividers.
                        if (index < chapters.size - 1) HorizontalDivider(thickness = 0.8.dp, color = divider)
                    }
                }
            }

            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * The column is clickable only when onClick is given, so stats without a handler get no ripple or
 * touch handling.
 */
@Composable
private fun StatItem(value: String, label: String, color: Color, onClick: (() -> Unit)? = null) {
    Column(modifier = if (onClick != null) Modifier.clickable { onClick() } else Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(label, color = textSecondary, fontSize = 13.sp)
    }
}

/**
 * Reads one stats snapshot from the DAO and pushes each field through its setter, with the
 * collected count fetched separately.
 */
private fun loadStats(
    setTotal: (Int) -> Unit, setToday: (Int) -> Unit,
    setRate: (Int) -> Unit, setCollect: (Int) -> Unit
) {
    val stats = TopicService.topicDao.getWrongQuestionStats()
    setTotal(stats.totalWrongQuestions)
    setToday(stats.todayWrongQuestions)
    // The rate uses today's counts only, with integer division. 3 wrong out of 8 answered gives
    // 300/8 = 37, and 0 answered gives 0 instead of dividing by zero.
    setRate(if (stats.todayAnsweredCount > 0) stats.todayWrongQuestions * 100 / stats.todayAnsweredCount else 0)
    setCollect(TopicService.getAllCollectedTopics().size)
}

private fun clearWrongMarks(
    context: Context,
    setTotal: (Int) -> Unit, setToday: (Int) -> Unit,
    setRate: (Int) -> Unit, setCollect: (Int) -> Unit
) {
    // Order matters: the marks and prefixed entries are removed before loadStats runs, so the
    // counters read the cleared data and not the old counts.
    TopicService.topicDao.clearWrongMarks()
    // Drops stored entries under the practice_state_ and practice_progress_ key prefixes along
    // with the marks.
    Prefs.removeByPrefix(listOf("practice_state_", "practice_progress_"))
    loadStats(setTotal, setToday, setRate, setCollect)
    // The Toast shows after the reload, once the counters already hold the cleared values.
    Toast.makeText(context, "错题标记已清除", Toast.LENGTH_SHORT).show()
}
