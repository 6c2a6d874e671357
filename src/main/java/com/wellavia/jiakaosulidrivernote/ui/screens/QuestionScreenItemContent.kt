/*
 * Draws one row of the question list: a numbered badge colored by answer status, then a shortened
 * question title. The list position is mapped through items to a question index, which picks the
 * question and sets the label. Tapping a row writes that index to the shared currentIndex, clears
 * the answer states and closes the list.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.ui.theme.elevatedSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.error
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.success
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary

/**
 * Written as a composable function type taking the LazyItemScope first, so an instance can be
 * passed as lazy item content; index is a position in items, not a question number.
 */
class QuestionScreenItemContent(
    private val items: List<Int>,
    private val practiceType: String,
    private val stateKey: String,
    private val currentIndex: MutableIntState,
    private val correctCount: MutableIntState,
    private val wrongCount: MutableIntState,
    private val elapsedSeconds: MutableIntState,
    private val questions: MutableState<List<TopicForm>>,
    private val answerMode: MutableState<String>,
    private val selectedAnswer: MutableState<String>,
    private val showResult: MutableState<Boolean>,
    private val isCorrect: MutableState<Boolean>,
    private val multiSelected: MutableState<List<String>>,
    private val showQuestionList: MutableState<Boolean>,
    private val collected: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Example: with items = [3, 7], position 1 gives qIndex 7, so the row shows 8 and tapping
        // it sets currentIndex to 7.
        val qIndex = items[index]
        val question = questions.value[qIndex]
        val mode = modeOf(practiceType)
        val answer = question.getAnswer(mode)
        val hasAnswered = answer.isNotEmpty()
        // An empty recorded answer counts as unanswered; the && short-circuit means
        // isCorrectAnswer is only asked about non-empty answers.
        val correct = hasAnswered && question.isCorrectAnswer(answer)

        // Remembered so the same click lambda is reused across recompositions and is rebuilt only
        // when a key changes, such as a new qIndex for this position.
        val clickAction = remember(
            stateKey,
            currentIndex,
            correctCount,
            wrongCount,
            elapsedSeconds,
            qIndex,
            practiceType,
        ) {
            {
                // Jumps to the tapped question and clears the current answer state.
                currentIndex.intValue = qIndex
                // Clearing these together with the index change keeps the target question from
                // opening with the previous question's selection, verdict or multi-choice picks.
                selectedAnswer.value = ""
                showResult.value = false
                isCorrect.value = false
                multiSelected.value = emptyList()
                showQuestionList.value = false
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = clickAction)
                .padding(vertical = 9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(
                        when {
                            // Answer status is checked before being current, so the current
                            // question shows success or error once answered and primary only while
                            // unanswered.
                            hasAnswered && correct -> success
                            hasAnswered && !correct -> error
                            qIndex == currentIndex.intValue -> primary
                            else -> elevatedSurface
                        }
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Labels are 1-based (qIndex 0 shows 1); any colored badge, answered or current,
                // gets onPrimary text.
                Text(
                    text = "${qIndex + 1}",
                    color = when {
                        hasAnswered -> onPrimary
                        qIndex == currentIndex.intValue -> onPrimary
                        else -> textSecondary
                    },
                    fontSize = 12.sp,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            val topic = question.decodedTopic()
            // A 25-character topic shows its first 20 characters plus "...", while one of exactly
            // 20 stays whole.
            Text(
                text = topic.take(20) + if (topic.length > 20) "..." else "",
                color = textPrimary,
                fontSize = 13.sp,
                maxLines = 1,
            )
        }
    }
}
