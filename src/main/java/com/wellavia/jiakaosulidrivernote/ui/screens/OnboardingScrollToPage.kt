/*
 * Animates the given pager to the fixed index captured at construction, from a coroutine.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.pager.PagerState

internal class OnboardingScrollToPage(
    private val pager: PagerState,
    private val idx: Int
) {
    suspend operator fun invoke() {
        pager.animateScrollToPage(idx)
    }
}
