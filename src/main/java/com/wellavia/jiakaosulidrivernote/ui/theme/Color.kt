/*
 * The capitalised names that some screens import for the palette of Theme.kt; each points at its
 * lowercase twin.
 */
package com.wellavia.jiakaosulidrivernote.ui.theme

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
