/*
 * The page background of the tab screens: the plain background with a soft primary glow whose
 * strength and height are given.
 */
package com.wellavia.jiakaosulidrivernote.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight

@Composable
fun AppDecorBackground(auroraAlpha: Float, glowY: Float, content: @Composable BoxScope.() -> Unit) {
    Box(
        Modifier.fillMaxSize().background(background)
            .background(Brush.verticalGradient(0f to primaryLight.copy(alpha = auroraAlpha), glowY to background)),
        content = content
    )
}
