/*
 * Supplies the onboarding button's label as a RowScope extension, so it must be called inside a
 * Row content slot. The isLast flag, fixed at construction, chooses between two fixed bold 16sp
 * labels.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class OnboardingNextButtonText(
    private val isLast: Boolean
) {
    // Label of the onboarding button; the last page shows the start label
    @Composable
    operator fun RowScope.invoke() {
            Text(
                text = if (isLast) "开启冲刺 ✨" else "下一步",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
}
