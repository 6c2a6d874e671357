/*
 * Shows SubjectTwoTab for its route, giving it the NavHostController held since construction; no
 * value from the transition scope or the back-stack entry reaches the tab.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.SubjectTwoTab

internal class SubjectTwoDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        SubjectTwoTab(navController)
    }
}
