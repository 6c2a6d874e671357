/*
 * Runs one practice session over a list of driving-test topics chosen by practiceType. A launched
 * effect loads and trims the list, then the composable renders the current topic through
 * FlashcardQuestionUi and sends every user action to the private helpers below. The session lives
 * in Compose state holders that the helpers receive and change directly. currentIndex, the
 * counters and the elapsed time survive recreation through rememberSaveable, while the per-topic
 * view fields are rebuilt by loadCurrentState from the answer stored on each topic. Answers go
 * through submitAnswer, which updates the counters and saves both the resume snapshot and the
 * progress stats; the navigation helpers save the snapshot before moving the index.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.DeckSrsRepository
import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager
import com.wellavia.jiakaosulidrivernote.data.model.PracticeMode
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractEngine
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
import com.wellavia.jiakaosulidrivernote.service.AnswerState
import com.wellavia.jiakaosulidrivernote.service.AnswerStateManager
import com.wellavia.jiakaosulidrivernote.service.PracticeProgress
import com.wellavia.jiakaosulidrivernote.service.PracticeProgressStats
import com.wellavia.jiakaosulidrivernote.service.StudyRecordService
import com.wellavia.jiakaosulidrivernote.service.TopicService
import com.wellavia.jiakaosulidrivernote.ui.theme.Background
import com.wellavia.jiakaosulidrivernote.ui.theme.OnPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.Primary
import com.wellavia.jiakaosulidrivernote.ui.theme.TextPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.TextSecondary
import com.wellavia.jiakaosulidrivernote.util.EventBus
import com.wellavia.jiakaosulidrivernote.util.Prefs
import com.wellavia.jiakaosulidrivernote.util.QuestionTtsHelper
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.random.Random

@Composable
fun QuestionScreen(navController: NavController, practiceType: String, subjectType: Int) {
    val ctx = LocalContext.current

    // Plain remember, so the list is lost on recreation; the load effect restores it from
    // SubjectViewModel.currentPracticeQuestions.
    val allQuestions = remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // Saveable flag that tells the load effect whether this is a first entry or a recreation. The
    // first branch of the effect relies on it to reuse the existing list instead of picking topics
    // again.
    val questionsInitialized = rememberSaveable { mutableStateOf(false) }

    // Index into allQuestions. Every helper that reads a topic assumes it stays within the list's
    // indices.
    val currentIndex = rememberSaveable { mutableIntStateOf(0) }
    val correctCount = rememberSaveable { mutableIntStateOf(0) }
    val wrongCount = rememberSaveable { mutableIntStateOf(0) }
    val elapsedSeconds = rememberSaveable { mutableIntStateOf(0) }

    // Per-topic view state. loadCurrentState rebuilds it from the topic's stored answer whenever
    // the index changes, so it does not need to survive recreation.
    val selectedAnswer = remember { mutableStateOf("") }
    val showResult = remember { mutableStateOf(false) }
    val isCorrect = remember { mutableStateOf(false) }
    // Letters picked on a multi-select topic. selectedAnswer mirrors this set as a sorted,
    // comma-joined string.
    val multiSelected = remember { mutableStateOf<Set<String>>(emptySet()) }
    // When false, the screen is in browse mode. Navigation then skips saving the resume snapshot,
    // and the last topic does not lead to the result screen.
    val answerMode = remember { mutableStateOf(true) }
    val showQuestionList = remember { mutableStateOf(false) }
    val collected = remember { mutableStateOf(false) }
    val showContinueDialog = remember { mutableStateOf(false) }
    // Index offered by the resume dialog. It is copied into currentIndex only if the user chooses
    // to continue.
    val pendingContinueIndex = remember { mutableIntStateOf(0) }
    val showWrongNote = remember { mutableStateOf(false) }

    // Key under which the resume snapshot for this practice type and subject is saved and checked.
    val stateKey = AnswerStateManager.generatePracticeStateKey(practiceType, subjectType)

    // The import runs first, on the IO dispatcher, before any topics are loaded.
    LaunchedEffect(Unit) {
        if (!DatabaseManager.isImportReady()) {
            withContext(Dispatchers.IO) { importDatabase(ctx) }
        }
        // Recreated screen: the shared list is reused when present, so the saved currentIndex
        // still points at the same topic. Otherwise the list is reloaded, and the plain shuffle
        // here may order the topics differently; a filtered list may come back shorter, so the
        // saved index is clamped to it.
        if (questionsInitialized.value) {
            if (SubjectViewModel.currentPracticeQuestions.isNotEmpty()) {
                allQuestions.value = SubjectViewModel.currentPracticeQuestions
            } else {
                val loaded = loadQuestions(practiceType, subjectType)
                val limit = questionLimitFor(practiceType)
                allQuestions.value = if (limit > 0 && loaded.size > limit) loaded.shuffled().take(limit) else loaded
                SubjectViewModel.currentPracticeQuestions = allQuestions.value
                currentIndex.intValue = currentIndex.intValue.coerceIn(0, (allQuestions.value.size - 1).coerceAtLeast(0))
            }
            loading.value = false
            // No resume dialog on this path; the saved index is used directly.
            loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
            return@LaunchedEffect
        }
        // Set before loading so that a later recreation takes the branch above.
        questionsInitialized.value = true
        val loaded = loadQuestions(practiceType, subjectType)
        val limit = questionLimitFor(practiceType)
        // When the pool exceeds the limit, topics already answered in this mode are kept first and
        // only the unanswered ones are shuffled. For example, 40 loaded with a limit of 20 and 5
        // answered gives those 5 plus 15 random unanswered topics.
        allQuestions.value = if (limit > 0 && loaded.size > limit) {
            val mode = modeOf(practiceType)
            val answered = loaded.filter { it.getAnswer(mode).isNotEmpty() }
            val unanswered = loaded.filter { it.getAnswer(mode).isEmpty() }.shuffled()
            (answered + unanswered).take(limit)
        } else loaded
        // Stored in the shared field so that a recreated screen can reuse the same list.
        SubjectViewModel.currentPracticeQuestions = allQuestions.value
        loading.value = false
        if (allQuestions.value.isNotEmpty()) {
            // Resume is offered only for a stored index above 0 and inside the list. An index of
            // 0, or one past a now-shorter list, starts at the first topic.
            val lastIdx = AnswerStateManager.checkContinuePractice(stateKey)
            if (lastIdx != null && lastIdx > 0 && lastIdx < allQuestions.value.size) {
                pendingContinueIndex.intValue = lastIdx
                showContinueDialog.value = true
            } else {
                currentIndex.intValue = 0
                loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
            }
        }
    }

    // Counts seconds while the screen is composed. The loop ends when the composition leaves, and
    // the count survives recreation through rememberSaveable.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            elapsedSeconds.intValue++
        }
    }

    // Registers the bus listeners for the screen's lifetime; onDispose removes the same lambda
    // instances that were registered.
    DisposableEffect(Unit) {
        // Accepts only an Int payload within the list's indices; any other payload is ignored.
        val jumpListener: (Any?) -> Unit = { data ->
            val idx = data as? Int
            if (idx != null && allQuestions.value.isNotEmpty() && idx in allQuestions.value.indices) {
                // The snapshot for the topic being left is saved before the index moves.
                if (answerMode.value) {
                    saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
                }
                currentIndex.intValue = idx
                selectedAnswer.value = ""
                multiSelected.value = emptySet()
                showResult.value = false
                loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
            }
        }
        // Restart requests from elsewhere run the same reset as the dialog's restart button.
        val restartListener: (Any?) -> Unit = {
            restartPractice(subjectType, practiceType, stateKey,
                allQuestions, currentIndex, selectedAnswer, multiSelected,
                showResult, isCorrect, correctCount, wrongCount, elapsedSeconds,
                showContinueDialog, collected)
        }
        EventBus.on("jump_to_question", jumpListener); EventBus.on("restart_practice", restartListener)
        onDispose { EventBus.off("jump_to_question", jumpListener); EventBus.off("restart_practice", restartListener) }
    }

    // These early returns keep the topic lookup below from running on a list that is still loading
    // or empty.
    if (loading.value) {
        Box(Modifier.fillMaxSize().background(Background), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Primary)
        }
        return
    }

    if (allQuestions.value.isEmpty()) {
        Box(Modifier.fillMaxSize().background(Background), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("暂无题目", color = TextSecondary, fontSize = 16.sp)
                Spacer(Modifier.height(12.dp))
                Button(onClick = { navController.popBackStack() },
                    colors = ButtonDefaults.buttonColors(containerColor = Primary, contentColor = OnPrimary)) { Text("返回") }
            }
        }
        return
    }

    // Read on every recomposition. The navigation helpers and the jump guard keep currentIndex
    // inside the list.
    val q = allQuestions.value[currentIndex.intValue]
    // topicType 3 is handled as multi-select and 1 as true/false; any other value falls to single
    // choice.
    val isMulti = q.topicType == 3
    val isJudge = q.topicType == 1
    // True/false topics use the fixed options from judgeOptions instead of decoded ones.
    val options = if (isJudge) q.judgeOptions() else q.decodedOptions()
    // Decides whether the next action finishes the session or advances.
    val isLast = currentIndex.intValue == allQuestions.value.size - 1
    val stdAnswer = q.decodedStandardAnswer()

    val qTypeLabel = when { isMulti -> "多选"; isJudge -> "判断"; else -> "单选" }
    // Keyed on the topic id, so the mnemonic match runs once per topic rather than on every
    // recomposition.
    val matchedMnemonic = remember(q.id) {
        SprintContractEngine.matchMnemonicForQuestion(q.decodedTopic())
    }

    // Snapshot passed to the UI. remaining counts the current topic too, so index 0 of 10 gives
    // 10.
    val flashcardState = FlashcardUiState(
        topic = q, options = options, isMulti = isMulti, isJudge = isJudge,
        typeLabel = qTypeLabel, standardAnswer = stdAnswer,
        currentIndex = currentIndex.intValue, total = allQuestions.value.size,
        selectedAnswer = selectedAnswer.value, showResult = showResult.value,
        isCorrect = isCorrect.value, answerMode = answerMode.value,
        remaining = allQuestions.value.size - currentIndex.intValue,
        collected = collected.value,
        matchedMnemonic = matchedMnemonic
    )

    // Every callback below changes the shared state holders through the private helpers, so the UI
    // composable keeps no session state of its own.
    FlashcardQuestionUi(
        state = flashcardState,
        onBack = {
            if (answerMode.value) saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
            navController.popBackStack()
        },
        onToggleRecite = {
            answerMode.value = !answerMode.value
            loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
        },
        onSelectOption = { letter, _ ->
            if (answerMode.value && !showResult.value) {
                // Multi-select toggles a letter and only records a draft answer. Submission
                // happens through onSubmit or onNext.
                if (isMulti) {
                    multiSelected.value = if (multiSelected.value.contains(letter)) multiSelected.value - letter else multiSelected.value + letter
                    // Sorting makes the stored answer independent of click order; picking C then A
                    // gives "A,C".
                    selectedAnswer.value = multiSelected.value.sorted().joinToString(",")
                } else {
                    // Single choice and true/false submit on the first tap.
                    selectedAnswer.value = letter
                    submitAnswer(practiceType, subjectType, selectedAnswer, allQuestions, currentIndex, showResult, isCorrect, correctCount, wrongCount, stateKey, elapsedSeconds)
                }
            }
        },
        onSubmit = {
            submitAnswer(practiceType, subjectType, selectedAnswer, allQuestions, currentIndex, showResult, isCorrect, correctCount, wrongCount, stateKey, elapsedSeconds)
        },
        onPrev = {
            goToPrev(currentIndex, answerMode, practiceType, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds, multiSelected, stateKey, allQuestions, collected)
        },
        onToggleCollect = {
            val newCollect = if (SubjectViewModel.toggleCollectStatus(q.id)) 1 else 0
            q.isCollect = newCollect
            collected.value = newCollect != 0
            Toast.makeText(ctx, if (newCollect != 0) "已加入星标夹" else "已取消星标", Toast.LENGTH_SHORT).show()
        },
        onOpenList = { showQuestionList.value = true },
        onNext = {
            goToNextOrSubmit(practiceType, navController, subjectType, answerMode, selectedAnswer, showResult, isCorrect, currentIndex, correctCount, wrongCount, elapsedSeconds, allQuestions, multiSelected, collected, stateKey, isLast)
        },
        onSpeak = { speakQuestion(ctx, q, isJudge, options) },
        onOpenNote = { showWrongNote.value = true },
        onOpenMnemonicWorkshop = { navController.navigate("shorthand_mnemonic") }
    )

    // ---- 错题精讲浮层 ----
    if (showWrongNote.value) {
        // The sheet is tied to the current topic id; closing it only clears the flag.
        WrongNoteSheet(topicId = q.id, onDismiss = { showWrongNote.value = false })
    }

    // Resume dialog raised by the load effect. Continuing restores the index and counters, while
    // the other button wipes this mode's answers and starts over. Dismissing it stays on the first
    // topic with its stored state loaded.
    if (showContinueDialog.value) {
        AlertDialog(
            onDismissRequest = { showContinueDialog.value = false; loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected) },
            confirmButton = { TextButton(onClick = { continuePractice(practiceType, subjectType, pendingContinueIndex, allQuestions, currentIndex, correctCount, wrongCount, elapsedSeconds, showContinueDialog, selectedAnswer, showResult, isCorrect, collected) }) { Text("继续练习") } },
            dismissButton = { TextButton(onClick = { restartPractice(subjectType, practiceType, stateKey, allQuestions, currentIndex, selectedAnswer, multiSelected, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds, showContinueDialog, collected) }) { Text("重新做题") } },
            title = { Text("提示") },
            text = { Text("检测到您上次练习到第${pendingContinueIndex.intValue + 1}题，是否继续上次的练习？") },
            containerColor = Background,
            titleContentColor = TextPrimary,
            textContentColor = TextSecondary
        )
    }

    // Topic list dialog. Tapping a row saves the snapshot for the current topic, then switches
    // topics the same way the bus listener does.
    if (showQuestionList.value) {
        AlertDialog(onDismissRequest = { showQuestionList.value = false },
            confirmButton = { TextButton(onClick = { showQuestionList.value = false }) { Text("关闭") } },
            title = { Text("题目列表") },
            text = { LazyColumn(Modifier.height(380.dp)) { items(allQuestions.value.indices.toList()) { i ->
                Row(Modifier.fillMaxWidth().clickable { if (answerMode.value) saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds); currentIndex.intValue = i; showQuestionList.value = false; selectedAnswer.value = ""; multiSelected.value = emptySet(); showResult.value = false; loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected) }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("${i + 1}.", color = TextSecondary, fontSize = 13.sp, modifier = Modifier.width(30.dp))
                    // The topic text is cut to 30 characters, and the current topic is drawn in
                    // the primary color.
                    Text(allQuestions.value[i].decodedTopic().take(30), color = if (i == currentIndex.intValue) Primary else TextPrimary, fontSize = 13.sp, maxLines = 1)
                }
            }}},
            containerColor = Background,
            titleContentColor = TextPrimary
        )
    }
}

// ---- 辅助函数 ----
private fun speakQuestion(ctx: android.content.Context, q: TopicForm, isJudge: Boolean, options: List<Pair<String, String>>) {
    // The spoken text is the topic followed by each option, with the options left out for
    // true/false topics.
    val text = buildString {
        append(q.decodedTopic())
        if (!isJudge && options.isNotEmpty()) { append("。"); options.forEach { (l, c) -> append("选项$l，$c。") } }
    }
    QuestionTtsHelper.speakNow(ctx, text)
}

/**
 * Next button. If a draft answer exists that has not been submitted yet (the multi-select case),
 * the first press submits it and a second press advances.
 */
