/*
 * Supplies a function that maps every item to null, ignoring its argument.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

// Default content type for lazy list items: none
object DefaultContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
