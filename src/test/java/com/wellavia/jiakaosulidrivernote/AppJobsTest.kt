/*
 * Drives the app from MainActivity through its own screens, and every test starts by walking
 * onboarding to the sprint tab with toHome. The helpers find nodes by text and poll for them for
 * up to 20 seconds. After each screen step, the test reads the stores directly (Prefs,
 * TopicService, DeckSrsRepository, StudyRecordService, AnswerStateManager, SprintContractStore) to
 * check that the action was saved. FreshProcess runs as the outer rule, so each test opens a newly
 * imported question bank.
 */
package com.wellavia.jiakaosulidrivernote

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
import com.wellavia.jiakaosulidrivernote.service.AnswerStateManager
import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.navigation.AppNavHost
import com.wellavia.jiakaosulidrivernote.ui.theme.DriverNoteTheme
import com.wellavia.jiakaosulidrivernote.util.LoginGuard
import com.wellavia.jiakaosulidrivernote.util.Prefs
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app's jobs, run from MainActivity through its own screens. */
@RunWith(AndroidJUnit4::class)
class AppJobsTest {
    /**
     * Order 0 makes FreshProcess the outer rule, so its after() runs only once the activity rule
     * has closed the activity.
     */
    @get:Rule(order = 0) val fresh = FreshProcess()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * fetchSemanticsNodes reads the current matches without asserting, so this can be polled in
     * waitUntil or checked with assertFalse.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil fails the test with a timeout if the text never appears within 20 seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) { shown(text) }

    private fun click(text: String) {
        waitFor(text)
        // A whole label is taken before a label that only holds the text.
        val exact = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        // Without an exact match, the first node that contains the text is clicked, such as a
        // longer option label holding "A. 3年". performScrollTo throws on nodes outside a
        // scrollable container, so runCatching lets the click go ahead anyway.
        rule.onAllNodesWithText(text, substring = !exact)[0].apply { runCatching { performScrollTo() } }.performClick()
        // The next lookup waits until recomposition and navigation have settled.
        rule.waitForIdle()
    }

    /** Splash, the onboarding pages, then the home screen with the sprint tab. */
    private fun toHome() {
        // The third tap reaches the last onboarding page, whose button reads 开启冲刺 ✨.
        repeat(3) { click("下一步") }
        click("开启冲刺 ✨")
        waitFor("今日冲刺三步走")
    }

    @Test
    fun startGoesThroughOnboardingOnceThenStraightHome() {
        // A fresh start must show the first onboarding page before anything else.
        waitFor("每天定额，按计划通关")
        toHome()
        // toHome must have stored the onboarded flag as 1. The default of 0 means it was never
        // set.
        assertEquals(1, Prefs.getInt("onboarded", 0))
        // The graph starts anew, as at a new launch; a recreation would restore its back stack.
        rule.runOnUiThread { rule.activity.setContent { DriverNoteTheme { AppNavHost(rememberNavController()) } } }
        waitFor("今日冲刺三步走")
        // With the flag set, the new graph opens home directly and no onboarding button appears.
        assertFalse(shown("下一步"))
    }

    @Test
    fun practiceNeedsLoginThenAnAnswerIsJudgedAndRecorded() {
        toHome()
        click("刷题")
        click("顺序练习")
        // Opening order practice without a stored user leads to the login screen.
        waitFor("手机号")
        rule.onNode(hasText("手机号")).performTextInput("13800000000")
        // Several nodes carry the text 登录, and a single-node lookup would fail on more than one
        // match.
        rule.onAllNodesWithText("登录").onLast().performClick()
        click("顺序练习")
        click("有效期为多少年")
        click("A. 3年")
        // single() fails unless exactly one topic was recorded wrong, so option A must have been
        // judged wrong.
        val topic = TopicService.getWrongTopics(1).single()
        assertTrue(topic.topic.contains("有效期"))
        // A fresh wrong answer puts the topic at review level 2.
        assertEquals(2, DeckSrsRepository.level(topic.id))
        assertEquals(1, StudyRecordService.today().questions)
        // The !! fails the test if no order-practice progress was saved for subject 1.
        assertEquals(1, AnswerStateManager.loadPracticeProgress(AnswerStateManager.generatePracticeProgressKey("order", 1))!!.wrongCount)
        rule.activityRule.scenario.recreate()
        // After recreation, the practice screen is shown again, positioned on question 1 of 15.
        waitFor("第 1 / 15 题")
        // The stored order-mode answer for the topic is the A chosen on screen.
        assertEquals("A", TopicService.getPracticeTopics(1, PracticeMode.ORDER).first { it.id == topic.id }.getAnswer(PracticeMode.ORDER))
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("冲刺")
        // The sprint tab's daily count includes the one answer.
        waitFor("今日 1/50")
    }

    @Test
    fun aDismissedResumeDialogStillShowsTheFirstAnswer() {
        toHome()
        // Writing the user key directly skips the login screen.
        Prefs.putString(LoginGuard.KEY_USER, "13800000000")
        click("刷题")
        click("顺序练习")
        click("A. 3年")
        // One answer and two steps forward leave a saved position to resume.
        repeat(2) { click("下一题") }
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("顺序练习")
        waitFor("是否继续上次的练习")
        // pressBack dismisses the resume dialog without choosing either option.
        Espresso.pressBack()
        click("A. 3年")
        // Tapping the same option again must not be counted, so today's total stays at 1.
        assertEquals(1, StudyRecordService.today().questions)
    }

    @Test
    fun anUndonePracticeRecreatedAfterProcessDeathKeepsToTheShorterList() {
        toHome()
        Prefs.putString(LoginGuard.KEY_USER, "13800000000")
        click("刷题")
        click("专项练习")
        // 未做题 lists only unanswered questions, which is 15 at this point.
        click("未做题")
        click("下一题")
        waitFor("第 2 / 15 题")
        // Answered meanwhile, and the process dies: the shared list is gone and the undone list reloads shorter.
        TopicService.getPracticeTopics(1, PracticeMode.ORDER).drop(1).forEach { TopicService.submitAnswer(it.id, PracticeMode.ORDER, "A") }
        // Emptying the view model's shared list makes the recreated screen reload from the bank.
        SubjectViewModel.currentPracticeQuestions = emptyList()
        rule.activityRule.scenario.recreate()
        // Every topic except the first was answered, so the reloaded list has one question.
        waitFor("第 1 / 1 题")
    }

    @Test
    fun wrongTabOpensAfterAWrongAnswerAndMarksItMastered() {
        toHome()
        Prefs.putString(LoginGuard.KEY_USER, "13800000000")
        click("刷题")
        click("顺序练习")
        click("A. 3年")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("错题")
        // The wrong tab lists the single wrongly answered question.
        click("错题 1")
        click("标为已掌握")
        waitFor("已标会了 ✓")
        // The clear button counts one mastered item.
        waitFor("清空已掌握 (1)")
        // Marking a question mastered sets its level to 0, but it stays in the wrong book until
        // cleared.
        assertEquals(0, DeckSrsRepository.level(TopicService.getWrongTopics(1).single().id))
    }

    @Test
    fun sprintContractIsConfiguredAndSaved() {
        toHome()
        click("调整契约")
        click("14天")
        click("保存契约")
        waitFor("14 天驾考冲刺契约")
        // The stored contract keeps the 14 days chosen on screen.
        assertEquals(14, SprintContractStore.getOrCreateContract().targetDays)
    }

    @Test
    fun mnemonicQuizResultLandsInQuizHistory() {
        toHome()
        click("口诀工坊")
        click("开始口诀测验")
        // Submitting with no answers chosen scores 0.
        click("提交测验")
        waitFor("得分 0")
        assertEquals(1, SprintContractStore.getQuizHistory().size)
    }

    @Test
    fun simulationExamIsSubmittedAndScored() {
        toHome()
        Prefs.putString(LoginGuard.KEY_USER, "13800000000")
        click("限时模考")
        waitFor("模拟考试")
        // Steps through the paper without answering until 交卷 appears, so the score must be 0.
        while (!shown("交卷")) click("下一题")
        click("交卷")
        waitFor("考试成绩")
        waitFor("0 分")
    }

    @Test
    fun feedbackIsRefusedEmptyAndStoredWithText() {
        toHome()
        click("我")
        click("意见反馈")
        click("提交")
        // An empty submission stores nothing.
        assertEquals("", Prefs.getString("feedback_list", ""))
        rule.onNode(hasText("反馈内容")).performTextInput("题目解析太短")
        click("提交")
        // Each entry is appended with a trailing newline, so the stored list ends with the text
        // followed by \n.
        assertTrue(Prefs.getString("feedback_list", "").endsWith("题目解析太短\n"))
    }

    @Test
    fun trafficSignsOpenByGroupAndName() {
        toHome()
        click("刷题")
        click("交通标志")
        click("警告标志")
        click("注意行人")
        waitFor("注意行人")
    }
}
