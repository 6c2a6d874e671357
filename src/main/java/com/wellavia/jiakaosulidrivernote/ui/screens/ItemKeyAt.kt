/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
