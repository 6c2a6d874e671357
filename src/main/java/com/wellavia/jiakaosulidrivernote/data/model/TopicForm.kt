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
    /** Letters of the right options, comma-joined in order, e.g. "A,C"; 对 or 错 for true/false. */
    val answer: String,
    val analysis: String,
    val topicImg: String,
    var isCollect: Int = 0,
    val answers: MutableMap<PracticeMode, String> = mutableMapOf(),
) {
    fun getAnswer(mode: PracticeMode): String = answers[mode].orEmpty()

    fun setAnswer(mode: PracticeMode, answer: String) { answers[mode] = answer }

    /** Order of the letters does not matter: "C,A" is right for "A,C"; on true/false A is 对, B 错. */
    fun isCorrectAnswer(selected: String): Boolean =
        letters(if (topicType == 1) selected.replace("A", "对").replace("B", "错") else selected) == letters(answer)

    fun decodedTopic(): String = topic

    fun decodedOptions(): List<Pair<String, String>> =
        options.lines().filter { it.isNotBlank() }.mapIndexed { i, text -> ('A' + i).toString() to text }

    fun judgeOptions(): List<Pair<String, String>> = listOf("A" to "正确", "B" to "错误")

    fun decodedStandardAnswer(): String = answer

    private fun letters(s: String) = s.split(',').map { it.trim() }.filter { it.isNotEmpty() }.sorted()
}
