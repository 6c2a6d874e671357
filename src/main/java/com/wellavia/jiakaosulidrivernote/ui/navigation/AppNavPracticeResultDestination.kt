/*
 * Supplies the practice result route's content: it reads the practice type, subject, counts and
 * time from the back-stack entry and forwards them unchanged to PracticeResultScreen.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.PracticeResultScreen

/**
 * The keys total, correct, wrong and time feed totalQuestions, correctCount, wrongCount and
 * practiceTime. The defaults "order", 1 and 0 apply only when arguments is null, since getInt on a
 * bundle lacking the key returns 0.
 */
internal fun AppNavPracticeResultDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = { entry ->
    val practiceType = entry.arguments?.getString("practiceType") ?: "order"
    val subjectType = entry.arguments?.getInt("subjectType") ?: 1
    val totalQuestions = entry.arguments?.getInt("total") ?: 0
    val correctCount = entry.arguments?.getInt("correct") ?: 0
    val wrongCount = entry.arguments?.getInt("wrong") ?: 0
    val practiceTime = entry.arguments?.getInt("time") ?: 0
    
    PracticeResultScreen(
        navController = navController,
        practiceType = practiceType,
        subjectType = subjectType,
        totalQuestions = totalQuestions,
        correctCount = correctCount,
        wrongCount = wrongCount,
        practiceTime = practiceTime
    )
}