private fun goToNextOrSubmit(practiceType: String, controller: NavController, subjectType: Int, answerMode: MutableState<Boolean>, selectedAnswer: MutableState<String>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, currentIndex: MutableIntState, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedSeconds: MutableIntState, allQuestions: MutableState<List<TopicForm>>, multiSelected: MutableState<Set<String>>, collected: MutableState<Boolean>, stateKey: String, isLast: Boolean) {
    if (answerMode.value && !showResult.value && selectedAnswer.value.isNotEmpty()) {
        submitAnswer(practiceType, subjectType, selectedAnswer, allQuestions, currentIndex, showResult, isCorrect, correctCount, wrongCount, stateKey, elapsedSeconds)
    } else {
        goToNext(practiceType, controller, subjectType, answerMode, stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds, allQuestions, multiSelected, collected, isLast)
    }
}

/**
 * Maps each practice type to its topic source. Unrecognised types fall back to the full ordered
 * list, and several types are built from that list by filtering or slicing.
 */
private fun loadQuestions(practiceType: String, subjectType: Int): List<TopicForm> = when (practiceType) {
    "order" -> SubjectViewModel.getOrderPracticeTopics(subjectType)
    "high", "choice" -> SubjectViewModel.selectChoice500TopicLists(subjectType, practiceType)
    "sprint" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "sprint")
    "secrecy" -> SubjectViewModel.selectSecrecyTopicLists(subjectType)
    "simulation" -> SubjectViewModel.getExamTopics(subjectType)
    "wrong" -> SubjectViewModel.getAllWrongPracticeTopics()
    "collect" -> SubjectViewModel.getAllCollectedTopics()
    "daily" -> datedSlice(subjectType, size = 10, shuffle = false)
    "single" -> byType(subjectType, 2, 20); "multi" -> byType(subjectType, 3, 20)
    "judge" -> byType(subjectType, 1, 20)
    "image" -> SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.topicImg.isNotEmpty() }.take(20)
    "random20" -> datedSlice(subjectType, size = 20, shuffle = true)
    "fallibility" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "fallibility")
    "undone" -> SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.getAnswer(PracticeMode.ORDER).isEmpty() }
    "random" -> SubjectViewModel.selectSprintTopicLists(subjectType)
    "case20" -> datedSlice(subjectType, size = 20, shuffle = false)
    "secrecy_a" -> secrecyPart(subjectType, practiceType); "secrecy_b" -> secrecyPart(subjectType, practiceType); "secrecy_c" -> secrecyPart(subjectType, practiceType)
    "srs_review" -> DeckSrsRepository.topicsForReview(subjectType, 30)
    else -> SubjectViewModel.getOrderPracticeTopics(subjectType)
}
/**
 * Chooses which stored answer slot on a topic is read and written. Any type not listed, including
 * wrong, collect and simulation, uses ORDER.
 */
