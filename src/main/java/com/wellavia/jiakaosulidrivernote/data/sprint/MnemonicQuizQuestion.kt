/*
 * One quiz item tied to an entry id, with its answer options.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

data class MnemonicQuizQuestion(
    val entryId: String,
    val category: String,
    val prompt: String,
    val options: List<String>,
    val correctAnswer: String,
    val explanation: String
)
