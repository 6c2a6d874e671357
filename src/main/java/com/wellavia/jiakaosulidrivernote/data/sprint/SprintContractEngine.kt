/*
 * Pure, stateless logic for a driving-test sprint feature. It turns a multi-day practice contract
 * into a per-day schedule, an overall status and certificate text. It holds a fixed bank of
 * mnemonic entries. It builds reproducible six-question quizzes from that bank, scores the answers
 * and blends the scores into per-tag mastery. It also maps free question text to a bank entry by
 * keyword. The intended chain is generateQuizRound, then the user's answers keyed by entryId, then
 * scoreQuizRound, then updateMastery with the previously stored map. SUPPORTED_TAGS ties these
 * together because it matches the category strings used in the bank.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

import kotlin.random.Random

/**
 * Holds no mutable state, so every function returns the same output for the same arguments, apart
 * from the caller-supplied seed in quiz generation.
 */
object SprintContractEngine {

    val SUPPORTED_DAYS = listOf(7, 14, 21)
    val SUPPORTED_TARGETS = listOf(20, 50, 80, 100)
    /**
     * Order matters. Index 0 is the fallback focus tag, indices drive the every-third-day rotation
     * in evaluateContract, and updateMastery emits keys in this order. The strings must equal
     * MnemonicEntry.category values for filtering and mastery to line up.
     */
    val SUPPORTED_TAGS = listOf("扣分", "速度", "距离", "灯光")

    /**
     * elapsedDayIndex is 1-based. Past days read dailyCompletedHistory at index day-1, the current
     * day always uses todayCompleted, and later days count as zero. streakDays is only clamped and
     * passed through; it never affects status.
     */
    fun evaluateContract(
        targetDays: Int,
        dailyTarget: Int,
        focusTag: String,
        elapsedDayIndex: Int,
        dailyCompletedHistory: List<Int>,
        todayCompleted: Int,
        streakDays: Int
    ): SprintEvaluation {
        // Clamping keeps the later divisions and ranges valid, since totalTarget is at least 1 and
        // the loop has at least one day.
        val safeDays = targetDays.coerceAtLeast(1)
        val safeDaily = dailyTarget.coerceAtLeast(1)
        // An index past the end is pinned to the last day, and 0 or a negative index is treated as
        // day 1.
        val safeElapsed = elapsedDayIndex.coerceIn(1, safeDays)
        val safeToday = todayCompleted.coerceAtLeast(0)
        val safeStreak = streakDays.coerceAtLeast(0)
        // An unknown focus tag falls back to the first supported tag, so safeTag is always present
        // in the list.
        val safeTag = if (focusTag !in SUPPORTED_TAGS) SUPPORTED_TAGS[0] else focusTag

        // Example: 14 days at 20 per day gives a contract total of 280.
        val totalTarget = safeDays * safeDaily
        // Overshooting today never goes negative. With a daily target of 20 and 25 done today,
        // remainingToday is 0.
        val remainingToday = (safeDaily - safeToday).coerceAtLeast(0)
        val tagBase = SUPPORTED_TAGS.indexOf(safeTag).coerceAtLeast(0)

        val schedule = mutableListOf<SprintScheduleDay>()
        var totalCompleted = 0
        var completedDays = 0

        for (day in 1..safeDays) {
            val completed = when {
                // A missing history entry counts as 0 and negative entries are clamped. History at
                // or after the current day is ignored because today's figure comes from
                // todayCompleted.
                day < safeElapsed -> (dailyCompletedHistory.getOrNull(day - 1) ?: 0).coerceAtLeast(0)
                day == safeElapsed -> safeToday
                else -> 0
            }
            // Only days up to the current one add to the totals, so completedDays counts days that
            // met the daily target so far.
            if (day <= safeElapsed) {
                totalCompleted += completed
                if (completed >= safeDaily) completedDays += 1
            }
            // Branch order gives COMPLETED priority over ACTIVE, so the current day shows
            // COMPLETED once its target is met. A past day below target is BEHIND.
            val status = when {
                day > safeElapsed -> ScheduleDayStatus.UPCOMING
                completed >= safeDaily -> ScheduleDayStatus.COMPLETED
                day == safeElapsed -> ScheduleDayStatus.ACTIVE
                else -> ScheduleDayStatus.BEHIND
            }
            // 每第三天轮换到下一个专项标签
            val dayTag = if (day % 3 == 0) {
                // Example: with focus 速度 at index 1, day 3 gives (1+1)%4 = 距离, day 6 gives 灯光, day
                // 9 gives 扣分 and day 12 returns to 速度.
                SUPPORTED_TAGS[(tagBase + day / 3) % SUPPORTED_TAGS.size]
            } else safeTag
            schedule.add(
                SprintScheduleDay(
                    dayIndex = day,
                    label = "第${day}天",
                    targetQuestions = safeDaily,
                    completedQuestions = completed,
                    focusTag = dayTag,
                    status = status
                )
            )
        }

        // Truncates toward zero and caps at 100 when the user overshoots. Example: 139 of 280
        // gives 49.64, which becomes 49.
        val progressPct = ((totalCompleted.toDouble() / totalTarget) * 100).toInt().coerceIn(0, 100)
        // Expectation excludes the current day. On day 5 with a target of 20 it is 80, so on day 1
        // the expectation is 0 and the status is at least ON_TRACK.
        val expectedTotal = (safeElapsed - 1) * safeDaily
        val status = when {
            // Either every day met its target, or the running total reached the contract total.
            // The second lets the contract finish early, for example 140 done within a 7×20
            // contract before day 7.
            completedDays == safeDays || totalCompleted >= totalTarget -> SprintStatus.COMPLETED
            totalCompleted >= expectedTotal -> SprintStatus.ON_TRACK
            else -> SprintStatus.BEHIND
        }
        // The certificate flag and its message depend only on the COMPLETED status. Otherwise the
        // message shows the truncated percentage.
        val minted = status == SprintStatus.COMPLETED
        val certificateMessage = if (minted) {
            "${safeDays}天驾考冲刺全勤达标证书"
        } else {
            "冲刺履约 ${progressPct}% · 达标后解锁证书"
        }

        // The schedule always holds exactly safeDays entries in day order, with day numbers
        // running from 1 to safeDays.
        return SprintEvaluation(
            targetDays = safeDays,
            dailyTarget = safeDaily,
            totalTargetQuestions = totalTarget,
            cumulativeCompleted = totalCompleted,
            todayCompleted = safeToday,
            todayRemaining = remainingToday,
            fulfillmentPercent = progressPct,
            fulfilledDays = completedDays,
            streakDays = safeStreak,
            elapsedDayIndex = safeElapsed,
            status = status,
            certificateUnlocked = minted,
            certificateTitle = certificateMessage,
            schedule = schedule
        )
    }

