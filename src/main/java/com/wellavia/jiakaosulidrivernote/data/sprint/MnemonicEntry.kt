/*
 * Stores one rule with its quiz prompt, correct answer, wrong-answer distractors and explanation.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

data class MnemonicEntry(
    val id: String,
    val category: String,
    val title: String,
    val rule: String,
    val questionPrompt: String,
    val correctAnswer: String,
    val distractors: List<String>,
    val explanation: String
)
