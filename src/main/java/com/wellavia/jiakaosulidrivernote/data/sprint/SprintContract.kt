/*
 * Holds one study sprint plan as an immutable data class, so changing it means calling copy(); a
 * new contract starts with syncState PENDING, an empty receipt and syncedAt 0.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

/**
 * 备考计划：突击契约 (Sprint Contract)
 * 定义学员提交的备考时长、日目标、科目及同步状态
 */
data class SprintContract(
    val id: String = "SC-DEFAULT",                  // 契约编号
    val targetDays: Int = 7,                       // 备考总天数
    val dailyTarget: Int = 50,                     // 日目标
    val subjectType: Int = 1,                      // 科目类型
    val focusTag: String = "扣分",                   // 重点标签
    val startDateStr: String = "",                  // 开始日期
    val createdAtMillis: Long = System.currentTimeMillis(), // 创建时间
    val syncState: String = SYNC_PENDING,           // 同步状态: PENDING / SYNCED
    val syncReceiptId: String = "",                 // 同步回执编号
    val syncedAt: Long = 0L                         // 同步时间
) {
    /**
     * syncState is a plain String, so nothing in this class rejects a value other than these two.
     */
    companion object {
        const val SYNC_PENDING = "PENDING"
        const val SYNC_SYNCED = "SYNCED"
    }
}
