/*
 * The pages around the start: the splash (waits for the question bank, then onboarding on the
 * first run or home), the onboarding pager, and the agreement and H5 pages in an Android WebView
 * with MoorJsCallback as its script interface.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.R
import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager
import com.wellavia.jiakaosulidrivernote.ui.navigation.Routes
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.cardBorder
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.util.Prefs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Set once the onboarding was finished; the splash then goes straight home. */
internal const val KEY_ONBOARDED = "onboarded"

/**
 * Waits for DatabaseManager.awaitImport, given the application context, then pauses 600 ms before
 * choosing the next route. Because the LaunchedEffect is keyed on Unit, this runs once while the
 * splash stays in composition, and neither home nor onboarding is reached until the import call
 * returns. Meanwhile the logo column below is what the user sees.
 */
@Composable
fun SplashScreen(navController: NavController) {
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        DatabaseManager.awaitImport(context.applicationContext)
        delay(600)
        // On a first run the flag is missing, so getInt returns the default 0 and the route is
        // onboarding. Only after the onboarding's last button has stored 1 does the splash go to
        // home.
        navController.navigate(if (Prefs.getInt(KEY_ONBOARDED, 0) == 1) Routes.HOME else Routes.ONBOARDING) {
            // Removing the splash from the back stack, itself included, means Back from the next
            // page leaves the app instead of showing the splash again.
            popUpTo(Routes.SPLASH) { inclusive = true }
        }
    }
    Column(
        Modifier.fillMaxSize().background(background),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center
    ) {
        Image(painterResource(R.drawable.icon_app_logo), contentDescription = "驾考速利", Modifier.size(96.dp))
        Spacer(Modifier.height(16.dp))
        Text("驾考速利", color = textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text("科一科四 · 冲刺契约 · 口诀速记", color = textSecondary, fontSize = 13.sp)
    }
}

/**
 * The pager's page count, the dot row and the isLast test all come from this list's size. An entry
 * added here gets its own page and dot with no other change.
 */
private val onboardPages = listOf(
    OnboardPage(R.drawable.ic_nav_today, "冲刺契约", "每天定额，按计划通关", "设定天数与日目标，做题进度自动打卡，全勤解锁冲刺证书。", listOf("日程", "打卡", "证书")),
    OnboardPage(R.drawable.ic_nav_deck, "题库刷题", "顺序 · 高频 · 易错 · 模考", "科目一、科目四分章节练习，限时全真模拟考试。", listOf("科目一", "科目四", "模考")),
    OnboardPage(R.drawable.ic_wrong_book, "错题回炉", "错题自动进本，到期再练", "答错的题进入回炉队列，标记会了即可出列。", listOf("错题本", "笔记", "星标")),
    OnboardPage(R.drawable.ic_skill_book, "口诀速记", "一句口诀记住一类题", "扣分、速度、距离、灯光四类口诀配对测验。", listOf("口诀", "测验", "掌握度")),
)

@Composable
fun OnboardingScreen(navController: NavController) {
    val pager = rememberPagerState { onboardPages.size }
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition from the pager's current page. With four pages it is true
    // only at index 3, which switches the button's label and action.
    val isLast = pager.currentPage == onboardPages.size - 1
    Column(Modifier.fillMaxSize().background(background).padding(20.dp)) {
        // Remembered so the same content object serves every recomposition. The pager calls it
        // with its PagerScope as the receiver and the page index.
        val pageContent = remember { OnboardingPageContent(onboardPages) }
        HorizontalPager(pager, Modifier.weight(1f)) { pageContent(this, it) }
        Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.Center) {
            // One dot per page, filled with the primary colour for the current page. A tap starts
            // the jump in the remembered coroutine scope rather than inside the click handler.
            onboardPages.indices.forEach { i ->
                Box(
                    Modifier.padding(4.dp).size(10.dp).clip(CircleShape).background(if (i == pager.currentPage) primary else cardBorder)
                        .clickable { scope.launch { OnboardingScrollToPage(pager, i)() } }
                )
            }
        }
        // On the last page, the button stores the onboarded flag before navigating, so the
        // splash's next check already sees 1. On any other page it only moves the pager forward.
        Button(
            onClick = {
                if (isLast) {
                    Prefs.putInt(KEY_ONBOARDED, 1)
                    // Clears onboarding from the back stack, so Back from home does not return to
                    // it. The splash was already removed when it navigated here.
                    navController.navigate(Routes.HOME) { popUpTo(Routes.ONBOARDING) { inclusive = true } }
                } else scope.launch { OnboardingScrollToNext(pager)() }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
        ) { with(OnboardingNextButtonText(isLast)) { invoke() } }
        // These links are shown on every page, not only the last one, so the agreement text can be
        // opened before the user continues.
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.Center) {
            Text("继续即表示同意", color = textSecondary, fontSize = 11.sp)
            Text("《用户协议》", color = primaryLight, fontSize = 11.sp, modifier = Modifier.clickable {
                // The full page address is encoded so that its colon and slashes stay inside the
                // route's url query value. The title is appended unencoded.
                navController.navigate("agreement?url=${Uri.encode(AGREEMENT_BASE + "user")}&title=用户协议")
            })
            Text("《隐私政策》", color = primaryLight, fontSize = 11.sp, modifier = Modifier.clickable {
                navController.navigate("agreement?url=${Uri.encode(AGREEMENT_BASE + "privacy")}&title=隐私政策")
            })
        }
    }
}

/** The same agreement pages that the mine tab opens. */
private const val AGREEMENT_BASE = "https://api.agreements.example/agreement/YOUR_APP_ID/"

/**
 * A missing title falls back to the default agreement heading. The null or blank URL case is
 * handled in WebPage.
 */
@Composable
fun AgreementScreen(navController: NavController, url: String?, title: String?) = WebPage(navController, url, title ?: "协议")

/**
 * A missing title shows as an empty bar title rather than a default.
 */
@Composable
fun WebViewScreen(navController: NavController, url: String?, title: String?) = WebPage(navController, url, title ?: "")

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun WebPage(navController: NavController, url: String?, title: String) {
    Column(Modifier.fillMaxSize().background(background)) {
        SubPageTopBar(title) { navController.popBackStack() }
        // A null or blank URL shows a message instead of a WebView. return@Column leaves only the
        // column's lambda, so the top bar stays and can still pop back.
        if (url.isNullOrBlank()) {
            Text("页面地址为空", color = textSecondary, modifier = Modifier.padding(24.dp))
            return@Column
        }
        // The factory runs once, when the view is created, so the URL is loaded a single time.
        // Without an update block, a later change to url does not reload the page.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // Setting a WebViewClient keeps link navigation inside this view instead of
                    // handing it to another app.
                    webViewClient = WebViewClient()
                    // Scripts must be enabled for the page's own code and for its calls into the
                    // interface added next, which page scripts reach under the name "moor".
                    settings.javaScriptEnabled = true
                    // The page's close event arrives off the UI thread; the pop is posted back to it.
                    addJavascriptInterface(MoorJsCallback { Handler(Looper.getMainLooper()).post { navController.popBackStack() } }, "moor")
                    // url is non-null here because of the isNullOrBlank check above.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
