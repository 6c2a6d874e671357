/*
 * Summarizes a finished quiz: totals, score, accuracy, per-category correct and total counts,
 * missed questions.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

data class MnemonicQuizResult(
    val total: Int,
    val correctCount: Int,
    val score: Int,
    val accuracyPercent: Int,
    val categoryCorrect: Map<String, Int>,
    val categoryTotal: Map<String, Int>,
    val wrongQuestions: List<MnemonicQuizQuestion>
)