    /**
     * 24 entries, six per tag, with id prefixes grouped by category. Each entry lists three
     * distractors distinct from its answer, so a quiz question built from it gets four options.
     * Having exactly six per category means a single-category round uses that whole category.
     */
    val MNEMONIC_BANK = listOf(
        MnemonicEntry(
            id = "kf_1",
            category = "扣分",
            "饮酒与伪造号牌",
            "酒驾伪牌逃逸死伤，一次直接记 12 分",
            questionPrompt = "饮酒后驾驶机动车，一次记多少分？",
            correctAnswer = "12分",
            distractors = listOf("9分", "6分", "3分"),
            explanation = "饮酒后驾驶机动车、造成事故逃逸（未构成犯罪致轻微伤除外重情）及伪造变造号牌均记 12 分。"
        ),
        MnemonicEntry(
            id = "kf_2",
            category = "扣分",
            "高速逆行倒车",
            "高速倒车逆行穿越分隔带，一次记 12 分",
            questionPrompt = "驾驶机动车在高速公路上倒车、逆行，一次记多少分？",
            correctAnswer = "12分",
            distractors = listOf("9分", "6分", "3分"),
            explanation = "高速公路及城市快速路上倒车、逆行、穿越中央分隔带掉头，属于极高危违法，一次记 12 分。"
        ),
        MnemonicEntry(
            id = "kf_3",
            category = "扣分",
            "未挂号牌与遮挡",
            "不挂牌或故意遮挡污损号牌，一次记 9 分",
            questionPrompt = "驾驶未悬挂机动车号牌的车辆上路行驶，一次记多少分？",
            correctAnswer = "9分",
            distractors = listOf("12分", "6分", "3分"),
            explanation = "新规下未悬挂号牌、故意遮挡或污损号牌一次记 9 分，伪造变造号牌记 12 分。"
        ),
        MnemonicEntry(
            id = "kf_4",
            category = "扣分",
            "闯红灯与占应急车道",
            "闯红灯、高速占用应急车道，一次记 6 分",
            questionPrompt = "驾驶机动车在高速公路上违法占用应急车道行驶，一次记多少分？",
            correctAnswer = "6分",
            distractors = listOf("12分", "9分", "3分"),
            explanation = "违反道路交通信号灯通行（闯红灯）及违法占用应急车道均一次记 6 分。"
        ),
        MnemonicEntry(
            id = "kf_5",
            category = "扣分",
            "未避让校车与不按道超车",
            "不礼让校车、高速普通路逆行或借道超车，记 3 分",
            questionPrompt = "驾驶机动车不按规定避让校车，一次记多少分？",
            correctAnswer = "3分",
            distractors = listOf("6分", "9分", "1分"),
            explanation = "不按规定避让校车、在普通公路逆向行驶、遇前方排队借道超车一次记 3 分。"
        ),
        MnemonicEntry(
            id = "kf_6",
            category = "扣分",
            "未系安全带与会车灯光",
            "驾驶未系安全带、不按规定会车或用灯，记 1 分",
            questionPrompt = "驾驶机动车在道路上行驶未按规定使用安全带，一次记多少分？",
            correctAnswer = "1分",
            distractors = listOf("3分", "6分", "2分"),
            explanation = "未系安全带、未按规定年检、不按规定使用灯光及会车均记 1 分。"
        ),
        MnemonicEntry(
            id = "sd_1",
            category = "速度",
            "无中心线道路限速",
            "无中心线：城 30 公 40（城市30、公路40）",
            questionPrompt = "没有道路中心线的城市道路，最高行驶速度不得超过多少？",
            correctAnswer = "30公里/小时",
            distractors = listOf("40公里/小时", "50公里/小时", "60公里/小时"),
            explanation = "口诀“无中城30公40”：没有中心线的城市道路最高 30 km/h，公路最高 40 km/h。"
        ),
        MnemonicEntry(
            id = "sd_2",
            category = "速度",
            "单向一车道限速",
            "有中心线同向1车道：城 50 公 70",
            questionPrompt = "同方向只有 1 条机动车道的公路，最高行驶速度不得超过多少？",
            correctAnswer = "70公里/小时",
            distractors = listOf("50公里/小时", "60公里/小时", "80公里/小时"),
            explanation = "口诀“有中一车城50公70”：城市道路最高 50 km/h，公路最高 70 km/h。"
        ),
        MnemonicEntry(
            id = "sd_3",
            category = "速度",
            "特殊路段与恶劣天气",
            "进出非机动车道、雨雪雾能见度50米内、牵引故障车：最高30",
            questionPrompt = "冰雪、泥泞道路或能见度在 50 米以内时，最高行驶速度不得超过多少？",
            correctAnswer = "30公里/小时",
            distractors = listOf("20公里/小时", "40公里/小时", "50公里/小时"),
            explanation = "冰雪泥泞、掉头转弯、下陡坡、牵引故障车、进出非机动车道均限速 30 km/h。"
        ),
        MnemonicEntry(
            id = "sd_4",
            category = "速度",
            "高速同向两车道最低限速",
            "高速两车道：左道最低 100，右道最低 60",
            questionPrompt = "高速公路同方向有 2 条车道时，左侧车道的最低车速为多少？",
            correctAnswer = "100公里/小时",
            distractors = listOf("90公里/小时", "110公里/小时", "80公里/小时"),
            explanation = "同向两车道：左车道 100~120 km/h，右车道 60~100 km/h。"
        ),
        MnemonicEntry(
            id = "sd_5",
            category = "速度",
            "高速同向三车道限速",
            "高速三车道：左 110、中 90、右 60 起步",
            questionPrompt = "高速公路同方向有 3 条以上车道时，最左侧车道最低车速是多少？",
            correctAnswer = "110公里/小时",
            distractors = listOf("100公里/小时", "90公里/小时", "120公里/小时"),
            explanation = "同向三车道：最左最低 110 km/h，中间最低 90 km/h，最右最低 60 km/h。"
        ),
        MnemonicEntry(
            id = "sd_6",
            category = "速度",
            "雾天高速能见度261/145/520",
            "雾天高速口诀：261（200米/60速/100米车距），145，520",
            questionPrompt = "在高速公路遇雾天能见度小于 100 米时，车速不得超过 40 km/h，车距应保持多少米以上？",
            correctAnswer = "50米",
            distractors = listOf("100米", "80米", "30米"),
            explanation = "记忆口诀“261、145、520”：能见度<100米时速<=40km/h、车距>=50米。"
        ),
        MnemonicEntry(
            id = "jl_1",
            category = "距离",
            "站三口五禁停原则",
            "站三口五：公交站/急救站 30 米内，路口/铁路/急弯 50 米内禁停",
            questionPrompt = "在交叉路口、急弯路、窄路、桥梁等路段多少米以内不得停车？",
            correctAnswer = "50米以内",
            distractors = listOf("30米以内", "100米以内", "150米以内"),
            explanation = "“口五站三”：路口、铁路道口、急弯、桥梁、陡坡 50 米内禁停；公交站、消防栓、加油站 30 米内禁停。"
        ),
        MnemonicEntry(
            id = "jl_2",
            category = "距离",
            "普通公路故障警告牌",
            "普通道路故障停车，车后 50 至 100 米放三角牌",
            questionPrompt = "在普通公路发生故障难以移动时，警告标志应设置在车后多少米？",
            correctAnswer = "50米至100米",
            distractors = listOf("150米以外", "30米至50米", "20米以内"),
            explanation = "普通公路设在来车方向 50~100 米处，高速公路则必须设在 150 米以外。"
        ),
        MnemonicEntry(
            id = "jl_3",
            category = "距离",
            "高速故障警告牌",
            "高速故障停车，来车方向 150 米以外放三角牌",
            questionPrompt = "在高速公路发生故障停车时，警告标志应当设置在故障车来车方向多少米以外？",
            correctAnswer = "150米以外",
            distractors = listOf("50米至100米", "100米以内", "200米以外"),
            explanation = "高速公路车速快，警告标志必须放置在车后 150 米以外，且人员迅速撤离至护栏外。"
        ),
        MnemonicEntry(
            id = "jl_4",
            category = "距离",
            "高速正常跟车距离",
            "车速超过 100 km/h 保持 100 米以上，低于 100 km/h 不得少于 50 米",
            questionPrompt = "在高速公路行驶车速超过 100 公里/小时，与同车道前车应保持多少米以上安全距离？",
            correctAnswer = "100米以上",
            distractors = listOf("50米以上", "80米以上", "150米以上"),
            explanation = "车速 > 100 km/h 时车距 >= 100 米；车速 <= 100 km/h 时车距可适当缩短但不得少于 50 米。"
        ),
        MnemonicEntry(
            id = "jl_5",
            category = "距离",
            "夜间会车改近光灯距离",
            "夜间会车距对向来车 150 米以外改用近光灯",
            questionPrompt = "夜间驾驶机动车在没有中心隔离设施的道路会车，距相对方向来车多少米以外改用近光灯？",
            correctAnswer = "150米以外",
            distractors = listOf("100米以外", "50米以外", "200米以外"),
            explanation = "夜间会车须在距对向来车 150 米以外互闭远光灯改用近光灯，防止炫目。"
        ),
        MnemonicEntry(
            id = "jl_6",
            category = "距离",
            "转向灯提前开启时间与距离",
            "驶离高速、变道或转弯前，至少提前 3 秒或 100~30 米开转向灯",
            questionPrompt = "在高速公路驶离行车道进入匝道前，应当提前开启什么灯并注意观察车距？",
            correctAnswer = "右转向灯",
            distractors = listOf("危险报警闪光灯", "左转向灯", "远光灯"),
            explanation = "驶出高速需提前观察出口预告标志，提前开启右转向灯安全变道进入减速车道。"
        ),
        MnemonicEntry(
            id = "dg_1",
            category = "灯光",
            "雾天行驶灯光组合",
            "雾天行驶开雾灯 + 危险报警闪光灯",
            questionPrompt = "雾天行车时，机动车应当开启前照灯、雾灯以及哪种灯光？",
            correctAnswer = "危险报警闪光灯",
            distractors = listOf("远光灯", "示廓灯关闭", "左转向灯"),
            explanation = "雾天能见度低，应开启雾灯和危险报警闪光灯（双闪），切忌开启远光灯造成漫反射。"
        ),
        MnemonicEntry(
            id = "dg_2",
            category = "灯光",
            "夜间无路灯或照明不良",
            "无路灯照明不良开远光灯，会车跟车改近光灯",
            questionPrompt = "夜间在没有路灯、照明不良条件下行驶，可以使用哪种灯光？",
            correctAnswer = "远光灯",
            distractors = listOf("雾灯", "危险报警闪光灯", "仅示廓灯"),
            explanation = "无路灯照明不良时使用远光灯看清前方路况，但遇会车、跟车或进入照明良好路段需及时切回近光灯。"
        ),
        MnemonicEntry(
            id = "dg_3",
            category = "灯光",
            "夜间超车与通过无信号路口",
            "超车、通过拱桥/人行横道/无信号路口：远近光灯交替闪烁",
            questionPrompt = "夜间通过急弯、坡路、拱桥或没有交通信号灯控制的路口，应如何使用灯光？",
            correctAnswer = "交替使用远近光灯示意",
            distractors = listOf("一直开启远光灯", "开启危险报警闪光灯", "关闭前照灯"),
            explanation = "交替使用远近光灯（闪灯2~3次）用于提醒前方与横向盲区车辆行人注意。"
        ),
        MnemonicEntry(
            id = "dg_4",
            category = "灯光",
            "夜间故障难以移动灯光",
            "夜间故障停车：危险报警闪光灯 + 示廓灯 + 后位灯",
            questionPrompt = "夜间车辆在道路上发生故障妨碍交通又难以移动时，除开启双闪外还应开启什么灯？",
            correctAnswer = "示廓灯和后位灯",
            distractors = listOf("远光灯", "雾灯", "倒车灯"),
            explanation = "夜间故障停车须同时开启危险报警闪光灯、示廓灯和后位灯，清晰标明车身轮廓。"
        ),
        MnemonicEntry(
            id = "dg_5",
            category = "灯光",
            "进入环形路口灯光",
            "进环岛不用打转向，出环岛提前打右转向灯",
            questionPrompt = "驾驶机动车驶出环形路口时，应当开启哪种转向灯？",
            correctAnswer = "右转向灯",
            distractors = listOf("左转向灯", "危险报警闪光灯", "无需开启转向灯"),
            explanation = "驶入环岛按规定车道行驶通常不打左转向灯，准备驶离环岛时必须开启右转向灯。"
        ),
        MnemonicEntry(
            id = "dg_6",
            category = "灯光",
            "夜间在窄桥与窄路会车",
            "窄路窄桥会车、照明良好路段均使用近光灯",
            questionPrompt = "夜间驾驶机动车在窄路、窄桥与非机动车会车时，应当使用哪种灯光？",
            correctAnswer = "近光灯",
            distractors = listOf("远光灯", "雾灯", "危险报警闪光灯"),
            explanation = "夜间与对向车辆或非机动车会车一律使用近光灯，避免强光刺眼引发危险。"
        )
    )

