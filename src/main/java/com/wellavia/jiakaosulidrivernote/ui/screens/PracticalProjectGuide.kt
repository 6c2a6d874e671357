/*
 * Groups one practical project's texts, icon and ordered steps, visible only here.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

private data class PracticalProjectGuide(
    val name: String,
    val iconRes: Int,
    val keyPoint: String,
    val penaltyLine: String,
    val steps: List<String>
)
