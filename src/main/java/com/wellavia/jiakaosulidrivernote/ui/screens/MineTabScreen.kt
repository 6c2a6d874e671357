/*
 * Builds the "mine" tab by collecting sprint-contract, mastery, mock-score, study and exam-date
 * values into remembered Compose state and passing them to MineTabScreenContent inside
 * AppDecorBackground. Store values are first read synchronously so the first frame has data. A
 * one-time LaunchedEffect then runs prepareData on the IO dispatcher, re-reads the store and fills
 * the extra stats. The legal and about dialogs appear while their flags hold true. pickExamDate
 * persists a chosen day that the exam text is keyed on, and the small composables below render the
 * cells, image cards and rows.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.annotation.DrawableRes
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.components.AppDecorBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBorder
import com.wellavia.jiakaosulidrivernote.ui.theme.elevatedSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.util.CheckInHelper
import com.wellavia.jiakaosulidrivernote.util.Prefs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun MineScreen(navController: NavController, enabled: Boolean = false) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These flags go to the content as MutableState; the dialogs at the end of MineScreen show
    // while a flag is true and set it back to false on dismiss or on any button.
    val showAboutDialog = remember { mutableStateOf(false) }
    val showLegalDialog = remember { mutableStateOf(false) }
    val showDetailDialog = remember { mutableStateOf(false) }

    // Read during first composition and overwritten by the effect once prepareData has finished,
    // so the screen can show values from before and after that preparation.
    val contractState = remember { mutableStateOf(SprintContractStore.getOrCreateContract()) }
    val evaluationState = remember { mutableStateOf(SprintContractStore.syncWithStudyRecord()) }
    val avgMastery = remember { mutableIntStateOf(SprintContractStore.getAverageMastery()) }
    val bestMockScore = remember { mutableIntStateOf(SprintContractStore.getBestMockScore()) }
    // These four stay 0 until the effect runs, and keep whatever they hold if the stats block
    // throws.
    val wrongCount = remember { mutableIntStateOf(0) }
    val collectCount = remember { mutableIntStateOf(0) }
    val deckMastery = remember { mutableIntStateOf(0) }
    val monthRecent = remember { mutableIntStateOf(0) }
    // 0L marks "no date chosen"; this is the same key pickExamDate writes.
    val examDateMillis = remember { mutableLongStateOf(Prefs.getLong("exam_target_date", 0L)) }
    // Not remembered, so these are re-read on every recomposition of MineScreen.
    val streak = Prefs.getInt("hub_streak_n", 0)
    val weekDots = CheckInHelper.weekDots().count { it }
    // Shows the larger of the stored streak and this week's true dots, e.g. a stored streak of 2
    // with 4 checked days shows 4.
    val streakShow = maxOf(streak, weekDots)
    // Keyed on the stored millis, so the remaining-day count is recomputed only when the date
    // changes, not as time passes.
    val examText = remember(examDateMillis.value) {
        if (examDateMillis.value > 0L) {
            // A partial day counts as a whole one, so 36 hours left gives 2 and tomorrow's exam 1;
            // a date already past gives a negative difference that is clamped to 0.
            val days = TimeUnit.MILLISECONDS.toDays(examDateMillis.value - System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1) - 1).coerceAtLeast(0L)
            // Formats month and day in the default time zone, with Locale.CHINA passed to the
            // formatter.
            SimpleDateFormat(
                "M\u6708d\u65e5",
                Locale.CHINA
            ).format(examDateMillis.value) + " · \u5269 $days \u5929"
        } else {
            "\u70b9\u51fb\u8bbe\u7f6e\u8003\u8bd5\u65e5\u671f"
        }
    }

    // The Unit key runs this once each time MineScreen enters composition.
    LaunchedEffect(Unit) {
        // The blocking preparation runs off the main thread, and the store re-reads below start
        // only after it returns.
        withContext(Dispatchers.IO) { prepareData(ctx) }
        contractState.value = SprintContractStore.getOrCreateContract()
        evaluationState.value = SprintContractStore.syncWithStudyRecord()
        avgMastery.intValue = SprintContractStore.getAverageMastery()
        bestMockScore.intValue = SprintContractStore.getBestMockScore()
        // Stats are optional; on failure the defaults stay
        runCatching {
            wrongCount.intValue = TopicService.topicDao.getWrongQuestionStats(null).totalWrongQuestions
            collectCount.intValue = TopicService.allCollectedTopics.size
            deckMastery.intValue = DeckSrsRepository.masteryPercent(1)
            // Adds up the question counts of every record returned for the last 30.
            monthRecent.intValue = StudyRecordService.recent(30).sumOf { it.questions }
        }
    }

    AppDecorBackground(0.30f, 0.90f) {
        MineTabScreenContent(
            enabled = enabled,
            navController = navController,
            streakShow = streakShow,
            monthRecent = monthRecent,
            ctx = ctx,
            evaluationState = evaluationState,
            contractState = contractState,
            avgMastery = avgMastery,
            scope = scope,
            bestMockScore = bestMockScore,
            showDetailDialog = showDetailDialog,
            showLegalDialog = showLegalDialog,
            deckMastery = deckMastery,
            examDateMillis = examDateMillis,
            examText = examText,
            wrongCount = wrongCount,
            collectCount = collectCount,
            showAboutDialog = showAboutDialog
        )
    }

    if (showLegalDialog.value) {
        // Each button closes the dialog before navigating to the agreement route with a different
        // page URL and title.
        AlertDialog(
            onDismissRequest = { showLegalDialog.value = false },
            title = { Text("\u534f\u8bae\u4e0e\u653f\u7b56") },
            text = { Text("\u8bf7\u9009\u62e9\u8981\u67e5\u770b\u7684\u5185\u5bb9") },
            confirmButton = {
                TextButton(onClick = {
                    showLegalDialog.value = false
                    navController.navigate(
                        "agreement?url=${Uri.encode("https://api.agreements.example/agreement/YOUR_APP_ID/privacy")}&title=\u9690\u79c1\u653f\u7b56"
                    )
                }) { Text("\u9690\u79c1\u653f\u7b56") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showLegalDialog.value = false
                    navController.navigate(
                        "agreement?url=${Uri.encode("https://api.agreements.example/agreement/YOUR_APP_ID/user")}&title=\u7528\u6237\u534f\u8bae"
                    )
                }) { Text("\u7528\u6237\u534f\u8bae") }
            },
            containerColor = background,
            titleContentColor = textPrimary,
            textContentColor = textSecondary
        )
    }

    if (showAboutDialog.value) {
        // Has only a confirm button, and it just closes the dialog.
        AlertDialog(
            onDismissRequest = { showAboutDialog.value = false },
            title = { Text("\u5173\u4e8e") },
            text = { Text("\u5173\u4e8e\u672c\u5e94\u7528") },
            confirmButton = {
                TextButton(onClick = { showAboutDialog.value = false }) {
                    Text("\u786e\u5b9a")
                }
            },
            containerColor = background,
            titleContentColor = textPrimary,
            textContentColor = textSecondary
        )
    }
}

internal fun pickExamDate(ctx: Context, examDateMillis: MutableLongState) {
    val cal = Calendar.getInstance()
    // Opens on the stored date if one is set, otherwise on today.
    if (examDateMillis.value > 0L) cal.timeInMillis = examDateMillis.value
    DatePickerDialog(
        ctx,
        { _, y, m, d ->
            val picked = Calendar.getInstance()
            // The picker's month is zero-based, like Calendar.set, so it passes through unchanged;
            // hour, minute and second are set to 0 for the chosen day in local time.
            picked.set(y, m, d, 0, 0, 0)
            // Writing the state recomputes examText; the Prefs write lets the next MineScreen
            // start with this date.
            examDateMillis.value = picked.timeInMillis
            Prefs.putLong("exam_target_date", examDateMillis.value)
            Toast.makeText(
                ctx,
                "\u8003\u8bd5\u65e5\u671f\u5df2\u66f4\u65b0",
                Toast.LENGTH_SHORT
            ).show()
        },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH)
    ).show()
}

/**
 * Shows a small secondary label above a bold single-line value on a rounded surface, with the
 * value color chosen by the caller.
 */
