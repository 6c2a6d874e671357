/*
 * Shows LoginScreen with the NavHostController supplied at construction; the login screen receives
 * no route arguments, since neither the scope nor the entry is passed on.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.LoginScreen

internal class LoginDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        LoginScreen(navController)
    }
}