internal fun modeOf(practiceType: String): PracticeMode = when (practiceType) {
    "case20", "daily", "image", "multi", "judge", "order",
    "random20", "single", "undone", "srs_review" -> PracticeMode.ORDER
    "high", "choice" -> PracticeMode.HIGH
    "sprint", "random" -> PracticeMode.SPRINT
    "secrecy", "secrecy_a", "secrecy_b", "secrecy_c" -> PracticeMode.SECRECY
    "fallibility" -> PracticeMode.FALLIBILITY; else -> PracticeMode.ORDER
}
/**
 * Upper bound on session size. -1 means unlimited, because callers trim only when the limit is
 * above 0. Types not listed, such as secrecy, sprint, wrong or collect, are capped at 100.
 */
private fun questionLimitFor(practiceType: String): Int = when (practiceType) {
    "case20" -> 20
    "daily" -> 10
    "image" -> 20
    "multi" -> 20
    "judge" -> 20
    "random20" -> 20
    "high", "choice" -> 300
    "single" -> 20
    "undone", "secrecy_a", "secrecy_b", "secrecy_c" -> -1
    "order" -> -1
    "srs_review" -> 30
    else -> 100
}
/**
 * Keeps the first limit topics of one type in stored order, so the same topics come back on each
 * call.
 */
