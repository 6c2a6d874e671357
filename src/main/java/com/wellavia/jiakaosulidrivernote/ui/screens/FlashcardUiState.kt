/*
 * Bundles everything one flashcard view needs as an immutable value: the topic with its option
 * pairs, question-type flags, position and remaining counters, the picked answer, result flags,
 * collection status and an optional matched mnemonic.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.data.sprint.MnemonicEntry

data class FlashcardUiState(
    val topic: TopicForm,
    val options: List<Pair<String, String>>,
    val isMulti: Boolean,
    val isJudge: Boolean,
    val typeLabel: String,
    val standardAnswer: String,
    val currentIndex: Int,
    val total: Int,
    val selectedAnswer: String,
    val showResult: Boolean,
    val isCorrect: Boolean,
    val answerMode: Boolean,
    val remaining: Int,
    val collected: Boolean,
    val matchedMnemonic: MnemonicEntry?,
)
