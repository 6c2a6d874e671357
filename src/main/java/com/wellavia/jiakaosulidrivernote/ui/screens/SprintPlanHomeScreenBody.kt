/*
 * Renders the sprint plan home body as one scrollable column: a hero card for the sprint contract,
 * a three-step daily timeline, a schedule strip, a check-in card and a mnemonic workshop card. The
 * caller owns all state and passes it in as state holders, which the body reads and writes through
 * delegated properties, so edits such as opening a dialog reach the caller. Syncing sets a flag,
 * launches a coroutine in the caller's scope that replaces the evaluation with the store's
 * recomputed progress, then clears the flag. Step buttons navigate through the NavController, or
 * switch tabs through onSwitchTab.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContract
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintEvaluation
import com.wellavia.jiakaosulidrivernote.ui.navigation.openQuestion
import com.wellavia.jiakaosulidrivernote.ui.navigation.openRoute
import kotlinx.coroutines.launch

@Composable
internal fun BoxScope.SprintPlanHomeScreenBody(

    examDays: Long?,

    scope: kotlinx.coroutines.CoroutineScope,

    context: Context,

    contractState: MutableState<SprintContract>,

    evaluationState: MutableState<SprintEvaluation>,

    syncingState: MutableState<Boolean>,

    showContractDialogState: MutableState<Boolean>,

    masteryMapState: MutableState<Map<String, Int>>,

    showCertificateDialogState: MutableState<Boolean>,

    navController: androidx.navigation.NavController,

    onSwitchTab: (Int) -> Unit,

    reviewCountState: androidx.compose.runtime.MutableIntState,

    totalWrongCountState: androidx.compose.runtime.MutableIntState

) {

    // Each delegate reads and writes the caller's MutableState, so setting a flag here, such as
    // the contract dialog, is seen by whatever reads that state outside this body.
    var showContractDialog by showContractDialogState

    var contract by contractState

    var evaluation by evaluationState

    var syncing by syncingState

    var masteryMap by masteryMapState

    var showCertificateDialog by showCertificateDialogState

    Column(

        Modifier

            .fillMaxSize()

            .verticalScroll(rememberScrollState())

    ) {

        SprintContractHeroCard(

            contract = contract,

            evaluation = evaluation,

            examDays = examDays,

            syncing = syncing,

            onEdit = { showContractDialog = true },

            onSyncClick = {

                if (!syncing) {

                    // Setting the flag before launching lets the `!syncing` guard ignore further
                    // taps while a sync is still running.
                    syncing = true

                    scope.launch {

                        // The contract is read when the coroutine runs, and the result replaces
                        // the whole evaluation, so every card below recomposes from it.
                        evaluation = SprintContractStore.syncWithStudyRecord()

                        syncing = false

                    }

                }

            },

            onPrintCert = { showCertificateDialog = true }

        )



        Column(Modifier.padding(horizontal = 16.dp)) {

            Spacer(Modifier.height(16.dp))

            SectionTitle("今日冲刺三步走", "契约联动今日刷题进度 · 实时打勾")

            Spacer(Modifier.height(10.dp))



            // Step 1 is done only when nothing remains of today's quota, e.g. 0 remaining of a 30
            // target.
            val step1Done = evaluation.todayRemaining == 0

            // An empty review queue alone does not count: at least one question must be completed
            // today, so a fresh day with no wrong answers still shows step 2 open.
            val step2Done = reviewCountState.intValue == 0 && evaluation.todayCompleted > 0

            // Needs both a positive streak and at least one recorded quiz in the store's history.
            val step3Done = evaluation.streakDays > 0 && SprintContractStore.getQuizHistory().isNotEmpty()

            

            TimelineStepRow(

                step = 1,

                isDone = step1Done,

                isLast = false,

                statusText = if (step1Done) "已达标" else "还差 ${evaluation.todayRemaining} 题",

                title = "今日定额顺刷（${if (contract.subjectType == 4) "科目四" else "科目一"}）",

                body = "已完成 ${evaluation.todayCompleted} / ${evaluation.dailyTarget} 题 · 主攻「${contract.focusTag}」",

                actionLabel = if (step1Done) "继续加练" else "去刷题",

                onActionClick = { navController.openQuestion("order", contract.subjectType) }

            )

            

            // The status text depends only on the review count, so it can read as cleared while
            // the step is still unticked because nothing was completed today.
            TimelineStepRow(

                step = 2,

                isDone = step2Done,

                isLast = false,

                statusText = if (reviewCountState.intValue == 0) "待巩固已清" else "${reviewCountState.intValue} 题待回炉",

                title = "错题回炉清理",

                body = "累计错题 ${totalWrongCountState.intValue} 道 · 优先攻克薄弱项",

                actionLabel = if (reviewCountState.intValue > 0) "开始回炉" else "查看错题",

                onActionClick = {

                    if (reviewCountState.intValue > 0) navController.openQuestion("srs_review", contract.subjectType)

                    else onSwitchTab(2)

                }

            )

            

            // As the last row, this step has a fixed status label and offers two actions: the
            // mnemonic workshop and a timed mock exam for the contract's subject.
            TimelineStepRow(

                step = 3,

                isDone = step3Done,

                isLast = true,

                statusText = "考前热身",

                title = "速记口诀配对 / 限时模考",

                body = "6 题口诀配对测验 + 竖屏专注限时考场",

                actionLabel = "口诀工坊",

                onActionClick = { navController.navigate("shorthand_mnemonic") },

                secondActionLabel = "限时模考",

                onSecondActionClick = { navController.openRoute("simulation_exam?subjectType=${contract.subjectType}") }

            )



            Spacer(Modifier.height(16.dp))

            // The schedule strip and check-in card read the same evaluation, so a sync refreshes
            // them together with the timeline.
            SprintScheduleStrip(evaluation = evaluation)

            Spacer(Modifier.height(14.dp))

            HomeCheckInCard(streakDays = evaluation.streakDays)

            Spacer(Modifier.height(14.dp))

            // The workshop card gets the caller's mastery map and the contract's focus tag, and
            // opens the same route as step 3's first action.
            MnemonicWorkshopQuickCard(

                masteryMap = masteryMap,

                focusTag = contract.focusTag,

                onOpenWorkshop = { navController.navigate("shorthand_mnemonic") }

            )

            Spacer(Modifier.height(24.dp))

        }

    }

}