private fun byType(subjectType: Int, topicType: Int, limit: Int): List<TopicForm> = SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.topicType == topicType }.take(limit)
/**
 * The year is multiplied by 400, which is more than any day-of-year, so each calendar day gets a
 * distinct, increasing number.
 */
private fun dayIndex(): Int { val c = Calendar.getInstance(); return c.get(Calendar.YEAR) * 400 + c.get(Calendar.DAY_OF_YEAR) }
/**
 * Builds a per-day slice that stays the same all day and moves on the next day.
 */
private fun datedSlice(subjectType: Int, size: Int, shuffle: Boolean): List<TopicForm> {
    val pool = SubjectViewModel.getOrderPracticeTopics(subjectType)
    if (pool.isEmpty()) return emptyList()
    val seed = dayIndex()
    // Seeding with the day number makes the shuffle repeatable within that day.
    val ordered = if (shuffle) pool.shuffled(Random(seed)) else pool
    // The start offset moves by size each day. For example, with 7 topics, size 3 and seed 5,
    // start is 15 % 7 = 1 and the slice is indexes 1, 2 and 3.
    val start = (seed * size) % ordered.size
    // Indexes wrap around the end of the list, so a pool smaller than size yields repeated topics.
    return (0 until size).map { ordered[(start + it) % ordered.size] }
}
/**
 * Splits the secrecy list into three parts of size/3 each, with part c also taking the remainder.
 */
