/*
 * Holds the display fields for one onboarding page, visible only here.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

private data class OnboardPage(
    val image: Int,
    val title: String,
    val subtitle: String,
    val detail: String,
    val tags: List<String>
)
