/*
 * Connects a navigation destination to TrafficLogoDetailScreen by reading the "group" and "name"
 * string arguments from the back-stack entry and passing them on with the stored controller.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.TrafficLogoDetailScreen

class TrafficLogoDetailRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Each key falls back to an empty string on its own, so a missing name leaves a present
        // group unchanged, and the reverse.
        val group = backStackEntry.arguments?.getString("group") ?: ""
        val name = backStackEntry.arguments?.getString("name") ?: ""
        TrafficLogoDetailScreen(navController, group, name)
    }
}