private fun secrecyPart(subjectType: Int, practiceType: String): List<TopicForm> {
    val all = SubjectViewModel.selectSecrecyTopicLists(subjectType)
    if (all.isEmpty()) return all
    // Coerced to at least 1 so that tiny lists still give each part something. For example, 10
    // topics give n = 3: a is 0-2, b is 3-5 and c is 6-9.
    val n = (all.size / 3).coerceAtLeast(1)
    // An empty part falls back to other topics. With a single topic, both b and c return that
    // topic.
    return when (practiceType) {
        "secrecy_a" -> all.take(n)
        "secrecy_b" -> all.drop(n).take(n).ifEmpty { all }
        else -> all.drop(n * 2).ifEmpty { all.takeLast(n.coerceAtMost(all.size)) }
    }
}
/**
 * Rebuilds the per-topic view fields from the answer stored on the topic in this mode. A stored
 * answer shows the result with its correctness, while no stored answer clears the selection and
 * the result. isCorrect is left unchanged when nothing is stored, and multiSelected is never
 * touched, so callers clear it themselves when moving.
 */
private fun loadCurrentState(practiceType: String, allQuestions: MutableState<List<TopicForm>>, currentIndex: MutableIntState, selectedAnswer: MutableState<String>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, collected: MutableState<Boolean>) { if (allQuestions.value.isEmpty()) return; val q = allQuestions.value[currentIndex.intValue]; val mode = modeOf(practiceType); val answer = q.getAnswer(mode); if (answer.isNotEmpty()) { selectedAnswer.value = answer; showResult.value = true; isCorrect.value = q.isCorrectAnswer(answer) } else { selectedAnswer.value = ""; showResult.value = false }; collected.value = q.isCollect == 1 }
/**
 * Writes the resume snapshot under stateKey: index, selection, result flags, counters and elapsed
 * seconds.
 */
