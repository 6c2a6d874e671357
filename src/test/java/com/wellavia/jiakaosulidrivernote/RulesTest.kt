/*
 * Checks the stores and engines directly, without the UI: answer judging, mode selection, the
 * wrong book and review levels, resume state, streaks, exam scoring, and the sprint contract with
 * its mnemonic quizzes. setUp initialises Prefs and imports the bank before each test.
 * FreshProcess then closes the bank helper, so every test starts from a new import. Most expected
 * values are read from the bank itself, such as a topic's stored answer or the first topic of a
 * type, instead of being hard-coded.
 */
package com.wellavia.jiakaosulidrivernote

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager
import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractEngine
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintStatus
import com.wellavia.jiakaosulidrivernote.service.AnswerState
import com.wellavia.jiakaosulidrivernote.service.AnswerStateManager
import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.screens.finishExam
import com.wellavia.jiakaosulidrivernote.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Calendar

/** The rules that the jobs rest on: judging, the wrong book, review levels, records, the sprint contract. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    /**
     * Drops the bank helper after each test, so the next setUp import opens a new one.
     */
    @get:Rule val fresh = FreshProcess()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Prefs must be ready before any store reads them, and the bank must be imported before
        // any TopicService query.
        Prefs.init(context)
        DatabaseManager.importBank(context)
    }

    /**
     * Returns the first subject-1 order topic of the given type, and throws if none exists. The
     * tests below treat type 1 answers as 对 or 错 and type 3 answers as comma-joined letters.
     */
    private fun topicOfType(type: Int) = TopicService.getPracticeTopics(1, PracticeMode.ORDER).first { it.topicType == type }

    @Test
    fun answersAreJudgedByType() {
        val multi = topicOfType(3)
        val letters = multi.answer.split(",")
        // Letter order is ignored for multi-choice answers: stored "A,B,D" accepts "D,B,A". A
        // single letter from the set is rejected.
        assertTrue(multi.isCorrectAnswer(letters.reversed().joinToString(",")))
        assertFalse(multi.isCorrectAnswer(letters.first()))
        val judge = topicOfType(1)
        // A true/false topic stores 对 or 错, while the pick is A or B, with A standing for 对 and B
        // for 错.
        assertTrue(judge.isCorrectAnswer(if (judge.answer == "对") "A" else "B"))
        assertFalse(judge.isCorrectAnswer(if (judge.answer == "对") "B" else "A"))
    }

    @Test
    fun practiceModesPickTheirTaggedQuestions() {
        val order = TopicService.getPracticeTopics(4, PracticeMode.ORDER)
        assertTrue(order.all { it.subjectType == 4 })
        listOf(PracticeMode.HIGH, PracticeMode.SECRECY, PracticeMode.FALLIBILITY).forEach { mode ->
            val picked = TopicService.getPracticeTopics(4, mode)
            // Each tagged mode must return a non-empty proper subset of the full subject-4 list.
            // The mode name is used as the failure message.
            assertTrue(mode.name, picked.isNotEmpty() && picked.size < order.size)
        }
        // The chapter counts must add up to the size of the full list.
        assertEquals(order.size, TopicService.getChaptersWithCount(4).sumOf { it.second })
    }

    @Test
    fun wrongAnswersFillTheWrongBookUntilMasteredOrCleared() {
        // Destructuring takes the first two type-2 topics and throws if fewer than two exist.
        val (first, second) = TopicService.getPracticeTopics(1, PracticeMode.ORDER).filter { it.topicType == 2 }
        // Picking B when the answer is A, and A otherwise, makes both answers wrong.
        listOf(first, second).forEach { t -> TopicService.submitAnswer(t.id, PracticeMode.ORDER, if (t.answer == "A") "B" else "A") }
        assertEquals(setOf(first.id, second.id), TopicService.getWrongTopics(1).map { it.id }.toSet())
        // The wrong book is kept per subject, so subject 4 stays empty.
        assertEquals(0, TopicService.getWrongTopics(4).size)
        val stats = TopicService.topicDao.getWrongQuestionStats(1)
        // Both wrong answers were given today, so the total wrong, today's wrong and today's
        // answered counts are all 2.
        assertEquals(listOf(2, 2, 2), listOf(stats.totalWrongQuestions, stats.todayWrongQuestions, stats.todayAnsweredCount))
        assertEquals(0, TopicService.topicDao.getWrongQuestionStats(4).totalWrongQuestions)

        DeckSrsRepository.setLevel(first.id, 0)
        DeckSrsRepository.setLevel(second.id, 2)
        // Level 0 counts as mastered and is skipped by review. Level 2 is still due, so only the
        // second topic returns.
        assertEquals(listOf(second.id), DeckSrsRepository.topicsForReview(1, 10).map { it.id })
        // One mastered topic out of two wrong ones gives 50 percent.
        assertEquals(50, DeckSrsRepository.masteryPercent(1))
        DeckSrsRepository.clearMasteredMistakes(context)
        // Clearing mastered mistakes removes only the level-0 topic.
        assertEquals(listOf(second.id), TopicService.getWrongTopics(1).map { it.id })
        DeckSrsRepository.clearAllMistakes(context)
        assertTrue(TopicService.getWrongTopics(1).isEmpty())
    }

    @Test
    fun practiceIsContinuedOnlyUntilCleared() {
        val key = AnswerStateManager.generatePracticeStateKey("order", 1)
        AnswerStateManager.saveAnswerState(key, AnswerState(5, "A", true, true, false, 3, 2, 60))
        assertEquals(5, AnswerStateManager.checkContinuePractice(key))
        // Another subject's key has no saved state, so nothing is offered.
        assertNull(AnswerStateManager.checkContinuePractice(AnswerStateManager.generatePracticeStateKey("order", 4)))
        AnswerStateManager.clearAllQuestionStates(key, 15)
        // After clearAllQuestionStates, the key no longer offers a resume.
        assertNull(AnswerStateManager.checkContinuePractice(key))
    }

    @Test
    fun streakCountsDaysInARowUpToYesterdayOrToday() {
        // day(n) is the date n days before today, in the service's own date format.
        fun day(back: Int) = StudyRecordService.dateOf(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -back) })
        // Overwrites study_records with one JSON object keyed by date, replacing any earlier
        // records.
        fun records(vararg back: Int) = Prefs.putString("study_records", back.joinToString(",", "{", "}") { "\"${day(it)}\":{\"date\":\"${day(it)}\",\"questions\":3,\"correct\":1}" })
        records(1, 2, 4)
        // Yesterday and the day before run unbroken, and three days back is missing, so the streak
        // is 2 even with nothing today.
        assertEquals(2, StudyRecordService.streak())
        StudyRecordService.recordAnswer(true)
        // Answering today extends the run to 3.
        assertEquals(3, StudyRecordService.streak())
        assertEquals(1, StudyRecordService.today().correct)
        records(2, 3)
        // With yesterday missing, records from two and three days back give a streak of 0.
        assertEquals(0, StudyRecordService.streak())
    }

    @Test
    fun examIsScoredOnThePaperAndRecorded() {
        val paper = TopicService.getPracticeTopics(1, PracticeMode.ORDER).take(4)
        // The first answer is the stored one, mapped from 对/错 to A/B. The second is D, which is
        // right only if D is that topic's answer.
        val answers = mapOf(paper[0].id to paper[0].answer.replace("对", "A").replace("错", "B"), paper[1].id to "D")
        val expectedCorrect = if (paper[1].isCorrectAnswer("D")) 2 else 1
        // Each of the 4 questions is worth 25. With one correct answer, the expected route is
        // exam_result/1/25/2/1/1/2.
        assertEquals("exam_result/1/${expectedCorrect * 25}/2/$expectedCorrect/${2 - expectedCorrect}/2", finishExam(1, paper, answers, 61))
        assertEquals(expectedCorrect * 25, SprintContractStore.getBestMockScore())
        // Only the two answered questions count toward today's total.
        assertEquals(2, StudyRecordService.today().questions)
    }

    @Test
    fun sprintContractStatusAndCertificate() {
        fun evaluate(day: Int, history: List<Int>, today: Int) =
            SprintContractEngine.evaluateContract(7, 20, "速度", day, history, today, 0)
        val behind = evaluate(3, listOf(20, 5), 0)
        // On day 3, the history shows 20 then 5, so the second day fell short and the contract is
        // behind.
        assertEquals(SprintStatus.BEHIND, behind.status)
        assertEquals(listOf("速度", "速度", "距离"), behind.schedule.take(3).map { it.focusTag })
        assertFalse(behind.certificateUnlocked)
        assertEquals(SprintStatus.ON_TRACK, evaluate(3, listOf(20, 20), 0).status)
        // 40+40+40+20 = 140, which is 7 days × 20. The whole quota is met by day 5, so the
        // contract completes early and unlocks the certificate.
        val early = evaluate(5, listOf(40, 40, 40, 20), 0)
        assertEquals(SprintStatus.COMPLETED, early.status)
        assertTrue(early.certificateUnlocked)
        assertEquals("7天驾考冲刺全勤达标证书", early.certificateTitle)
    }

    @Test
    fun contractFollowsTodaysAnswers() {
        SprintContractStore.createOrUpdateContract(7, 20, 1, "扣分")
        // Twenty answers, half correct, meet today's target of 20 exactly.
        repeat(20) { StudyRecordService.recordAnswer(it % 2 == 0) }
        val evaluation = SprintContractStore.syncWithStudyRecord()
        // Syncing takes today's count from the study record.
        assertEquals(20, evaluation.todayCompleted)
        assertEquals(0, evaluation.todayRemaining)
        assertTrue(SprintContractStore.getDailyRecords().single().fulfilled)
    }

    @Test
    fun mnemonicRoundIsScoredAndBlendedIntoMastery() {
        val round = SprintContractEngine.generateQuizRound("扣分", 7)
        val answers = round.take(3).associate { it.entryId to it.correctAnswer }
        val result = SprintContractEngine.scoreQuizRound(round, answers)
        // The score is the integer percentage correct, so 3 right out of 10 gives 30.
        assertEquals(3 * 100 / round.size, result.score)
        assertEquals(round.size - 3, result.wrongQuestions.size)
        val mastery = SprintContractStore.saveQuizRoundResult("扣分", result)
        // The saved mastery is the round's score, raised to at least 10.
        assertEquals(result.score.coerceAtLeast(10), mastery.getValue("扣分"))
        assertEquals(result.score, SprintContractStore.getQuizHistory().single().score)
        // With full marks in the category, the old 50 is weighted 4 and the new 100 is weighted 6:
        // (50×4+100×6)/10 = 80.
        assertEquals((50 * 4 + 100 * 6) / 10, SprintContractEngine.updateMastery(mapOf("扣分" to 50), result.copy(categoryCorrect = mapOf("扣分" to round.size), categoryTotal = mapOf("扣分" to round.size)))["扣分"])
    }

    @Test
    fun questionsFindTheirOwnMnemonic() {
        // The highway warning sign, the night crossing without signal lights, the highway following distance.
        listOf("jl_3", "dg_3", "jl_4").forEach { id ->
            val prompt = SprintContractEngine.MNEMONIC_BANK.first { it.id == id }.questionPrompt
            // The prompt serves as the failure message, and a null match fails against the
            // expected id.
            assertEquals(prompt, id, SprintContractEngine.matchMnemonicForQuestion(prompt)?.id)
        }
    }
}
