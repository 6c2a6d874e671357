/*
 * Shared Compose pieces for the tabbed screens: a bottom navigation bar, gradient page and
 * sub-page headers, a tip banner, section titles and two tappable card styles. Apart from one
 * remembered interaction source per navigation item, nothing here holds state. The selected tab,
 * taps and back presses all go back to the caller through the selected index and the onSelect,
 * onClick and onBack lambdas. Colours come from the theme constants, so changing a theme value
 * changes every piece here. Both card styles apply the caller's modifier first, so callers set
 * width or weight and the card adds its fixed height, shadow and clip.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.wellavia.jiakaosulidrivernote.R
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.divider
import com.wellavia.jiakaosulidrivernote.ui.theme.gradientEnd
import com.wellavia.jiakaosulidrivernote.ui.theme.gradientStart
import com.wellavia.jiakaosulidrivernote.ui.theme.heroGradientEnd
import com.wellavia.jiakaosulidrivernote.ui.theme.heroGradientStart
import com.wellavia.jiakaosulidrivernote.ui.theme.navSurface
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.softShadow
import com.wellavia.jiakaosulidrivernote.ui.theme.textHint
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary

/**
 * The bar is stateless: the caller owns selected and must update it from onSelect, or a tap shows
 * no change. A selected value outside 0..3 leaves every tab unhighlighted.
 */
@Composable
fun MainBottomNavBar(selected: Int, onSelect: (Int) -> Unit) {
    // Each triple holds the icon resource, the label and the index sent to onSelect. The index is
    // the third element, not the list position, so reordering the list keeps each tab's index.
    val items = listOf(
        Triple(R.drawable.ic_nav_today, "冲刺", 0),
        Triple(R.drawable.ic_nav_deck, "刷题", 1),
        Triple(R.drawable.ic_wrong_book, "错题", 2),
        Triple(R.drawable.ic_nav_mine, "我", 3)
    )
    // navigationBarsPadding comes after background, so the surface colour fills behind the system
    // navigation bar while the items sit above it.
    Column(Modifier.fillMaxWidth().background(navSurface).navigationBarsPadding()) {
        HorizontalDivider(thickness = 0.8.dp, color = divider)
        Row(
            modifier = Modifier.fillMaxWidth().height(60.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The triple is destructured in place. A tab is active only when its third element
            // equals selected.
            items.forEach { (icon, title, idx) ->
                val active = selected == idx
                // This remember sits inside a loop over a fixed list, so each tab keeps the same
                // source across recompositions. The source is passed together with indication =
                // null, so taps show no ripple.
                val interactionSource = remember { MutableInteractionSource() }
                // weight(1f) gives each tab an equal quarter of the row, so SpaceAround has no
                // leftover space to spread and the whole quarter is tappable.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(interactionSource = interactionSource, indication = null) { onSelect(idx) },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A 34x3dp indicator hangs from the top edge, rounded only at the bottom. It
                    // turns transparent rather than being removed, so icons and labels never shift
                    // when the selection changes.
                    Box(
                        modifier = Modifier
                            .width(34.dp)
                            .height(3.dp)
                            .clip(RoundedCornerShape(bottomEnd = 3.dp, bottomStart = 3.dp))
                            .background(if (active) primaryLight else Color.Transparent)
                    )
                    // This spacer and the matching one at the end split the remaining height
                    // equally, which centres the icon and label vertically below the indicator.
                    Spacer(modifier = Modifier.weight(1f))
                    // The label doubles as the content description. Inactive icons are dimmed to
                    // 52% alpha instead of being tinted.
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = title,
                        modifier = Modifier.size(23.dp).alpha(if (active) 1f else 0.52f),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = title,
                        color = if (active) primaryLight else textSecondary,
                        fontSize = 11.sp,
                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The subtitle defaults to empty, which means no subtitle line.
 */
@Composable
fun PageHeader(title: String, subtitle: String = "") {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(bottomEnd = 24.dp, bottomStart = 24.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        heroGradientStart,
                        heroGradientEnd,
                        gradientEnd.copy(alpha = 0.85f)
                    )
                )
            )
            .statusBarsPadding()
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        // The modifier order puts the clip before the padding, so these offset circles may extend
        // into the padding area and are trimmed only at the header's outer edge. For example, with
        // 20dp horizontal padding, the 120dp circle at TopEnd shifted right by 20dp ends flush
        // with the outer right edge.
        Box(
            Modifier
                .size(120.dp)
                .align(Alignment.TopEnd)
                .offset(x = 20.dp, y = (-24).dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.08f))
        )
        // The smaller circle sits at BottomStart and is shifted 16dp left into the 20dp padding,
        // leaving it 4dp from the edge, and 8dp down into the 18dp bottom padding.
        Box(
            Modifier
                .size(72.dp)
                .align(Alignment.BottomStart)
                .offset(x = (-16).dp, y = 8.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.06f))
        )
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // An empty subtitle drops both the text and its spacer, so the title alone stays
            // centred without a trailing gap.
            if (subtitle.isNotEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(subtitle, color = textSecondary, fontSize = 12.sp)
            }
        }
    }
}

