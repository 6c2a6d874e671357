/*
 * Connects a navigation destination to TrafficLogoListScreen by reading the "group" string
 * argument from the back-stack entry and passing it on with the controller captured at
 * construction.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.TrafficLogoListScreen

class TrafficLogoListRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A null arguments bundle or a missing key both give an empty string, so the screen never
        // receives null.
        val group = backStackEntry.arguments?.getString("group") ?: ""
        TrafficLogoListScreen(navController, group)
    }
}
