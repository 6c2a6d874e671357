/*
 * Connects a navigation destination to WebViewScreen by reading the "url" and "title" string
 * arguments from the back-stack entry and passing them on with the stored controller.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.WebViewScreen

class WebViewRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Neither value has a fallback, so a missing bundle or key reaches WebViewScreen as null,
        // and the screen must accept nullable url and title.
        val url = backStackEntry.arguments?.getString("url")
        val title = backStackEntry.arguments?.getString("title")
        WebViewScreen(navController, url, title)
    }
}
