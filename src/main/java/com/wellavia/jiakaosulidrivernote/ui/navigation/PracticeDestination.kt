/*
 * Shows PracticeScreen with the stored NavHostController and a fixed subject type of 1, so
 * arguments on the back-stack entry never change which subject is practised.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.PracticeScreen

internal class PracticeDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        PracticeScreen(navController, 1)
    }
}
