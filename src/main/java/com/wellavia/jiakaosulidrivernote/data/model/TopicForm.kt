/*
 * One question of the bank as the screens read it: stem, options, standard answer and analysis,
 * plus the learner's state (collected flag and the answer stored per practice mode).
 */
package com.wellavia.jiakaosulidrivernote.data.model

/** Which stored answer slot of a topic a practice reads and writes. */
enum class PracticeMode(val column: String) {
    ORDER("ans_order"), HIGH("ans_high"), SPRINT("ans_sprint"), SECRECY("ans_secrecy"), FALLIBILITY("ans_fallibility")
}

data class TopicForm(
    val id: Long,
    val subjectType: Int,
    /** 1 true/false, 2 single choice, 3 multi choice. */
    val topicType: Int,
    val topicChapter: String,
    val topic: String,
    /** Option texts, one per line, lettered A, B, C … in order. */
    val options: String,
    /** Letters of the right options, comma-joined in order, e.g. "A,C". */
    val answer: String,
    val analysis: String,
    val topicImg: String,
    var isCollect: Int = 0,
    val answers: MutableMap<PracticeMode, String> = mutableMapOf(),
) {
    fun getAnswer(mode: PracticeMode): String = answers[mode].orEmpty()

    fun setAnswer(mode: PracticeMode, answer: String) { answers[mode] = answer }

    /** Order and spacing of the letters do not matter: "C,A" is right for "A,C". */
    fun isCorrectAnswer(selected: String): Boolean = letters(selected) == letters(answer)

    fun decodedTopic(): String = topic

    fun decodedOptions(): List<Pair<String, String>> =
        options.lines().filter { it.isNotBlank() }.mapIndexed { i, text -> ('A' + i).toString() to text }

    fun judgeOptions(): List<Pair<String, String>> = listOf("A" to "正确", "B" to "错误")

    fun decodedStandardAnswer(): String = answer

    private fun letters(s: String) = s.split(',').map { it.trim() }.filter { it.isNotEmpty() }.sorted()
}
