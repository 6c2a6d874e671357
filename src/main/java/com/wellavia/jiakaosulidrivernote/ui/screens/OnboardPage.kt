/*
 * Holds the display fields for one onboarding page.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

internal data class OnboardPage(
    val image: Int,
    val title: String,
    val subtitle: String,
    val detail: String,
    val tags: List<String>
)