    /**
     * Returns up to six questions. The same seed yields the same entries, order and option layout,
     * so a round can be rebuilt from its seed alone.
     */
    fun generateQuizRound(category: String, seed: Int): List<MnemonicQuizQuestion> {
        // A blank category or 全部 selects the whole bank. Any category with fewer than six matches,
        // including an unknown name that matches nothing, also falls back to the whole bank, so a
        // round never has fewer than six questions.
        val pool = if (category.isBlank() || category == "全部") {
            MNEMONIC_BANK
        } else {
            MNEMONIC_BANK.filter { it.category == category }
        }.let { if (it.size < 6) MNEMONIC_BANK else it }

        // Seeded so the selection is reproducible. Shuffling then taking six yields distinct
        // entries in random order.
        val random = Random(seed.toLong())
        // distinctBy removes any repeated id before the cut, so the six questions are never
        // duplicates of one entry.
        val selected = pool.shuffled(random).distinctBy { it.id }.take(6)
        return selected.mapIndexed { index, entry ->
            val optionsRandom = Random(seed.toLong() * 131 + index)
            // Options are shuffled with a separate generator seeded from seed*131 plus the
            // question index. Each question then gets its own reproducible order, independent of
            // the selection shuffle.
            val opts = mutableListOf<String>()
            opts.add(entry.correctAnswer)
            // The correct answer always comes first before the shuffle. Distractors equal to it or
            // already present are skipped, and the list stops at four options.
            entry.distractors.forEach { d ->
                if (d != entry.correctAnswer && !opts.contains(d) && opts.size < 4) {
                    opts.add(d)
                }
            }
            // The shown explanation joins the entry's rule and explanation with a Chinese full
            // stop, so the learner sees the mnemonic before the detail.
            MnemonicQuizQuestion(
                entryId = entry.id,
                category = entry.category,
                prompt = entry.questionPrompt,
                options = opts.shuffled(optionsRandom),
                correctAnswer = entry.correctAnswer,
                explanation = "${entry.rule}。${entry.explanation}"
            )
        }
    }

