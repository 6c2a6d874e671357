/*
 * Holds one day's practice tally against a target, defaulting to 50 questions.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

data class DailyCheckRecord(
    val dateStr: String = "",
    val questionsDone: Int = 0,
    val targetQuestions: Int = 50,
    val fulfilled: Boolean = false,
    val focusTag: String = "扣分"
)