private fun saveCurrentState(stateKey: String, currentIndex: MutableIntState, selectedAnswer: MutableState<String>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedSeconds: MutableIntState) { AnswerStateManager.saveAnswerState(stateKey, AnswerState(currentIndex.intValue, selectedAnswer.value, showResult.value, showResult.value, isCorrect.value, correctCount.intValue, wrongCount.intValue, elapsedSeconds.intValue)) }
/**
 * Stores the totals, accuracy and elapsed seconds under the progress key, then emits an update
 * event with the answered count. Accuracy is an integer percent that truncates, so 2 correct of 3
 * answered gives 66; with nothing answered it is 0.
 */
private fun saveProgress(practiceType: String, subjectType: Int, correctCount: MutableIntState, wrongCount: MutableIntState, allQuestions: MutableState<List<TopicForm>>, elapsedSeconds: MutableIntState) { val progressKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType); val answered = correctCount.intValue + wrongCount.intValue; val stats = PracticeProgressStats(allQuestions.value.size, answered, correctCount.intValue, wrongCount.intValue, if (answered > 0) (correctCount.intValue * 100 / answered) else 0); AnswerStateManager.savePracticeProgress(progressKey, PracticeProgress(correctCount = correctCount.intValue, wrongCount = wrongCount.intValue, stats = stats, totalTimeSpent = elapsedSeconds.intValue.toLong())); EventBus.emit("practice_progress_updated", mapOf("subjectType" to subjectType, "practiceType" to practiceType, "answeredCount" to answered)) }
/**
 * Grades and records the current answer, returning at once when nothing is selected or the list is
 * empty. A correct answer sets the review level to 0 and a wrong one to 2. The answer is persisted
 * through TopicService and also set on the in-memory topic, so loadCurrentState shows it when the
 * user returns. Secrecy stats update only for the plain secrecy type, not its a/b/c parts. The
 * snapshot and progress are saved last so they include the new counts.
 */
