/*
 * Syncs the current sprint contract by id through MockSprintSyncRepository and clears the caller's
 * syncing flag. On success it calls refreshAll with the contract, evaluation and mastery states
 * and toasts the returned receipt; on failure it toasts the error.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.wellavia.jiakaosulidrivernote.data.sprint.MockSprintSyncRepository
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContract
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintEvaluation

suspend fun syncSprintContract(
    contract: MutableState<SprintContract>,
    syncing: MutableState<Boolean>,
    context: Context,
    evaluation: MutableState<SprintEvaluation?>,
    masteryMap: MutableState<Map<String, Int>>
) {
    val result = MockSprintSyncRepository.syncContract(contract.value.id)
    // The flag is cleared before branching, so it resets on both success and failure.
    syncing.value = false
    result.onSuccess {
        refreshAll(contract, evaluation, masteryMap)
        Toast.makeText(context, "契约已同步 · 回执 $it", Toast.LENGTH_SHORT).show()
    }.onFailure {
        Toast.makeText(context, it.message ?: "同步失败，请重试", Toast.LENGTH_SHORT).show()
    }
}
