package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.SimulationExamScreen

/**
 * 模拟考试页面目的地
 */
internal fun AppNavSimulationExamDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = { entry ->
    val subjectType = entry.arguments?.getInt("subjectType") ?: 1
    SimulationExamScreen(
        navController = navController,
        subjectType = subjectType
    )
}