private fun submitAnswer(practiceType: String, subjectType: Int, selectedAnswer: MutableState<String>, allQuestions: MutableState<List<TopicForm>>, currentIndex: MutableIntState, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, stateKey: String, elapsedSeconds: MutableIntState) { if (selectedAnswer.value.isEmpty() || allQuestions.value.isEmpty()) return; val q = allQuestions.value[currentIndex.intValue]; val correct = q.isCorrectAnswer(selectedAnswer.value); isCorrect.value = correct; showResult.value = true; if (correct) { correctCount.intValue++; DeckSrsRepository.setLevel(q.id, 0) } else { wrongCount.intValue++; DeckSrsRepository.setLevel(q.id, 2) }; StudyRecordService.recordAnswer(correct); SprintContractStore.syncWithStudyRecord(); TopicService.submitAnswer(q.id, modeOf(practiceType), selectedAnswer.value); q.setAnswer(modeOf(practiceType), selectedAnswer.value); if (practiceType == "secrecy") { SubjectViewModel.updateSecrecyStats(subjectType, q.id, selectedAnswer.value, correct) }; saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds); saveProgress(practiceType, subjectType, correctCount, wrongCount, allQuestions, elapsedSeconds) }
/**
 * Saves the snapshot in answer mode, then either ends or advances. On the last topic in answer
 * mode, it saves progress, increments the daily session counter for daily practice, and navigates
 * to the result route with the total, correct, wrong and elapsed seconds, popping the question
 * route. On the last topic in browse mode, nothing happens.
 */
