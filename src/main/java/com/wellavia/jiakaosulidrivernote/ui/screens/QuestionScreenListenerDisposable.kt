/*
 * Removes the two given listeners from the EventBus "jump_to_question" and "restart_practice"
 * events when the owning DisposableEffect is disposed.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.wellavia.jiakaosulidrivernote.util.EventBus

class QuestionScreenListenerDisposable(
    private val jumpListener: (Any?) -> Unit,
    private val restartListener: (Any?) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        EventBus.off("jump_to_question", jumpListener)
        EventBus.off("restart_practice", restartListener)
    }
}
