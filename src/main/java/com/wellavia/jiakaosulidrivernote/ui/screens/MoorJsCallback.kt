/*
 * Forwards a close event from WebView page script to a host callback.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.webkit.JavascriptInterface

/** Moor WebView JS 回调：页面发出关闭事件时通知宿主。 */
class MoorJsCallback(private val onClose: () -> Unit) {
    /**
     * WebView calls this from a background thread, not the UI thread.
     */
    @JavascriptInterface
    fun onCloseEvent() { onClose() }
}
