/*
 * Renders a single-line, semibold 12sp label in the theme's primary color. Its text depends on a
 * mastered count that is fixed when the object is built.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight

internal class ClearButtonLabel(
    private val masteredWrongCount: Int,
) : @Composable ((RowScope) -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
                text = if (masteredWrongCount > 0) "清空已掌握 ($masteredWrongCount)" else "清空错题记录",
                color = primaryLight,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
        )
    }
}
