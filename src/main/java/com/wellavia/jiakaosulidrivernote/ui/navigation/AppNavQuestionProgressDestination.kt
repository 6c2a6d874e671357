package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.QuestionProgressScreen

/**
 * 答题进度页面目的地
 */
internal fun AppNavQuestionProgressDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = { entry ->
    val practiceType = entry.arguments?.getString("practiceType") ?: "order"
    val subjectType = entry.arguments?.getInt("subjectType") ?: 1
    val currentIndex = entry.arguments?.getInt("currentIndex") ?: 0
    QuestionProgressScreen(
        navController = navController,
        practiceType = practiceType,
        subjectType = subjectType,
        currentIndex = currentIndex
    )
}
