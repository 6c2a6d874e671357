/*
 * Hosts the main tabbed shell: a Scaffold whose bottom bar and content both read one saveable tab
 * index, with the content wrapped in TopicBankLoadGate. Tab changes come back through callbacks
 * that overwrite that index.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.wellavia.jiakaosulidrivernote.ui.components.TopicBankLoadGate
import com.wellavia.jiakaosulidrivernote.ui.theme.pageBackground

@Composable
fun HomeScreen(navController: NavController) {
    // rememberSaveable keeps the chosen tab across configuration changes, and 0 opens the sprint
    // plan tab first.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // Zero insets keep the Scaffold from adding system-bar padding, so paddingValues only reserves
    // the bottom bar.
    val tabInsets = WindowInsets(0, 0, 0, 0)

    Scaffold(
        bottomBar = { MainBottomNavBar(selectedTab, onSelect = { selectedTab = it }) },
        containerColor = pageBackground,
        contentWindowInsets = tabInsets,
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart,
        ) {
            TopicBankLoadGate {
                // Any index other than 0, 1 or 2 falls through to MineScreen.
                when (selectedTab) {
                    // The sprint screen gets the setter so it can switch tabs itself, for example
                    // passing 2 to open wrong-answer review.
                    0 -> SprintPlanHomeScreen(navController) { selectedTab = it }
                    1 -> QuizDrillTabScreen(navController)
                    2 -> WrongReviewTabScreen(navController)
                    else -> MineScreen(navController)
                }
            }
        }
    }
}
