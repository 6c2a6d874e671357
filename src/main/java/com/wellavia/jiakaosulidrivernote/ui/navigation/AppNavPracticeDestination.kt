/*
 * Supplies the practice route's composable content, handing the controller and the subjectType
 * navigation argument to PracticeScreen.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.PracticeScreen

/**
 * Subject 1 applies only when the entry has no arguments bundle; a bundle missing the key yields 0
 * from getInt.
 */
internal fun AppNavPracticeDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = { entry ->
    val subjectType = entry.arguments?.getInt("subjectType") ?: 1
    PracticeScreen(
        navController = navController,
        subjectType = subjectType
    )
}
