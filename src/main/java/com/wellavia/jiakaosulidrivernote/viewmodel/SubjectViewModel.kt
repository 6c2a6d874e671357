/*
 * The screens' shared entry to the question bank: topic lists per practice, the list of the
 * running practice, collect toggling, secrecy stats and the subject-two exam projects.
 */
package com.wellavia.jiakaosulidrivernote.viewmodel

import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.util.Prefs

data class SubjectTwoExamProject(val name: String, val iconRes: String)

object SubjectViewModel {
    /** The list of the practice on screen, kept so a recreated question screen reuses it. */
    var currentPracticeQuestions: List<TopicForm> = emptyList()

    val subject2ExamList = listOf(
        SubjectTwoExamProject("倒车入库", "enter_subject_two_p3.webp"),
        SubjectTwoExamProject("侧方位停车", "enter_subject_two_p1.webp"),
        SubjectTwoExamProject("定点停车与坡道起步", "enter_subject_two_p2.webp"),
        SubjectTwoExamProject("直角转弯", "enter_subject_two_p5.webp"),
        SubjectTwoExamProject("曲线行驶", "enter_subject_two_p4.webp"),
    )

    fun getOrderPracticeTopics(subjectType: Int) = TopicService.getPracticeTopics(subjectType, PracticeMode.ORDER)

    fun selectChoice500TopicLists(subjectType: Int, type: String): List<TopicForm> = when (type) {
        "sprint" -> TopicService.getPracticeTopics(subjectType, PracticeMode.SPRINT)
        "fallibility" -> TopicService.getPracticeTopics(subjectType, PracticeMode.FALLIBILITY)
        else -> TopicService.getPracticeTopics(subjectType, PracticeMode.HIGH)
    }

    fun selectSecrecyTopicLists(subjectType: Int) = TopicService.getPracticeTopics(subjectType, PracticeMode.SECRECY)

    fun selectSprintTopicLists(subjectType: Int) = TopicService.getPracticeTopics(subjectType, PracticeMode.SPRINT)

    /** A mock paper as the real exam sets it: 100 questions for subject 1, 50 for subject 4. */
    fun getExamTopics(subjectType: Int): List<TopicForm> =
        getOrderPracticeTopics(subjectType).shuffled().take(if (subjectType == 4) 50 else 100)

    fun getWrongPracticeTopics(subjectType: Int) = TopicService.getWrongTopics(subjectType)

    fun getAllWrongPracticeTopics() = TopicService.getWrongTopics()

    fun getAllCollectedTopics() = TopicService.getAllCollectedTopics()

    /** Flips the topic's collected mark; returns whether it is collected now. */
    fun toggleCollectStatus(topicId: Long): Boolean {
        val now = TopicService.topicDao.topic(topicId)?.isCollect != 1
        TopicService.topicDao.setCollect(topicId, if (now) 1 else 0)
        return now
    }

    /** Answered and correct counts of the secrecy paper, per subject. */
    fun updateSecrecyStats(subjectType: Int, topicId: Long, answer: String, correct: Boolean) {
        Prefs.putInt("secrecy_answered_$subjectType", Prefs.getInt("secrecy_answered_$subjectType", 0) + 1)
        if (correct) Prefs.putInt("secrecy_correct_$subjectType", Prefs.getInt("secrecy_correct_$subjectType", 0) + 1)
    }
}
