/*
 * Connects a navigation destination to SecrecyScreen by reading the integer "subjectType" argument
 * from the back-stack entry and passing it on with the stored controller.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.SecrecyScreen

class SecrecyRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Bundle.getInt returns 0 for an absent key, so the default of 1 applies only when the
        // arguments bundle itself is null.
        val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
        SecrecyScreen(navController, subjectType)
    }
}