@Composable
internal fun MedalWallCell(
    label: String,
    value: String,
    valueColor: Color,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(elevatedSurface)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        Text(label, color = textSecondary, fontSize = 11.sp)
        Spacer(Modifier.height(4.dp))
        Text(
            value,
            color = valueColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

@Composable
fun MineGraphicGridCard(
    @DrawableRes imageRes: Int,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The clip comes before clickable, so the touch ripple stays inside the rounded 16dp shape,
    // and the border uses the same shape.
    Box(
        modifier = modifier
            .height(94.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
            .clickable { onClick() }
    ) {
        // Crop scales the image to fill the 94dp-high card, cutting off whatever overflows.
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The scrim fades from 0.88 to 0.62 alpha from left to right, so it is densest behind the
        // left-aligned text and lets more of the image through on the right.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(
                            background.copy(alpha = 0.88f),
                            background.copy(alpha = 0.62f)
                        )
                    )
                )
        )
        // The title and subtitle are centered vertically and drawn on top of the image and the
        // scrim.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(14.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                title,
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(3.dp))
            Text(subtitle, color = primaryLight, fontSize = 11.sp)
        }
    }
}

@Composable
fun MineSimpleRow(label: String, value: String, onClick: () -> Unit) {
    // Padding comes after clickable, so the whole padded area, not just the text, takes the tap.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the label take the free width, which pushes the value and the chevron to
        // the right end.
        Text(label, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 14.sp)
        Text(value, color = textSecondary, fontSize = 12.sp)
        Spacer(Modifier.width(6.dp))
        Text("›", color = primaryLight, fontSize = 18.sp)
    }
}

/** Makes sure the question bank is imported before the stats are read; blocking. */
private fun prepareData(ctx: Context) {
    importDatabase(ctx)
}
