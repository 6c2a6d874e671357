/*
 * Draws one onboarding card for a pager. The instance holds the full page list, and each call of
 * invoke looks up the OnboardPage at the given index. That page's image, title, subtitle, tag
 * chips and detail text are stacked in a centered column with a rounded gradient background.
 * Everything shown comes from the page data, and the colours come from the theme values.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OnboardingPageContent(
    private val pages: List<OnboardPage>
) {
    // Content of one HorizontalPager page
    @Composable
    operator fun invoke(_pagerScope: PagerScope, index: Int) {
            // The index must lie in 0 until pages.size, because List.get throws
            // IndexOutOfBoundsException outside that range, so the pager must never ask for more
            // pages than the list holds.
            val page = pages[index]

            // The modifier order matters here. Clip comes before background so the gradient is cut
            // to the 24dp corners, the border is drawn on the same shape, and padding comes last
            // so the 22dp inset sits inside the border.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(24.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                com.wellavia.jiakaosulidrivernote.ui.theme.heroGradientStart.copy(alpha = 0.94f),
                                com.wellavia.jiakaosulidrivernote.ui.theme.background.copy(alpha = 0.96f)
                            )
                        )
                    )
                    .border(1.2.dp, com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight.copy(alpha = 0.48f), RoundedCornerShape(24.dp))
                    .padding(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // painterResource needs page.image to be a drawable resource id. ContentScale.Crop
                // fills the 182dp square and trims whichever side of a non-square image overflows
                // it.
                Image(
                    painter = painterResource(page.image),
                    contentDescription = page.title,
                    modifier = Modifier
                        .size(182.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .border(1.dp, com.wellavia.jiakaosulidrivernote.ui.theme.cardBorder, RoundedCornerShape(20.dp)),
                    contentScale = ContentScale.Crop
                )
                // The fixed spacers set the vertical rhythm of the card: 18dp before the title,
                // 4dp before the subtitle, 12dp before the tags and 16dp before the detail.
                Spacer(Modifier.height(18.dp))
                Text(
                    text = page.title,
                    color = com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = page.subtitle,
                    color = com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(12.dp))
                // Tags sit on one line with 8dp gaps and do not wrap. With an empty tags list the
                // Row has zero height, but the spacers around it still add 12 + 16 = 28dp.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip clips before it fills and borders, so the accentSoft fill and the
                    // border follow the 8dp corners. The 10dp by 4dp padding sits inside the
                    // border.
                    page.tags.forEach { tag ->
                        Text(
                            text = tag,
                            color = com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(com.wellavia.jiakaosulidrivernote.ui.theme.accentSoft)
                                .border(1.dp, com.wellavia.jiakaosulidrivernote.ui.theme.cardBorder, RoundedCornerShape(8.dp))
                                .padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // The detail text is centered with a 22sp line height, which gives 14sp text extra
                // spacing between wrapped lines.
                Text(
                    text = page.detail,
                    color = com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
            }
        }
}
