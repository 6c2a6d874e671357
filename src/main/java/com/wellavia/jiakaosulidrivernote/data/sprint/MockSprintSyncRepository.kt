/*
 * Stand-in for the sprint sync host, which this project does not rebuild.
 * Simulates syncing a contract: waits, checks the id against the stored contract, then builds a
 * receipt and saves it locally.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * 模拟契约同步：延迟后在本地生成回执编号并保存。
 */
object MockSprintSyncRepository {

    private val receiptDateFmt = SimpleDateFormat("yyyyMMdd", Locale.CHINA)

    /**
     * @return 成功时为回执编号
     */
    suspend fun syncContract(contractId: String): Result<String> {
        // The delay imitates network latency, so even a blank id fails only after it.
        delay(420)
        if (contractId.isBlank()) {
            return Result.failure(IllegalArgumentException("契约编号无效"))
        }
        val current = SprintContractStore.getOrCreateContract()
        // Fails when the stored contract was replaced after the caller read its id.
        if (current.id != contractId) {
            return Result.failure(IllegalStateException("契约已更新，请重试同步"))
        }
        val datePart = receiptDateFmt.format(Date())
        // The suffix is always four digits from 1000 to 9999, giving receipts like
        // SDS-yyyyMMdd-1234.
        val suffix = Random.nextInt(1000, 10000)
        val receipt = "SDS-$datePart-$suffix"
        val ok = SprintContractStore.markSynced(contractId, receipt, System.currentTimeMillis())
        if (!ok) {
            return Result.failure(IllegalStateException("本地保存同步回执失败"))
        }
        return Result.success(receipt)
    }
}
