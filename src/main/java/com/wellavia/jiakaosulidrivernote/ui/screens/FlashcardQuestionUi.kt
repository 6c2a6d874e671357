/*
 * Renders one flashcard question screen in Compose. The screen has a fixed header (back,
 * read-aloud, recite toggle and progress bar), a scrolling body built by FlashcardQuestionBody,
 * and a bottom bar of five operation cells. Everything shown comes from the FlashcardUiState
 * passed in, and every user action is only reported through a callback, so the caller owns all
 * state changes and the recomposition that follows. FlashOptionRow colours each option from three
 * facts: whether it is a standard answer, whether it is selected, and whether the result is shown.
 * AnalysisBlock then states the correct answer and the explanation. When answerMode is false
 * (recite mode), correct options are pre-highlighted and option clicks are ignored.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.data.sprint.MnemonicEntry
import com.wellavia.jiakaosulidrivernote.ui.theme.*

/**
 * 刷题 · 做题界面
 */
@Composable
fun FlashcardQuestionUi(
    state: FlashcardUiState,
    onBack: () -> Unit,
    onToggleRecite: () -> Unit,
    onSelectOption: (String, Boolean) -> Unit,
    onSubmit: () -> Unit,
    onPrev: () -> Unit,
    onToggleCollect: () -> Unit,
    onOpenList: () -> Unit,
    onNext: () -> Unit,
    onSpeak: () -> Unit,
    onOpenNote: () -> Unit,
    onOpenMnemonicWorkshop: () -> Unit,
) {
    // currentIndex is zero-based, hence the +1. For example, index 4 of 20 gives 5/20 = 0.25. A
    // total of 0 would divide by zero, so it yields 0f instead.
    val progress = if (state.total > 0) {
        (state.currentIndex + 1).toFloat() / state.total
    } else {
        0f
    }

    // The middle LazyColumn has weight(1f), so it takes all height left between the header and the
    // bottom bar, which keeps the bottom bar pinned to the bottom of the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
    ) {
        // ── 顶部导航固定 ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(HeroGradientStart, Background),
                    ),
                )
                .statusBarsPadding()
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A plain text glyph serves as the back button; the fixed 40dp size gives it a
                // usable tap target.
                Text(
                    "‹",
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(onClick = onBack),
                    color = TextPrimary,
                    fontSize = 30.sp,
                    textAlign = TextAlign.Center,
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 6.dp),
                ) {
                    // maxLines = 1 keeps the header row at a constant height when the numbers
                    // grow.
                    Text(
                        "第 ${state.currentIndex + 1} / ${state.total} 题 · 剩 ${state.remaining} 题",
                        color = TextPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
                // 读题播报按钮
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(ElevatedSurface)
                        .border(1.dp, CardBorder, RoundedCornerShape(10.dp))
                        .clickable(onClick = onSpeak)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("🔊 读题", color = PrimaryLight, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.width(8.dp))
                // 背题模式切换
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (!state.answerMode) Primary.copy(alpha = 0.3f) else ElevatedSurface)
                        .border(1.dp, if (!state.answerMode) PrimaryLight else CardBorder, RoundedCornerShape(10.dp))
                        .clickable(onClick = onToggleRecite)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The chip is highlighted when answerMode is false, i.e. while recite mode is
                    // on, and reads 背题中; otherwise it reads 背题 as the action to enter that mode.
                    Text(
                        if (!state.answerMode) "背题中" else "背题",
                        color = if (!state.answerMode) PrimaryLight else TextSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // 进度条
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(ElevatedSurface),
            ) {
                // The fill fraction has a 0.02 floor, so a sliver stays visible even when progress
                // is 0f (for example with total 0). The ceiling of 1 caps the bar if currentIndex
                // ever reaches or passes total.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progress.coerceIn(0.02f, 1f))
                        .clip(RoundedCornerShape(3.dp))
                        .background(
                            Brush.horizontalGradient(listOf(GradientStart, PrimaryLight)),
                        ),
                )
            }
        }

        // ── 题干 + 选项滚动区 ──
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // The whole question body is a single item, so the LazyColumn only provides scrolling
            // here and does not recycle any parts.
            item {
                FlashcardQuestionBody(state, onSubmit, onOpenMnemonicWorkshop, state.topic, onSelectOption)
            }
        }

        // ── 底部导航 ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(NavSurface)
                .navigationBarsPadding(),
        ) {
            HorizontalDivider(thickness = 0.8.dp, color = Divider)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(62.dp)
                    .padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // On the first question (index 0) this cell is disabled; BottomOpCell then greys
                // it out and drops taps.
                BottomOpCell(
                    icon = "←",
                    label = "上一题",
                    enabled = state.currentIndex > 0,
                    highlight = false,
                    modifier = Modifier.weight(1f),
                    onClick = onPrev,
                )
                // The filled star, the changed label and the highlight colour all follow
                // state.collected; the toggle itself is left to the caller.
                BottomOpCell(
                    icon = if (state.collected) "★" else "☆",
                    label = if (state.collected) "已星标" else "收藏",
                    highlight = state.collected,
                    modifier = Modifier.weight(1f),
                    onClick = onToggleCollect,
                )
                // The label repeats the one-based position, e.g. "5/20", as a hint that this cell
                // opens the question list.
                BottomOpCell(
                    icon = "☷",
                    label = "${state.currentIndex + 1}/${state.total}",
                    modifier = Modifier.weight(1f),
                    onClick = onOpenList,
                )
                BottomOpCell(
                    icon = "✎",
                    label = "记笔记",
                    modifier = Modifier.weight(1f),
                    onClick = onOpenNote,
                )
                // On the last question (currentIndex == total - 1) the cell reads 交卷, but it still
                // calls onNext, so the caller must tell a submit apart from an advance. With total
                // 0 the test compares 0 to -1 and shows 下一题.
                BottomOpCell(
                    icon = if (state.currentIndex == state.total - 1) "✓" else "→",
                    label = if (state.currentIndex == state.total - 1) "交卷" else "下一题",
                    enabled = true,
                    highlight = true,
                    modifier = Modifier.weight(1f),
                    onClick = onNext,
                )
            }
        }
    }
}

