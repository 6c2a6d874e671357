/*
 * Maps a lazy-list position to the content type of the question index stored at that position in
 * items.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

class QuestionScreenItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
