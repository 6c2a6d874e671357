/*
 * Shows a loading state until the bundled question bank is imported, then its content.
 */
package com.wellavia.jiakaosulidrivernote.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager
import com.wellavia.jiakaosulidrivernote.ui.theme.primary

@Composable
fun TopicBankLoadGate(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val ready = remember { mutableStateOf(DatabaseManager.isImportReady()) }
    LaunchedEffect(Unit) { if (!ready.value) ready.value = DatabaseManager.awaitImport(context.applicationContext) }
    if (ready.value) content()
    else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = primary) }
}
