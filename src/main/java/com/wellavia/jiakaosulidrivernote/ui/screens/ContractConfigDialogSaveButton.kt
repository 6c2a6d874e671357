/*
 * Shows the save button of the contract configuration dialog, which passes the current values of
 * four caller-owned state holders to onSave when tapped.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary

@Composable
fun ContractConfigDialogSaveButton(
    onSave: (Int, Int, Int, String) -> Unit,
    days: MutableIntState,
    target: MutableIntState,
    subject: MutableIntState,
    tag: MutableState<String>
) {
    // The states are read inside onClick, so onSave gets their values at the moment of the tap,
    // not the values present at composition.
    Button(
        onClick = {
            onSave(
                days.intValue,
                target.intValue,
                subject.intValue,
                tag.value
            )
        },
        colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
    ) { Text("保存契约") }
}