/**
 * Shared look for the bottom-bar cells: the disabled state takes precedence over highlight when
 * picking the colour, and clickable(enabled) stops taps on disabled cells while keeping their
 * place in the row.
 */
@Composable
private fun BottomOpCell(
    icon: String,
    label: String,
    enabled: Boolean = true,
    highlight: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val color = when {
        !enabled -> TextDisabled
        highlight -> PrimaryLight
        else -> TextPrimary
    }
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(10.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            icon,
            color = color,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            label,
            color = if (enabled) color else TextDisabled,
            fontSize = 11.sp,
            maxLines = 1,
        )
    }
}

/**
 * Card showing one mnemonic entry's category, title, rule and explanation. Only the "去工坊 ›" text
 * is clickable, not the whole card, so tapping elsewhere does nothing.
 */
@Composable
internal fun MnemonicPopupHintCard(
    entry: MnemonicEntry,
    onOpenWorkshop: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.horizontalGradient(listOf(HeroGradientStart, HeroGradientEnd)))
            .border(1.dp, PrimaryLight.copy(alpha = 0.7f), RoundedCornerShape(14.dp))
            .padding(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(Primary)
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                Text(
                    "口诀速救 · ${entry.category}",
                    color = OnPrimary,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                entry.title,
                modifier = Modifier.weight(1f),
                color = PrimaryLight,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "去工坊 ›",
                modifier = Modifier.clickable(onClick = onOpenWorkshop),
                color = PrimaryLight,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            entry.rule,
            color = TextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            entry.explanation,
            color = TextSecondary,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }
}

/**
 * Stem row with the question-type badge on the left and the text from form.decodedTopic() beside
 * it; Alignment.Top keeps the badge level with the first line when the stem wraps.
 */
