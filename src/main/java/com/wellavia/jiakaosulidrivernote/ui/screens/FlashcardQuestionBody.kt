/*
 * The scrolling body of a flashcard question: the stem, the options, the submit button of a
 * multi-select draft, and after the answer (or in recite mode) the matched mnemonic and the
 * analysis.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.ui.theme.OnPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.Primary

/**
 * Lays out one question from top to bottom and owns no state of its own. It only reads
 * FlashcardUiState and passes the callbacks down. Each FlashOptionRow gets onSelectOption, which
 * takes a letter and a Boolean.
 */
@Composable
internal fun FlashcardQuestionBody(
    state: FlashcardUiState,
    onSubmit: () -> Unit,
    onOpenMnemonicWorkshop: () -> Unit,
    topic: TopicForm,
    onSelectOption: (String, Boolean) -> Unit,
) {
    Column {
        FlashcardStem(state.typeLabel, topic)
        Spacer(Modifier.height(16.dp))
        state.options.forEach { (letter, text) ->
            FlashOptionRow(state, letter, text, onSelectOption)
            Spacer(Modifier.height(10.dp))
        }
        // The submit button appears only for a multi-select question in answer mode, before the
        // result is shown, and only once at least one option is picked. No other kind of question
        // gets a button here.
        if (state.isMulti && state.answerMode && !state.showResult && state.selectedAnswer.isNotEmpty()) {
            Button(
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Primary, contentColor = OnPrimary)
            ) { Text("确认答案") }
        }
        // In recite mode (answerMode false) the mnemonic and the analysis show at once. In answer
        // mode they wait until showResult is true.
        if (state.showResult || !state.answerMode) {
            // When no mnemonic matched, the hint card and its spacer are skipped, but the analysis
            // below still shows.
            state.matchedMnemonic?.let {
                Spacer(Modifier.height(14.dp))
                MnemonicPopupHintCard(it, onOpenMnemonicWorkshop)
            }
            AnalysisBlock(state)
        }
    }
}
