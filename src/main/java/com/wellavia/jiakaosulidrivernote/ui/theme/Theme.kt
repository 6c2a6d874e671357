/*
 * The app's dark palette under both names that the screens use, and the Material theme built on it.
 */
package com.wellavia.jiakaosulidrivernote.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every colour uses alpha FF, so it is fully opaque, except softShadow below.
 */
val primary = Color(0xFF3B82F6)
val primaryLight = Color(0xFF93C5FD)
val onPrimary = Color.White
val background = Color(0xFF0F172A)
/**
 * pageBackground is the same colour as background, under a second name.
 */
val pageBackground = background
val cardBackground = Color(0xFF1E293B)
val cardBorder = Color(0xFF334155)
val divider = Color(0xFF1F2A3D)
val elevatedSurface = Color(0xFF243247)
val navSurface = Color(0xFF111C30)
val error = Color(0xFFF87171)
val errorSoft = Color(0xFF3B1D24)
val success = Color(0xFF34D399)
val successSoft = Color(0xFF12352B)
val warning = Color(0xFFFBBF24)
val accentSoft = Color(0xFF1E3A5F)
val textPrimary = Color(0xFFF1F5F9)
val textSecondary = Color(0xFF94A3B8)
val textHint = Color(0xFF64748B)
val textDisabled = Color(0xFF475569)
/**
 * Alpha 0x66 is 102 of 255, so this is black at about 40% opacity.
 */
val softShadow = Color(0x66000000)
val gradientStart = Color(0xFF2563EB)
val gradientEnd = Color(0xFF4F46E5)
val heroGradientStart = Color(0xFF1E3A8A)
val heroGradientEnd = Color(0xFF312E81)

/**
 * Maps only part of the palette into darkColorScheme, and every other role keeps that function's
 * dark defaults. Cards act as the surface, and textPrimary is used for text on both the background
 * and the surface.
 */
@Composable
fun DriverNoteTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            background = background,
            surface = cardBackground,
            error = error,
            onBackground = textPrimary,
            onSurface = textPrimary
        ),
        content = content
    )
}
