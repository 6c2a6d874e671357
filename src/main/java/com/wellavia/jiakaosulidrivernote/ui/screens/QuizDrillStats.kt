/*
 * Reads the subject from shared int state and builds one snapshot with order and HIGH practice
 * completion, a secrecy topic count and mastery.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode

/**
 * 按当前科目统计练习进度：
 * [com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel.getOrderPracticeTopics] 顺序练习与
 * [com.wellavia.jiakaosulidrivernote.service.TopicService.getPracticeTopics] (HIGH) 的已答题数与百分比、
 * 保密专区题数，以及 [com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository.masteryPercent] 掌握度。
 */
internal suspend fun loadDrillStats(subjectTypeState: androidx.compose.runtime.MutableIntState): DrillStatsSnapshot {
    // Read once, so every query below uses the same subject.
    val subjectType = subjectTypeState.intValue
    val orderList = com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel.getOrderPracticeTopics(subjectType)
    // A topic counts as done when its ORDER answer is non-empty.
    val orderDone = orderList.count { it.getAnswer(PracticeMode.ORDER).isNotEmpty() }
    // Integer division rounds down, and an empty list gives 0. For example, 7 of 30 gives 23.
    val orderPct = if (orderList.isEmpty()) 0 else orderDone * 100 / orderList.size

    val highList = com.wellavia.jiakaosulidrivernote.service.TopicService.getPracticeTopics(subjectType, PracticeMode.HIGH)
    val highDone = highList.count { it.getAnswer(PracticeMode.HIGH).isNotEmpty() }
    val highPct = if (highList.isEmpty()) 0 else highDone * 100 / highList.size

    val secrecyCount = com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
        .selectSecrecyTopicLists(subjectType).size

    val masteryPct = com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository.masteryPercent(subjectType)
    // Arguments are positional, so their order must match the snapshot constructor.
    return DrillStatsSnapshot(
        orderPct, orderDone, orderList.size,
        highPct, secrecyCount, masteryPct
    )
}
