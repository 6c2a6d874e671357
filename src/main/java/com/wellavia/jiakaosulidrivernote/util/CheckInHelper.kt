/*
 * The check-in dots of the current week, Monday to Sunday: a day is checked when questions were
 * answered on it.
 */
package com.wellavia.jiakaosulidrivernote.util

import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import java.util.Calendar

object CheckInHelper {
    fun weekDots(): List<Boolean> {
        val cal = Calendar.getInstance()
        val sinceMonday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val days = StudyRecordService.recent(sinceMonday + 1)
        return (0 until 7).map { i -> i <= sinceMonday && days[i].questions > 0 }
    }
}
