package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.WrongQuestionsScreen

/**
 * 另一条同样显示错题集页面的目的地
 */
internal fun AppNavWrongQuestionsRetryDestination(
    navController: NavHostController
): @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
    WrongQuestionsScreen(
        navController = navController
    )
}
