/*
 * Wraps AchievementScreen as a navigation destination, so that the route's composable invoke
 * operator takes the scope and back-stack entry a route receives and renders the screen with the
 * stored controller.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.AchievementScreen

class AchievementRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        AchievementScreen(navController)
    }
}
