/*
 * Stores a study sprint contract and related progress data in Prefs, saving objects and lists as
 * Gson JSON and the best mock score as an int. Most contract operations go through
 * getOrCreateContract, which creates and saves a default contract the first time.
 * syncWithStudyRecord writes today's question count from StudyRecordService into the daily
 * records. It then rebuilds a per-day count list from the contract start and passes it, with a
 * combined streak, to SprintContractEngine.evaluateContract. saveQuizRoundResult updates the
 * per-tag mastery map and the quiz history together. Reads fall back to defaults or empty
 * collections when stored JSON is missing or cannot be parsed.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import com.wellavia.jiakaosulidrivernote.util.CheckInHelper
import com.wellavia.jiakaosulidrivernote.util.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 备考计划合同 + 记忆训练本地存储
 */
object SprintContractStore {

    private const val KEY_CONTRACT = "sprint_contract_v1"
    private const val KEY_DAILY_RECORDS = "sprint_daily_records_v1"
    private const val KEY_MASTERY_MAP = "mnemonic_mastery_v1"
    private const val KEY_QUIZ_HISTORY = "mnemonic_quiz_history_v1"
    private const val KEY_BEST_MOCK_SCORE = "sprint_best_mock_score_v1"

    private val gson = Gson()
    /**
     * Every stored date string uses this day-only pattern, so two records fall on the same
     * calendar day exactly when their strings are equal. The formatter is shared across calls, and
     * SimpleDateFormat is not thread-safe.
     */
    private val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private fun todayDateStr(): String = dateFmt.format(Date())

    // ─── 合同 CRUD ───────────────────────────────────────────────

    fun getOrCreateContract(): SprintContract {
        // An empty string, JSON that fails to parse, or a contract with an empty id all count as
        // no contract, and a fresh default replaces it.
        val saved = Prefs.getString(KEY_CONTRACT, "")
        if (saved.isNotEmpty()) {
            val existing = runCatching { gson.fromJson(saved, SprintContract::class.java) }.getOrNull()
            if (existing != null && existing.id.isNotEmpty()) return existing
        }
        // 第一次进入：用默认值创建合同
        val contract = SprintContract(
            id = "SC-${System.currentTimeMillis()}",
            targetDays = 7,
            dailyTarget = 50,
            subjectType = 1,
            focusTag = "扣分",
            startDateStr = todayDateStr(),
            createdAtMillis = System.currentTimeMillis(),
            syncState = SprintContract.SYNC_PENDING,
        )
        // The id is built from the current time, so without this save every call would produce a
        // new id and markSynced could never match it.
        saveContract(contract)
        return contract
    }

    fun saveContract(contract: SprintContract) {
        Prefs.putString(KEY_CONTRACT, gson.toJson(contract))
    }

    fun createOrUpdateContract(
        targetDays: Int,
        dailyTarget: Int,
        subjectType: Int,
        focusTag: String,
    ): SprintContract {
        // Each input outside the engine's supported sets falls back to its default. Only subject
        // type 4 is kept; any other value becomes 1.
        val safeDays = if (targetDays in SprintContractEngine.SUPPORTED_DAYS) targetDays
                       else 7
        val safeTarget = if (dailyTarget in SprintContractEngine.SUPPORTED_TARGETS) dailyTarget
                         else 50
        val safeSubject = if (subjectType == 4) 4 else 1
        val safeTag = if (focusTag in SprintContractEngine.SUPPORTED_TAGS) focusTag
                      else "扣分"

        // A new id is issued on every call, and the status resets to PENDING with an empty
        // receipt. A later markSynced using the previous id therefore returns false.
        val contract = SprintContract(
            id = "SC-${System.currentTimeMillis()}",
            targetDays = safeDays,
            dailyTarget = safeTarget,
            subjectType = safeSubject,
            focusTag = safeTag,
            startDateStr = todayDateStr(),
            createdAtMillis = System.currentTimeMillis(),
            syncState = SprintContract.SYNC_PENDING,
            syncReceiptId = "",
            syncedAt = 0L,
        )
        saveContract(contract)
        // 合同创建时立即同步当天已做题数
        syncWithStudyRecord()
        return contract
    }

