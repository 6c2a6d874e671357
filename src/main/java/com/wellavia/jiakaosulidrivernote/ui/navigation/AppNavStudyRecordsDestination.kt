package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.StudyRecordsScreen

/**
 * 学习记录页面目的地
 */
internal fun AppNavStudyRecordsDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
    StudyRecordsScreen(
        navController = navController
    )
}
