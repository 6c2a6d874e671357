package com.wellavia.jiakaosulidrivernote.data.sprint

/**
 * 随测历史成绩记录
 */
data class QuizHistoryRecord(
    val id: String = "",
    val category: String = "全部",
    val score: Int = 0,
    val correctCount: Int = 0,
    val totalCount: Int = 6,
    val timestampMillis: Long = System.currentTimeMillis()
)
