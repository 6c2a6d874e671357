/*
 * Traffic signs from the bundled data file: the groups, the signs of a group, and one sign with
 * its meaning. Each sign shows its placeholder image from assets/signs.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.TrafficSign
import com.wellavia.jiakaosulidrivernote.data.TrafficSigns
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary

/**
 * Decodes assets/signs/<id>.png into a bitmap. The decode is remembered by sign id, so it runs
 * once per sign while the caller stays in composition, and again only when the id changes. use
 * closes the asset stream after decoding.
 */
@Composable
private fun SignImage(sign: TrafficSign, size: Dp) {
    val context = LocalContext.current
    val bitmap = remember(sign.id) { context.assets.open("signs/${sign.id}.png").use { BitmapFactory.decodeStream(it) }.asImageBitmap() }
    Image(bitmap, contentDescription = sign.name, modifier = Modifier.size(size))
}

/**
 * The set of seen sign ids is read once, when this screen enters composition, and every count
 * below is derived from it.
 */
@Composable
fun TrafficLogoCategoryScreen(navController: NavController) {
    val seen = remember { TrafficSigns.seen() }
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar("交通标志") { navController.popBackStack() }
        // Seen ids over all signs: with 12 seen out of 40, the header reads 已学 12/40.
        PageHeader("已学 ${seen.size}/${TrafficSigns.all.size}", "警告 · 禁令 · 指示")
        // One card per group, in the order groups() returns them. inGroup is called once for each
        // group on every composition of this column.
        TrafficSigns.groups().forEach { group ->
            val signs = TrafficSigns.inGroup(group)
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(14.dp)).background(cardBackground)
                    .clickable { navController.navigate("traffic_logo_list/${Uri.encode(group)}") }.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The group's first sign serves as its card icon.
                SignImage(signs.first(), 40.dp)
                Text(group, Modifier.weight(1f).padding(start = 12.dp), color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // Counts the signs of this group whose id is in the seen set. For example, 3 seen
                // out of 8 shows 3/8 ›.
                Text("${signs.count { it.id in seen }}/${signs.size} ›", color = textSecondary, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Shows the group's signs in a fixed three-column grid. Tapping a cell opens the detail route,
 * which carries the group and the sign name rather than the id.
 */
@Composable
fun TrafficLogoListScreen(navController: NavController, group: String) {
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar(group) { navController.popBackStack() }
        LazyVerticalGrid(GridCells.Fixed(3), Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Group and name are each encoded, so a slash or space in either stays inside its own
            // path segment of the detail route.
            items(TrafficSigns.inGroup(group)) { sign ->
                Column(
                    Modifier.clip(RoundedCornerShape(12.dp)).background(cardBackground)
                        .clickable { navController.navigate("traffic_logo_detail/${Uri.encode(group)}/${Uri.encode(sign.name)}") }.padding(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    SignImage(sign, 56.dp)
                    Text(sign.name, color = textPrimary, fontSize = 12.sp, maxLines = 1)
                }
            }
        }
    }
}

/**
 * Looks the sign up by group and name. Marking it seen happens in a LaunchedEffect keyed on the
 * sign, so it runs after composition and once per sign, not on every recomposition. A null result
 * skips the marking.
 */
@Composable
fun TrafficLogoDetailScreen(navController: NavController, group: String, name: String) {
    val sign = TrafficSigns.find(group, name)
    LaunchedEffect(sign) { sign?.let { TrafficSigns.markSeen(it) } }
    Column(Modifier.fillMaxSize().background(background), horizontalAlignment = Alignment.CenterHorizontally) {
        SubPageTopBar(name) { navController.popBackStack() }
        // With no match, returning from the Column lambda leaves the top bar and the message, so
        // Back still works.
        if (sign == null) { Text("未找到该标志", Modifier.padding(24.dp), color = textSecondary); return@Column }
        SignImage(sign, 160.dp)
        Text(sign.name, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp))
        Text(sign.group, color = primaryLight, fontSize = 13.sp)
        Text(sign.meaning, color = textSecondary, fontSize = 15.sp, modifier = Modifier.padding(24.dp))
    }
}