private fun goToNext(practiceType: String, controller: NavController, subjectType: Int, answerMode: MutableState<Boolean>, stateKey: String, currentIndex: MutableIntState, selectedAnswer: MutableState<String>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedSeconds: MutableIntState, allQuestions: MutableState<List<TopicForm>>, multiSelected: MutableState<Set<String>>, collected: MutableState<Boolean>, isLast: Boolean) { if (answerMode.value) { saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds) }; if (isLast && answerMode.value) { saveProgress(practiceType, subjectType, correctCount, wrongCount, allQuestions, elapsedSeconds); if (practiceType == "daily") Prefs.putInt("daily_sessions_done", Prefs.getInt("daily_sessions_done", 0) + 1); controller.navigate("practice_result/$practiceType/$subjectType/${allQuestions.value.size}/${correctCount.intValue}/${wrongCount.intValue}/${elapsedSeconds.intValue}") { popUpTo(com.wellavia.jiakaosulidrivernote.ui.navigation.Routes.QUESTION_ARG) { inclusive = true } } } else if (!isLast) { currentIndex.intValue++; selectedAnswer.value = ""; multiSelected.value = emptySet(); showResult.value = false; loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected) } }
/**
 * Steps back one topic and does nothing at index 0. It clears the draft before loading the earlier
 * topic's stored answer.
 */
private fun goToPrev(currentIndex: MutableIntState, answerMode: MutableState<Boolean>, practiceType: String, selectedAnswer: MutableState<String>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedSeconds: MutableIntState, multiSelected: MutableState<Set<String>>, stateKey: String, allQuestions: MutableState<List<TopicForm>>, collected: MutableState<Boolean>) { if (currentIndex.intValue > 0) { if (answerMode.value) { saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds) }; currentIndex.intValue--; selectedAnswer.value = ""; multiSelected.value = emptySet(); showResult.value = false; loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected) } }
/**
 * Clears the stored answers for this mode and subject, the per-topic states and the progress
 * record before reloading. Clearing comes first because the undone loader filters on stored
 * answers. The list is then reshuffled whenever it exceeds the limit, and the counters, timer and
 * dialog flag are reset to zero or false.
 */
private fun restartPractice(subjectType: Int, practiceType: String, stateKey: String, allQuestions: MutableState<List<TopicForm>>, currentIndex: MutableIntState, selectedAnswer: MutableState<String>, multiSelected: MutableState<Set<String>>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedSeconds: MutableIntState, showContinueDialog: MutableState<Boolean>, collected: MutableState<Boolean>) { TopicService.clearPracticeAnswers(subjectType, modeOf(practiceType)); AnswerStateManager.clearAllQuestionStates(stateKey, allQuestions.value.size); val progressKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType); AnswerStateManager.savePracticeProgress(progressKey, PracticeProgress()); val loaded = loadQuestions(practiceType, subjectType); val limit = questionLimitFor(practiceType); allQuestions.value = if (limit > 0 && loaded.size > limit) loaded.shuffled().take(limit) else loaded; SubjectViewModel.currentPracticeQuestions = allQuestions.value; currentIndex.intValue = 0; selectedAnswer.value = ""; multiSelected.value = emptySet(); showResult.value = false; isCorrect.value = false; correctCount.intValue = 0; wrongCount.intValue = 0; elapsedSeconds.intValue = 0; showContinueDialog.value = false; loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected) }
/**
 * Moves to the offered index, clamped to the list, and restores the counters and elapsed time from
 * the saved progress when a record exists; without one, the counters stay as they are. The dialog
 * is shown only for a non-empty list, so the clamp's upper bound is never negative.
 */
private fun continuePractice(practiceType: String, subjectType: Int, pendingContinueIndex: MutableIntState, allQuestions: MutableState<List<TopicForm>>, currentIndex: MutableIntState, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedSeconds: MutableIntState, showContinueDialog: MutableState<Boolean>, selectedAnswer: MutableState<String>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, collected: MutableState<Boolean>) { currentIndex.intValue = pendingContinueIndex.intValue.coerceIn(0, allQuestions.value.size - 1); val progressKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType); val progress = AnswerStateManager.loadPracticeProgress(progressKey); if (progress != null) { correctCount.intValue = progress.correctCount; wrongCount.intValue = progress.wrongCount; elapsedSeconds.intValue = progress.totalTimeSpent.toInt() }; showContinueDialog.value = false; loadCurrentState(practiceType, allQuestions, currentIndex, selectedAnswer, showResult, isCorrect, collected) }
