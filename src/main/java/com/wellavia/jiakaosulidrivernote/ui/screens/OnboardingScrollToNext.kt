/*
 * Animates the pager one page past whatever page is current when invoke runs.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.pager.PagerState

internal class OnboardingScrollToNext(
    private val pager: PagerState
) {
    suspend operator fun invoke() {
        pager.animateScrollToPage(pager.currentPage + 1)
    }
}
