/*
 * Reads a question aloud with Android's TextToSpeech; the engine starts on first use and the text
 * waits until it is ready.
 */
package com.wellavia.jiakaosulidrivernote.util

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

object QuestionTtsHelper {
    private var tts: TextToSpeech? = null
    private var ready = false
    private var pending: String? = null

    fun speakNow(context: Context, text: String) {
        if (ready) { tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "question"); return }
        pending = text
        if (tts == null) tts = TextToSpeech(context.applicationContext) { status ->
            ready = status == TextToSpeech.SUCCESS
            if (ready) { tts?.language = Locale.CHINA; pending?.let { speakNow(context, it) }; pending = null }
        }
    }
}
