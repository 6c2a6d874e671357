/*
 * The start command (see README): launches MainActivity under Robolectric, lets the splash pass,
 * and prints the text of the screen. -Droute=<route> opens that route of the graph instead.
 */
package com.wellavia.jiakaosulidrivernote

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.wellavia.jiakaosulidrivernote.ui.navigation.AppNavHost
import com.wellavia.jiakaosulidrivernote.ui.theme.DriverNoteTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val route = System.getProperty("route").orEmpty()
        lateinit var nav: NavHostController
        // The activity has readied the stores; its graph is shown again, so that the route can be opened.
        if (route.isNotEmpty()) rule.runOnUiThread {
            rule.activity.setContent { DriverNoteTheme { nav = rememberNavController(); AppNavHost(nav) } }
        }
        // The splash leaves once the question bank is imported, on a thread of its own.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("科一科四 · 冲刺契约 · 口诀速记").fetchSemanticsNodes().isEmpty() }
        if (route.isNotEmpty()) {
            rule.runOnUiThread { nav.navigate(route) }
            rule.mainClock.advanceTimeBy(2_000)
            rule.waitForIdle()
            println("Back stack: " + nav.currentBackStack.value.map { it.destination.route })
        }
        println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
    }
}
