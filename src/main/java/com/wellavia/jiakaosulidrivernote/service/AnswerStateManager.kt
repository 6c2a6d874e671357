/*
 * Keeps a practice's resume snapshot and its progress totals in Prefs, so a practice can be
 * continued after the screen or the app restarts.
 */
package com.wellavia.jiakaosulidrivernote.service

import com.google.gson.Gson
import com.wellavia.jiakaosulidrivernote.util.Prefs

data class AnswerState(
    val currentIndex: Int,
    val selectedAnswer: String,
    val showResult: Boolean,
    val answered: Boolean,
    val isCorrect: Boolean,
    val correctCount: Int,
    val wrongCount: Int,
    val elapsedSeconds: Int,
)

data class PracticeProgressStats(
    val totalQuestions: Int,
    val answeredCount: Int,
    val correctCount: Int,
    val wrongCount: Int,
    val accuracy: Int,
)

data class PracticeProgress(
    val correctCount: Int = 0,
    val wrongCount: Int = 0,
    val stats: PracticeProgressStats? = null,
    val totalTimeSpent: Long = 0L,
)

object AnswerStateManager {
    private val gson = Gson()

    fun generatePracticeStateKey(practiceType: String, subjectType: Int) = "practice_state_${practiceType}_$subjectType"

    fun generatePracticeProgressKey(practiceType: String, subjectType: Int) = "practice_progress_${practiceType}_$subjectType"

    fun saveAnswerState(key: String, state: AnswerState) = Prefs.putString(key, gson.toJson(state))

    fun loadAnswerState(key: String): AnswerState? =
        Prefs.getString(key, "").takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, AnswerState::class.java) }

    /** The index to offer for continuing, or null when nothing was saved. */
    fun checkContinuePractice(key: String): Int? = loadAnswerState(key)?.currentIndex

    fun clearAllQuestionStates(key: String, questionCount: Int) = Prefs.removeByPrefix(listOf(key))

    fun savePracticeProgress(key: String, progress: PracticeProgress) = Prefs.putString(key, gson.toJson(progress))

    fun loadPracticeProgress(key: String): PracticeProgress? =
        Prefs.getString(key, "").takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, PracticeProgress::class.java) }
}
