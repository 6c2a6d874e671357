package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.QuestionScreen

/**
 * 题目练习页面目的地
 */
internal fun AppNavQuestionDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = { entry ->
    val practiceType = entry.arguments?.getString("practiceType") ?: "order"
    val subjectType = entry.arguments?.getInt("subjectType") ?: 1
    QuestionScreen(
        navController = navController,
        practiceType = practiceType,
        subjectType = subjectType
    )
}
