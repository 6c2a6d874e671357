/*
 * Wraps TrafficLogoCategoryScreen as a navigation destination: the constructor captures the
 * NavHostController, and the composable invoke operator renders the screen with it, so the route
 * object can be called like a function.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.TrafficLogoCategoryScreen

class TrafficLogoCategoryRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        TrafficLogoCategoryScreen(navController)
    }
}
