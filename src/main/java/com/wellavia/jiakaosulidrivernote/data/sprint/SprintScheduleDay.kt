/*
 * Describes one sprint day's target, completed count, focus tag and status within
 * SprintEvaluation's schedule.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

data class SprintScheduleDay(
    val dayIndex: Int,
    val label: String,
    val targetQuestions: Int,
    val completedQuestions: Int,
    val focusTag: String,
    val status: ScheduleDayStatus,
)