/**
 * shadow is applied before clip using the same 14dp shape, so the shadow is drawn outside the
 * rounded card and matches its outline.
 */
@Composable
fun TabTipBanner(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 2.dp, shape = RoundedCornerShape(14.dp), ambientColor = softShadow, spotColor = softShadow)
            .clip(RoundedCornerShape(14.dp))
            .background(cardBackground)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(primary))
        Spacer(modifier = Modifier.width(10.dp))
        // The tip has no maxLines, so long text wraps and the banner grows taller.
        Text(
            text = text,
            color = textSecondary,
            fontSize = 13.sp,
            lineHeight = 18.sp
        )
    }
}

/**
 * The subtitle is optional and shown beneath the title in the hint colour. The row's vertical
 * centring keeps the accent bar level with the title block.
 */
@Composable
fun SectionTitle(title: String, subtitle: String = "") {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 4x18dp accent bar uses a vertical theme gradient, clipped to 2dp corners.
        Box(
            Modifier
                .width(4.dp)
                .height(18.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Brush.verticalGradient(listOf(gradientStart, gradientEnd)))
        )
        Spacer(modifier = Modifier.width(10.dp))
        Column {
            Text(title, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            if (subtitle.isNotEmpty()) Text(subtitle, color = textHint, fontSize = 11.sp)
        }
    }
}

/**
 * The height is fixed at 112dp. The gradient fades the base colour to 85% alpha, so the card's far
 * corner lets through whatever is behind it. clickable comes after clip so the ripple stays inside
 * the rounded shape, and padding comes after clickable so the padded edges are tappable too.
 */
@Composable
fun GridCard(
    title: String,
    subtitle: String,
    color: Color,
    textColor: Color,
    iconText: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .height(112.dp)
            .shadow(elevation = 8.dp, shape = RoundedCornerShape(22.dp), ambientColor = softShadow, spotColor = softShadow)
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.linearGradient(listOf(color, color.copy(alpha = 0.92f), color.copy(alpha = 0.85f))))
            .clickable(onClick = onClick)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // iconText sits on a 32dp square tinted with textColor at 14% alpha, so the badge
            // contrasts with whichever card colour is passed.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(textColor.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                Text(iconText, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // This weighted spacer pushes the chevron to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            Text("›", color = textColor.copy(alpha = 0.55f), fontSize = 20.sp)
        }
        // This weighted spacer pushes the title and subtitle to the bottom of the fixed-height
        // card. Only the subtitle is limited to one line.
        Spacer(modifier = Modifier.weight(1f))
        Text(title, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(3.dp))
        Text(subtitle, color = textColor.copy(alpha = 0.8f), fontSize = 11.sp, maxLines = 1)
    }
}

/**
 * This card matches GridCard's layering order but is taller (132dp) with 18dp padding. It shows
 * iconText bare at 22sp and adds a fixed label chip on the right.
 */
@Composable
fun VideoGridCard(
    title: String,
    subtitle: String,
    color: Color,
    textColor: Color,
    iconText: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .height(132.dp)
            .shadow(elevation = 8.dp, shape = RoundedCornerShape(22.dp), ambientColor = softShadow, spotColor = softShadow)
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.linearGradient(listOf(color, color.copy(alpha = 0.88f))))
            .clickable(onClick = onClick)
            .padding(18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(iconText, color = textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.weight(1f))
            // The chip's background is textColor at 15% alpha, so it follows the card's text
            // colour the same way GridCard's badge does.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(textColor.copy(alpha = 0.15f))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text("精讲", color = textColor, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        Text(title, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = textColor.copy(alpha = 0.8f), fontSize = 11.sp, maxLines = 1)
    }
}

/**
 * The back glyph is a 44dp square tap target that calls onBack.
 */
@Composable
fun SubPageTopBar(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(bottomEnd = 22.dp, bottomStart = 22.dp))
            .background(Brush.linearGradient(listOf(heroGradientStart, heroGradientEnd)))
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "‹",
            modifier = Modifier.size(44.dp).clickable { onBack() },
            color = textPrimary,
            fontSize = 34.sp,
            textAlign = TextAlign.Center
        )
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // This 44dp spacer mirrors the back button, so the weighted title is centred on the full
        // width. For example, on a 360dp screen with 4dp row padding, the title gets 360 − 8 − 88
        // = 264dp centred at 180dp.
        Spacer(modifier = Modifier.width(44.dp))
    }
}
