package com.wellavia.jiakaosulidrivernote.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val primary = Color(0xFF2F6BFF)
val primaryLight = Color(0xFFE6EEFF)
val onPrimary = Color.White
val background = Color(0xFFF5F7FB)
val pageBackground = background
val cardBackground = Color.White
val cardBorder = Color(0xFFE3E8F0)
val divider = Color(0xFFEDF0F5)
val elevatedSurface = Color(0xFFFAFBFF)
val navSurface = Color.White
val error = Color(0xFFE5484D)
val errorSoft = Color(0xFFFDECEC)
val success = Color(0xFF22A06B)
val successSoft = Color(0xFFE3F6EC)
val warning = Color(0xFFF59E0B)
val accentSoft = Color(0xFFFFF4E0)
val textPrimary = Color(0xFF1F2937)
val textSecondary = Color(0xFF6B7280)
val textHint = Color(0xFF9CA3AF)
val textDisabled = Color(0xFFC4C9D2)
val softShadow = Color(0x1A1F2937)
val gradientStart = Color(0xFF2F6BFF)
val gradientEnd = Color(0xFF5B8CFF)
val heroGradientStart = Color(0xFF1E4FD8)
val heroGradientEnd = Color(0xFF4F86FF)

val Primary = primary
val PrimaryLight = primaryLight
val OnPrimary = onPrimary
val Background = background
val CardBackground = cardBackground
val CardBorder = cardBorder
val Divider = divider
val ElevatedSurface = elevatedSurface
val NavSurface = navSurface
val Error = error
val ErrorSoft = errorSoft
val Success = success
val SuccessSoft = successSoft
val AccentSoft = accentSoft
val TextPrimary = textPrimary
val TextSecondary = textSecondary
val TextDisabled = textDisabled
val GradientStart = gradientStart
val HeroGradientStart = heroGradientStart
val HeroGradientEnd = heroGradientEnd

@Composable
fun DriverNoteTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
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
