/*
 * The navigation graph: every route of Routes with its destination wrapper, starting at the
 * splash. Int arguments are typed as Int, the rest as String, and url and title may be absent.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

private val intArgs = setOf("subjectType", "score", "total", "correct", "wrong", "minutes", "time", "currentIndex")

/** The typed arguments of a route pattern, one per {placeholder}. */
private fun argsOf(route: String): List<NamedNavArgument> =
    Regex("\\{(\\w+)\\}").findAll(route).map { it.groupValues[1] }.map { name ->
        navArgument(name) {
            when (name) {
                in intArgs -> { type = NavType.IntType; if (name == "subjectType") defaultValue = 1 }
                "url", "title" -> { type = NavType.StringType; nullable = true; defaultValue = null }
                else -> type = NavType.StringType
            }
        }
    }.toList()

@Composable
fun AppNavHost(navController: NavHostController) {
    NavHost(navController, startDestination = Routes.SPLASH) {
        fun route(route: String, content: @Composable androidx.compose.animation.AnimatedVisibilityScope.(androidx.navigation.NavBackStackEntry) -> Unit) =
            composable(route, argsOf(route), content = content)
        route(Routes.SPLASH) { SplashRoute(navController)(this, it) }
        route(Routes.ONBOARDING) { OnboardingDestination(navController)(this, it) }
        route(Routes.LOGIN) { LoginDestination(navController)(this, it) }
        route(Routes.HOME, AppNavHomeDestination(navController))
        route(Routes.PRACTICE) { PracticeDestination(navController)(this, it) }
        route(Routes.CATEGORY_PRACTICE) { PracticeDestination(navController)(this, it) }
        route(Routes.PRACTICE_ARG, AppNavPracticeDestination(navController))
        route(Routes.MINE, AppNavMineDestination(navController))
        route(Routes.QUESTION_ARG, AppNavQuestionDestination(navController))
        route(Routes.WRONG_QUESTIONS, AppNavWrongQuestionsDestination(navController))
        route(Routes.FAVORITES, AppNavWrongQuestionsRetryDestination(navController))
        route("${Routes.SIMULATION_EXAM}?subjectType={subjectType}", AppNavSimulationExamDestination(navController))
        route(Routes.STUDY_RECORDS, AppNavStudyRecordsDestination(navController))
        route(Routes.ACHIEVEMENTS) { AchievementRoute(navController)(this, it) }
        route(Routes.AGREEMENT_ARG) { AgreementRoute(navController)(this, it) }
        route(Routes.WEBVIEW_ARG) { WebViewRoute(navController)(this, it) }
        route(Routes.SHORTHAND_MNEMONIC) { ShorthandMnemonicDestination(navController)(this, it) }
        route(Routes.CHOICE500_ARG) { Choice500Route(navController)(this, it) }
        route(Routes.CHAPTER_QUESTIONS_ARG) { ChapterQuestionsDestination(navController)(this, it) }
        route(Routes.EXAM_RESULT_ARG, AppNavExamResultDestination(navController))
        route(Routes.PRACTICE_RESULT_ARG, AppNavPracticeResultDestination(navController))
        route(Routes.QUESTION_PROGRESS_ARG, AppNavQuestionProgressDestination(navController))
        route(Routes.SECRECY_ARG) { SecrecyRoute(navController)(this, it) }
        route(Routes.SETTINGS) { SettingsRoute(navController)(this, it) }
        route(Routes.FEEDBACK) { FeedbackRoute(navController)(this, it) }
        route(Routes.TRAFFIC_LOGO_CATEGORY) { TrafficLogoCategoryRoute(navController)(this, it) }
        route(Routes.TRAFFIC_LOGO_LIST_ARG) { TrafficLogoListRoute(navController)(this, it) }
        route(Routes.TRAFFIC_LOGO_DETAIL_ARG) { TrafficLogoDetailRoute(navController)(this, it) }
        route(Routes.SUBJECT_TWO) { SubjectTwoDestination(navController)(this, it) }
        route(Routes.SUBJECT_THREE) { SubjectThreeDestination(navController)(this, it) }
    }
}