    fun markSynced(contractId: String, receiptId: String, syncedAtMillis: Long): Boolean {
        val current = getOrCreateContract()
        // The contract is only marked SYNCED when the id matches the stored one. If nothing is
        // stored, a default contract is created first and the check fails.
        if (current.id != contractId) return false
        saveContract(
            current.copy(
                syncState = SprintContract.SYNC_SYNCED,
                syncReceiptId = receiptId,
                syncedAt = syncedAtMillis,
            )
        )
        return true
    }

    // ─── 每日记录（接入 StudyRecordService）───────────────────────

    fun getDailyRecords(): MutableList<DailyCheckRecord> {
        val saved = Prefs.getString(KEY_DAILY_RECORDS, "")
        if (saved.isEmpty()) return mutableListOf()
        val type = object : TypeToken<List<DailyCheckRecord>>() {}.type
        return runCatching { gson.fromJson<List<DailyCheckRecord>>(saved, type) }
            .getOrNull()?.toMutableList() ?: mutableListOf()
    }

    private fun saveDailyRecords(records: List<DailyCheckRecord>) {
        Prefs.putString(KEY_DAILY_RECORDS, gson.toJson(records))
    }

    /**
     * 同步今日记录：从 StudyRecordService 拉取今日题数，写入 DailyCheckRecord。
     * 返回最新的合同评估结果。
     */
    fun syncWithStudyRecord(): SprintEvaluation {
        val contract = getOrCreateContract()
        val todayStr = todayDateStr()
        val todayRecord = StudyRecordService.today()
        val questionsDone = todayRecord.questions

        val records = getDailyRecords()
        val todayIdx = records.indexOfFirst { it.dateStr == todayStr }
        // Today's entry copies the target and tag from the current contract. Entries for earlier
        // days keep the values they were saved with.
        val updatedToday = DailyCheckRecord(
            dateStr = todayStr,
            questionsDone = questionsDone,
            targetQuestions = contract.dailyTarget,
            fulfilled = questionsDone >= contract.dailyTarget,
            focusTag = contract.focusTag,
        )
        if (todayIdx >= 0) records[todayIdx] = updatedToday else records.add(updatedToday)
        // 限制最多保存 60 条历史
        val trimmed = if (records.size > 60) records.takeLast(60).toMutableList() else records
        saveDailyRecords(trimmed)

        val elapsedDays = computeElapsedDayIndex(contract.startDateStr, contract.targetDays)
        val dailyHistory = buildHistoryForContract(contract, trimmed, elapsedDays)
        val streakDays = StudyRecordService.streak()
        val hubStreak = Prefs.getInt("hub_streak_n", 0)
        val weeklyCount = CheckInHelper
            .weekDots().count { it }
        // The effective streak is the largest of the three sources. For example, a service streak
        // of 2, hub_streak_n of 5 and 3 true week dots give 5.
        val effectiveStreak = streakDays.coerceAtLeast(hubStreak.coerceAtLeast(weeklyCount))

        return SprintContractEngine.evaluateContract(
            targetDays = contract.targetDays,
            dailyTarget = contract.dailyTarget,
            focusTag = contract.focusTag,
            elapsedDayIndex = elapsedDays,
            dailyCompletedHistory = dailyHistory,
            todayCompleted = questionsDone,
            streakDays = effectiveStreak,
        )
    }

    private fun computeElapsedDayIndex(startDateStr: String, targetDays: Int): Int {
        // Returns a 1-based day index clamped to 1..targetDays, and 1 when the start date is blank
        // or cannot be parsed. For example, a start three days before today gives 3 + 1 = 4; with
        // targetDays 3 the result becomes 3.
        if (startDateStr.isBlank()) return 1
        val start = runCatching { dateFmt.parse(startDateStr) }.getOrNull() ?: return 1
        val now = runCatching { dateFmt.parse(todayDateStr()) }.getOrNull() ?: return 1
        val diff = TimeUnit.MILLISECONDS.toDays(now.time - start.time).toInt() + 1
        return diff.coerceIn(1, targetDays.coerceAtLeast(1))
    }