    /**
     * Answers are looked up by entryId, not by position. An unanswered question is compared as an
     * empty answer and normally lands in wrongQuestions.
     */
    fun scoreQuizRound(
        questions: List<MnemonicQuizQuestion>,
        userAnswers: Map<String, String>
    ): MnemonicQuizResult {
        // An empty round returns all zeros, which also avoids dividing by zero in the percentage
        // below.
        if (questions.isEmpty()) {
            return MnemonicQuizResult(0, 0, 0, 0, emptyMap(), emptyMap(), emptyList())
        }
        var correctCount = 0
        // breakdown only gains a key when a category has at least one correct answer, so readers
        // must treat a missing key as 0. categoryTotal has a key for every category asked.
        val breakdown = mutableMapOf<String, Int>()
        val categoryTotal = mutableMapOf<String, Int>()
        val wrong = mutableListOf<MnemonicQuizQuestion>()

        questions.forEach { q ->
            categoryTotal[q.category] = (categoryTotal[q.category] ?: 0) + 1
            val user = userAnswers[q.entryId] ?: ""
            if (user == q.correctAnswer) {
                correctCount++
                breakdown[q.category] = (breakdown[q.category] ?: 0) + 1
            } else {
                wrong.add(q)
            }
        }
        // Integer division truncates: 4 of 6 gives 66. accuracyPercent is set to the same round score;
        // the blended mastery comes from updateMastery.
        val scorePct = (correctCount * 100) / questions.size
        return MnemonicQuizResult(
            total = questions.size,
            correctCount = correctCount,
            score = scorePct,
            accuracyPercent = scorePct,
            categoryCorrect = breakdown,
            categoryTotal = categoryTotal,
            wrongQuestions = wrong
        )
    }

