/*
 * The question bank's services over TopicDao: practice lists per mode, chapters, collected
 * topics, and recording or clearing answers.
 */
package com.wellavia.jiakaosulidrivernote.service

import com.wellavia.jiakaosulidrivernote.data.db.TopicDao
import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm

object TopicService {
    val topicDao = TopicDao()

    /** ORDER and SPRINT draw on the whole subject; the others on the topics tagged for them. */
    fun getPracticeTopics(subjectType: Int, mode: PracticeMode): List<TopicForm> = when (mode) {
        PracticeMode.ORDER -> topicDao.bySubject(subjectType)
        PracticeMode.SPRINT -> topicDao.bySubject(subjectType).shuffled()
        PracticeMode.HIGH -> topicDao.byTag(subjectType, "high")
        PracticeMode.SECRECY -> topicDao.byTag(subjectType, "secrecy")
        PracticeMode.FALLIBILITY -> topicDao.byTag(subjectType, "fallible")
    }

    fun getChaptersWithCount(subjectType: Int): List<Pair<String, Int>> = topicDao.chaptersWithCount(subjectType)

    fun getChapterTopics(subjectType: Int, chapter: String): List<TopicForm> = topicDao.bySubject(subjectType, "chapter = ?", arrayOf(chapter))

    fun getAllCollectedTopics(): List<TopicForm> = topicDao.topics("is_collect = 1")

    @get:JvmName("allCollectedTopicsNow")
    val allCollectedTopics: List<TopicForm> get() = getAllCollectedTopics()

    fun getWrongTopics(subjectType: Int? = null): List<TopicForm> =
        if (subjectType == null) topicDao.topics("wrong = 1", orderBy = "wrong_at DESC")
        else topicDao.bySubject(subjectType, "wrong = 1")

    /** Judges [answer] against the topic's standard answer and stores both; returns the verdict. */
    fun submitAnswer(id: Long, mode: PracticeMode, answer: String): Boolean {
        val correct = topicDao.topic(id)?.isCorrectAnswer(answer) ?: return false
        topicDao.saveAnswer(id, mode, answer, correct)
        return correct
    }

    fun clearPracticeAnswers(subjectType: Int, mode: PracticeMode) = topicDao.clearAnswers(subjectType, mode)
}