@Composable
internal fun FlashcardStem(typeLabel: String, form: TopicForm) {
    Row(verticalAlignment = Alignment.Top) {
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = Primary,
        ) {
            Text(
                typeLabel,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = OnPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            form.decodedTopic(),
            color = TextPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 25.sp,
        )
    }
}

/**
 * One answer option, styled from the shared state; the row itself holds no state.
 */
@Composable
internal fun FlashOptionRow(
    state: FlashcardUiState,
    option: String,
    optionText: String,
    onSelect: (String, Boolean) -> Unit,
) {
    // For judge questions, option A is compared as 对 and B as 错, with any other option passed
    // through unchanged. For example, a standardAnswer of "对" makes option A correct. Multi-answer
    // keys are comma-separated, so "A,C" splits to [A, C].
    val isCorrectOpt = if (state.isJudge) {
        val ans = if (option == "A") "对" else if (option == "B") "错" else option
        state.standardAnswer.split(",").contains(ans)
    } else {
        state.standardAnswer.split(",").contains(option)
    }
    // In recite mode the correct options count as selected; in answer mode the comma-separated
    // selectedAnswer decides.
    val selected = if (!state.answerMode) isCorrectOpt else state.selectedAnswer.split(",").contains(option)
    // The branch order decides the colour. Recite mode comes first; next, a selected option goes
    // green or red by the whole-answer flag state.isCorrect; and only after that does an
    // unselected correct option turn green. For example, with answer "A,C" and picks "A,B",
    // isCorrect is false, so A and B turn red and C turns green.
    val bg = when {
        !state.answerMode && isCorrectOpt -> SuccessSoft
        state.showResult && selected && state.isCorrect -> SuccessSoft
        state.showResult && selected && !state.isCorrect -> ErrorSoft
        state.showResult && isCorrectOpt -> SuccessSoft
        selected -> Primary.copy(alpha = 0.24f)
        else -> CardBackground
    }
    // The border uses the same branch order as the fill, so border and background always match.
    val borderColor = when {
        !state.answerMode && isCorrectOpt -> Success
        state.showResult && selected && state.isCorrect -> Success
        state.showResult && selected && !state.isCorrect -> Error
        state.showResult && isCorrectOpt -> Success
        selected -> PrimaryLight
        else -> CardBorder
    }
    // Taps are forwarded only in answer mode before the result is shown; isMulti is passed along
    // so the caller can choose between toggling a pick and replacing it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(14.dp))
            .clickable { if (state.answerMode && !state.showResult) onSelect(option, state.isMulti) }
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Judge options show just their text (对/错 style), while other questions get a "A. " letter
        // prefix.
        val optLabel = if (state.isJudge) optionText else "$option. $optionText"
        Text(
            optLabel,
            color = TextPrimary,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )
    }
}

/**
 * Feedback panel showing the verdict, the standard answer and the topic's analysis.
 */
@Composable
internal fun AnalysisBlock(state: FlashcardUiState) {
    Spacer(Modifier.height(14.dp))
    // Recite mode has no verdict, so the panel is coloured as correct (green) there.
    val correct = state.isCorrect || !state.answerMode
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (correct) SuccessSoft else ErrorSoft)
            .border(
                1.dp,
                if (correct) Success.copy(alpha = 0.5f) else Error.copy(alpha = 0.5f),
                RoundedCornerShape(14.dp),
            )
            .padding(14.dp),
    ) {
        // The verdict line appears only after an answer has been checked in answer mode.
        if (state.answerMode && state.showResult) {
            Text(
                if (state.isCorrect) "✓ 回答正确" else "✗ 回答错误",
                color = if (state.isCorrect) Success else Error,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
        }
        Text(
            "正确答案：${state.standardAnswer}",
            color = TextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // An empty analysis string skips the paragraph and its spacer entirely.
        val analysis = state.topic.analysis
        if (analysis.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                "解析：$analysis",
                color = TextSecondary,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}
