package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.ExamResultScreen

/**
 * 考试结果页面目的地
 */
internal fun AppNavExamResultDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = { entry ->
    val subjectType = entry.arguments?.getInt("subjectType") ?: 1
    val score = entry.arguments?.getInt("score") ?: 0
    val totalAnswered = entry.arguments?.getInt("total") ?: 0
    val correctCount = entry.arguments?.getInt("correct") ?: 0
    val wrongCount = entry.arguments?.getInt("wrong") ?: 0
    val minutesUsed = entry.arguments?.getInt("minutes") ?: 0
    
    ExamResultScreen(
        navController = navController,
        subjectType = subjectType,
        score = score,
        totalAnswered = totalAnswered,
        correctCount = correctCount,
        wrongCount = wrongCount,
        minutesUsed = minutesUsed
    )
}
