/*
 * Shows SubjectThreeTab with the stored NavHostController, in the same wrapper shape as the other
 * destinations: invoke takes a transition scope and a back-stack entry and forwards neither.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.SubjectThreeTab

internal class SubjectThreeDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        SubjectThreeTab(navController)
    }
}
