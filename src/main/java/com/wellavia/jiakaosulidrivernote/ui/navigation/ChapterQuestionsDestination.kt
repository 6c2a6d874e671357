/*
 * Shows ChapterQuestionsScreen with the NavHostController and with the subjectType and chapter
 * values taken from the back-stack entry's arguments.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.wellavia.jiakaosulidrivernote.ui.screens.ChapterQuestionsScreen
import java.net.URLDecoder

internal class ChapterQuestionsDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        val args = entry.arguments
        // The fallback of 1 is used only when the argument bundle itself is null.
        val subjectType = args?.getInt("subjectType") ?: 1
        // The chapter arrives URL-encoded, so for example "Part+1" becomes "Part 1".
        val chapter = URLDecoder.decode(
            args?.getString("chapter") ?: "", "UTF-8"
        )
        ChapterQuestionsScreen(navController, subjectType, chapter)
    }
}
