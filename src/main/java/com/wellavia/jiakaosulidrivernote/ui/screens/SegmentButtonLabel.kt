/*
 * Renders a bold 13sp text label inside a RowScope. The label's text is chosen from the shared
 * segment index and is read again on each recomposition.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class SegmentButtonLabel(
    private val segment: MutableIntState,
) : @Composable ((RowScope) -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
                text = when (segment.intValue) {
                    0 -> "开始回炉"
                    1 -> "练全部错题"
                    else -> "刷星标题"
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
        )
    }
}
