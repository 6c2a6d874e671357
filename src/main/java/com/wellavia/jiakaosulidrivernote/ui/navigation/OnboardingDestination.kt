/*
 * Shows OnboardingScreen with the NavHostController supplied at construction, so that screen
 * handles any onward navigation itself; neither invoke parameter is forwarded to it.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.OnboardingScreen

internal class OnboardingDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        OnboardingScreen(navController)
    }
}
