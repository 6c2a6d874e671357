/*
 * Syncs the current contract by id through the mock repository, then refreshes the shared Compose
 * state and shows the returned sync id, or the failure's message.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.wellavia.jiakaosulidrivernote.data.sprint.MockSprintSyncRepository
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContract
import com.wellavia.jiakaosulidrivernote.data.sprint.SprintContractStore

internal suspend fun syncContractReceipt(
    contract: MutableState<SprintContract>,
    syncingReceipt: MutableState<Boolean>,
    context: Context
) {
    val result = MockSprintSyncRepository.syncContract(contract.value.id)
    // Reset before the result is checked, so a failed sync also ends the syncing state.
    syncingReceipt.value = false
    result.onSuccess { syncId ->
        contract.value = SprintContractStore.getOrCreateContract()
        Toast.makeText(context, "回执生成：$syncId", Toast.LENGTH_SHORT).show()
    }.onFailure { error ->
        Toast.makeText(context, "同步失败：${error.message}", Toast.LENGTH_SHORT).show()
    }
}
