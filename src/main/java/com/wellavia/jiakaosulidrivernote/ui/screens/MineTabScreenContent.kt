/*
 * The body of the mine tab: medal wall, exam date and sprint contract cards, and the rows that
 * lead to the records, settings, feedback and legal pages. The contract detail dialog can sync
 * the contract's receipt.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.R
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContract
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintEvaluation
import com.wellavia.jiakaosulidrivernote.ui.navigation.openQuestion
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.primaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.success
import com.wellavia.jiakaosulidrivernote.ui.theme.textPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.ui.theme.warning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every counter and dialog flag arrives as a state holder owned by the caller, so reading .value
 * here makes this page recompose when the caller changes them. The page itself only sets
 * showDetailDialog, showLegalDialog and showAboutDialog to true. It also hands examDateMillis to
 * pickExamDate and contractState to syncContractReceipt. The legal and about dialogs are not drawn
 * in this function; only their flags are set.
 */
@Composable
internal fun MineTabScreenContent(
    enabled: Boolean,
    navController: NavController,
    streakShow: Int,
    monthRecent: MutableIntState,
    ctx: Context,
    evaluationState: MutableState<SprintEvaluation>,
    contractState: MutableState<SprintContract>,
    avgMastery: MutableIntState,
    scope: CoroutineScope,
    bestMockScore: MutableIntState,
    showDetailDialog: MutableState<Boolean>,
    showLegalDialog: MutableState<Boolean>,
    deckMastery: MutableIntState,
    examDateMillis: MutableLongState,
    examText: String,
    wrongCount: MutableIntState,
    collectCount: MutableIntState,
    showAboutDialog: MutableState<Boolean>,
) {
    // The contract is read once per composition. The contract card, the collect row and the detail
    // dialog all use this one value, so they change together whenever contractState is replaced.
    val contract = contractState.value
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // streakShow is a plain Int, while the monthly count is read from its state holder at
        // composition.
        PageHeader("我的", "连续打卡 $streakShow 天 · 近30天刷题 ${monthRecent.intValue} 道")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each medal cell formats one number from the caller's state: the percent cells
                // append "%", and the mock cell appends " 分".
                MedalWallCell("冲刺履约", "${evaluationState.value.fulfillmentPercent}%", primaryLight, Modifier.weight(1f))
                MedalWallCell("口诀掌握", "${avgMastery.intValue}%", success, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                MedalWallCell("模考最高", "${bestMockScore.intValue} 分", warning, Modifier.weight(1f))
                MedalWallCell("错题掌握", "${deckMastery.intValue}%", textPrimary, Modifier.weight(1f))
            }
            // The exam date text arrives already formatted. A tap passes ctx and the state holder
            // to pickExamDate, which receives the place to write the picked date.
            MineGraphicGridCard(R.drawable.ic_skill_book, "考试日期", examText, Modifier.fillMaxWidth()) { pickExamDate(ctx, examDateMillis) }
            // The sync label shows 已同步 only when syncState equals SprintContract.SYNC_SYNCED.
            // Every other state shows 待同步.
            MineGraphicGridCard(
                R.drawable.icon_app_logo, "冲刺契约",
                "${contract.targetDays} 天 · 每日 ${contract.dailyTarget} 题 · ${if (contract.syncState == SprintContract.SYNC_SYNCED) "已同步" else "待同步"}",
                Modifier.fillMaxWidth()
            ) { showDetailDialog.value = true }
        }
        // Most rows navigate to a fixed route; the counts come from the caller's state holders.
        MineSimpleRow("错题本", "${wrongCount.intValue} 道") { navController.navigate("wrong_questions") }
        // Unlike the other rows, the collect row opens the question route with practice type
        // "collect" and the contract's subject type.
        MineSimpleRow("星标收藏", "${collectCount.intValue} 道") { navController.openQuestion("collect", contract.subjectType) }
        MineSimpleRow("学习记录", "") { navController.navigate("study_records") }
        MineSimpleRow("成就勋章", "") { navController.navigate("achievements") }
        MineSimpleRow("设置", "") { navController.navigate("settings") }
        MineSimpleRow("意见反馈", "") { navController.navigate("feedback") }
        // The legal and about rows only raise flags; their dialogs are shown wherever those flags
        // are read.
        MineSimpleRow("协议与政策", "") { showLegalDialog.value = true }
        MineSimpleRow("关于", "") { showAboutDialog.value = true }
        Spacer(Modifier.height(24.dp))
    }

    // The dialog is composed outside the scrolling column, so it overlays the page rather than
    // scrolling with it.
    if (showDetailDialog.value) {
        // syncing is remembered inside the if block. It is dropped when the dialog closes and
        // starts false the next time the dialog opens.
        val syncing = remember { mutableStateOf(false) }
        // A tap outside the dialog and the 关闭 button both just clear showDetailDialog. The receipt
        // line shows 未生成 while syncReceiptId is empty.
        AlertDialog(
            onDismissRequest = { showDetailDialog.value = false },
            title = { Text("冲刺契约") },
            text = {
                Text(
                    "编号 ${contract.id}\n开始 ${contract.startDateStr} · 第 ${evaluationState.value.elapsedDayIndex}/${contract.targetDays} 天\n" +
                        "累计 ${evaluationState.value.cumulativeCompleted}/${evaluationState.value.totalTargetQuestions} 题\n" +
                        "回执 ${contract.syncReceiptId.ifEmpty { "未生成" }}"
                )
            },
            confirmButton = {
                TextButton(enabled = !syncing.value, onClick = {
                    syncing.value = true
                    scope.launch { syncContractReceipt(contractState, syncing, ctx) }
                }) { Text(if (syncing.value) "同步中…" else "同步回执") }
            },
            dismissButton = { TextButton(onClick = { showDetailDialog.value = false }) { Text("关闭") } },
            containerColor = background,
            titleContentColor = textPrimary,
            textContentColor = textSecondary
        )
    }
}
