/*
 * Holds one immutable snapshot of a sprint's progress: targets, cumulative and today's counts,
 * streak, status, certificate state and a per-day schedule list.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

data class SprintEvaluation(
    val targetDays: Int,
    val dailyTarget: Int,
    val totalTargetQuestions: Int,
    val cumulativeCompleted: Int,
    val todayCompleted: Int,
    val todayRemaining: Int,
    val fulfillmentPercent: Int,
    val fulfilledDays: Int,
    val streakDays: Int,
    val elapsedDayIndex: Int,
    val status: SprintStatus,
    val certificateUnlocked: Boolean,
    val certificateTitle: String,
    val schedule: List<SprintScheduleDay>,
)
