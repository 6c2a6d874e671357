/*
 * Lists the four display states a daily check-in card can take.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

/**
 * 每日打卡卡片的展示状态
 */
enum class ScheduleDayStatus {
    COMPLETED,  // 已通关（达标打卡）
    ACTIVE,     // 正在进行（今日）
    BEHIND,     // 漏签/超期未达标
    UPCOMING    // 尚未到来（未来）
}