    /**
     * Produces one value for each supported tag. Tags in previous that are not supported are
     * dropped, and absent tags start at 0.
     */
    fun updateMastery(previous: Map<String, Int>, result: MnemonicQuizResult): Map<String, Int> {
        val updated = mutableMapOf<String, Int>()
        SUPPORTED_TAGS.forEach { tag ->
            val prev = previous[tag]?.coerceIn(0, 100) ?: 0
            val total = result.categoryTotal[tag] ?: 0
            // A tag not asked in this round keeps its previous value unchanged.
            if (total <= 0) {
                updated[tag] = prev
                return@forEach
            }
            val correct = result.categoryCorrect[tag] ?: 0
            val pct = (correct * 100) / total
            // A previous value of 0 is treated as no history. The round score is taken directly
            // but floored at 10, so 0 of 2 correct stores 10. Otherwise the result weights 40% old
            // and 60% new: previous 50 with 100 this round gives (200+600)/10 = 80.
            updated[tag] = if (prev == 0) {
                pct.coerceIn(10, 100)
            } else {
                ((prev * 4 + pct * 6) / 10).coerceIn(0, 100)
            }
        }
        return updated
    }

    /** 按题目关键词匹配记忆口诀 */
    fun matchMnemonicForQuestion(questionText: String): MnemonicEntry? {
        // Blank text has no keywords, so it returns null straight away.
        if (questionText.isBlank()) return null
        // 关键词优先匹配
        when {
            questionText.contains("饮酒") || questionText.contains("醉酒") || questionText.contains("伪造") ->
                return MNEMONIC_BANK.find { it.id == "kf_1" }
            // && binds tighter than ||, so any text with 倒车 matches here on its own, while 逆行
            // matches only together with 高速.
            questionText.contains("倒车") || questionText.contains("逆行") && questionText.contains("高速") ->
                return MNEMONIC_BANK.find { it.id == "kf_2" }
            questionText.contains("号牌") || questionText.contains("遮挡") || questionText.contains("污损") ->
                return MNEMONIC_BANK.find { it.id == "kf_3" }
            // 信号灯 counts only in a penalty question (记 points), so a lighting question about a
            // crossing without signal lights passes on to the light branches.
            questionText.contains("应急车道") || questionText.contains("信号灯") && questionText.contains("记") ->
                return MNEMONIC_BANK.find { it.id == "kf_4" }
            questionText.contains("校车") ->
                return MNEMONIC_BANK.find { it.id == "kf_5" }
            questionText.contains("安全带") ->
                return MNEMONIC_BANK.find { it.id == "kf_6" }
            // Placed before the generic speed branch, which would also catch 速度.
            questionText.contains("中心线") && questionText.contains("速度") ->
                return MNEMONIC_BANK.find { it.id == "sd_1" }
            // Any text mentioning 能见度 goes to sd_6, even if it also mentions 速度, 雾 or 灯, because
            // this branch comes first.
            questionText.contains("能见度") ->
                return MNEMONIC_BANK.find { it.id == "sd_6" }
            // Placed before the generic speed branch, since a following-distance question also
            // states its speed in 公里/小时.
            questionText.contains("跟车") || questionText.contains("距离") ->
                return MNEMONIC_BANK.find { it.id == "jl_4" }
            // General speed wording that matched none of the more specific cases above falls to
            // the single-lane limit entry.
            questionText.contains("速度") || questionText.contains("限速") || questionText.contains("公里/小时") ->
                return MNEMONIC_BANK.find { it.id == "sd_2" }
            // The highway case must come before the plain 警告标志 branch, or highway questions would
            // get the ordinary-road distance. Both come before the no-parking branch, since a
            // breakdown question also mentions 停车 and 米.
            questionText.contains("警告标志") && questionText.contains("高速") ->
                return MNEMONIC_BANK.find { it.id == "jl_3" }
            questionText.contains("警告标志") ->
                return MNEMONIC_BANK.find { it.id == "jl_2" }
            questionText.contains("停车") && (questionText.contains("米") || questionText.contains("路口") || questionText.contains("公交")) ->
                return MNEMONIC_BANK.find { it.id == "jl_1" }
            // Requires both 雾 and 灯, so fog text without a light keyword passes on to later
            // branches.
            questionText.contains("雾") && questionText.contains("灯") ->
                return MNEMONIC_BANK.find { it.id == "dg_1" }
            questionText.contains("远光灯") || questionText.contains("近光灯") || questionText.contains("会车") ->
                return MNEMONIC_BANK.find { it.id == "dg_2" }
            questionText.contains("交替") || questionText.contains("拱桥") || questionText.contains("急弯") ->
                return MNEMONIC_BANK.find { it.id == "dg_3" }
            questionText.contains("故障") && questionText.contains("灯") ->
                return MNEMONIC_BANK.find { it.id == "dg_4" }
            // find returns the first entry of the category in bank order, which is kf_1 for 扣分 in
            // the list above.
            questionText.contains("记") && questionText.contains("分") ->
                return MNEMONIC_BANK.find { it.category == "扣分" }
            // Last resort for any remaining light wording; it returns the first 灯光 entry, dg_1.
            questionText.contains("灯") ->
                return MNEMONIC_BANK.find { it.category == "灯光" }
        }
        // Reached when no keyword group matches.
        return null
    }
}
