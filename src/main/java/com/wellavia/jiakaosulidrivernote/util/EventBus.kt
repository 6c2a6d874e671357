/*
 * In-process events between screens: listeners register by name and get the emitted payload.
 */
package com.wellavia.jiakaosulidrivernote.util

object EventBus {
    private val listeners = mutableMapOf<String, MutableList<(Any?) -> Unit>>()

    @Synchronized fun on(event: String, listener: (Any?) -> Unit) { listeners.getOrPut(event) { mutableListOf() }.add(listener) }

    @Synchronized fun off(event: String, listener: (Any?) -> Unit) { listeners[event]?.remove(listener) }

    fun emit(event: String, data: Any? = null) {
        val current = synchronized(this) { listeners[event]?.toList().orEmpty() }
        current.forEach { it(data) }
    }
}
