/*
 * Shows ShorthandMnemonicScreen with the NavHostController given at construction; the screen gets
 * no route arguments, since nothing from the back-stack entry is passed to it.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.ShorthandMnemonicScreen

internal class ShorthandMnemonicDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        ShorthandMnemonicScreen(navController)
    }
}
