/*
 * Dialog for the learner's note on one question: shows the stored note for editing and saves it
 * to WrongNoteStore.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.wellavia.jiakaosulidrivernote.ui.theme.Background
import com.wellavia.jiakaosulidrivernote.ui.theme.TextPrimary
import com.wellavia.jiakaosulidrivernote.util.WrongNoteStore

/**
 * The note text is held in state remembered by topicId, seeded from the stored note or an empty
 * string when none exists. Opening the dialog for another topic reloads it. Save writes through
 * WrongNoteStore.put, which trims the text, and then closes the dialog. Cancel or an outside tap
 * closes it without writing, so edits are lost.
 */
@Composable
fun WrongNoteSheet(topicId: Long, onDismiss: () -> Unit) {
    val text = remember(topicId) { mutableStateOf(WrongNoteStore.get(topicId).orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("错题笔记") },
        text = { OutlinedTextField(text.value, { text.value = it }, placeholder = { Text("写下易错点…") }) },
        confirmButton = { TextButton(onClick = { WrongNoteStore.put(topicId, text.value); onDismiss() }) { Text("保存") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        containerColor = Background,
        titleContentColor = TextPrimary
    )
}