    /** 从已存记录构建从合同开始到今天的每日题数序列 */
    private fun buildHistoryForContract(
        contract: SprintContract,
        records: List<DailyCheckRecord>,
        elapsedDayIndex: Int,
    ): List<Int> {
        val recordMap = records.associateBy { it.dateStr }
        val start = runCatching { dateFmt.parse(contract.startDateStr) }.getOrNull()
            ?: return emptyList()
        // Produces one count per day from the start date, using 0 for days with no record. For
        // example, an index of 3 maps the start day and the two days after it. An unparseable
        // start date gives an empty list.
        return (0 until elapsedDayIndex).map { i ->
            val d = Date(start.time + TimeUnit.DAYS.toMillis(i.toLong()))
            val key = dateFmt.format(d)
            recordMap[key]?.questionsDone ?: 0
        }
    }

    // ─── 记忆训练掌握度 ──────────────────────────────────────────

    fun getMasteryMap(): Map<String, Int> {
        val saved = Prefs.getString(KEY_MASTERY_MAP, "")
        if (saved.isEmpty()) {
            // The result always has exactly the supported tags. Stored values for any other tag
            // are dropped, and the remaining values are clamped to 0..100.
            return SprintContractEngine.SUPPORTED_TAGS.associateWith { 0 }
        }
        val type = object : TypeToken<Map<String, Int>>() {}.type
        val parsed = runCatching { gson.fromJson<Map<String, Int>>(saved, type) }.getOrNull()
        // 补齐缺失标签
        return if (parsed != null) {
            SprintContractEngine.SUPPORTED_TAGS.associateWith { tag -> (parsed[tag] ?: 0).coerceIn(0, 100) }
        } else {
            SprintContractEngine.SUPPORTED_TAGS.associateWith { 0 }
        }
    }

    fun getAverageMastery(): Int {
        val map = getMasteryMap()
        if (map.isEmpty()) return 0
        // Integer division truncates the average. For example, values 50, 50 and 51 sum to 151,
        // and 151 / 3 gives 50.
        return map.values.sum() / map.size
    }

    fun saveQuizRoundResult(category: String, result: MnemonicQuizResult): Map<String, Int> {
        val current = getMasteryMap()
        val updated = SprintContractEngine.updateMastery(current, result)
        // The mastery map is written before the history. History stays in ascending order and
        // keeps only the 30 newest entries.
        Prefs.putString(KEY_MASTERY_MAP, gson.toJson(updated))

        val history = getQuizHistoryAscending().toMutableList()
        history.add(
            QuizHistoryRecord(
                id = "MQ-${System.currentTimeMillis()}",
                category = category,
                score = result.score,
                correctCount = result.correctCount,
                totalCount = result.total,
                timestampMillis = System.currentTimeMillis(),
            )
        )
        // 最多保留 30 条记忆训练记录
        val trimmed = if (history.size > 30) history.takeLast(30) else history
        Prefs.putString(KEY_QUIZ_HISTORY, gson.toJson(trimmed))
        return updated
    }

    private fun getQuizHistoryAscending(): List<QuizHistoryRecord> {
        val saved = Prefs.getString(KEY_QUIZ_HISTORY, "")
        if (saved.isEmpty()) return emptyList()
        val type = object : TypeToken<List<QuizHistoryRecord>>() {}.type
        return runCatching { gson.fromJson<List<QuizHistoryRecord>>(saved, type) }.getOrNull()
            ?: emptyList()
    }

    /**
     * Returns the history newest first.
     */
    fun getQuizHistory(): List<QuizHistoryRecord> = getQuizHistoryAscending().reversed()

    // ─── 模拟考试最高分 ──────────────────────────────────────────

    fun recordMockExamScore(score: Int) {
        val current = getBestMockScore()
        // The new score is compared before clamping, so a score of 120 above the current best is
        // stored as 100. Because the default best is 0, a first score must be above 0 to be saved.
        if (score > current) {
            Prefs.putInt(KEY_BEST_MOCK_SCORE, score.coerceIn(0, 100))
        }
    }

    fun getBestMockScore(): Int = Prefs.getInt(KEY_BEST_MOCK_SCORE, 0)
}
