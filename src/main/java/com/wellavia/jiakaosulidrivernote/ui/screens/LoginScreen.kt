/*
 * Stand-in for the sign-in service, which this project does not rebuild: a phone number of 11
 * digits signs in locally (stored in Prefs for LoginGuard), with no server and no code check.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.ui.theme.background
import com.wellavia.jiakaosulidrivernote.ui.theme.onPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.primary
import com.wellavia.jiakaosulidrivernote.ui.theme.textSecondary
import com.wellavia.jiakaosulidrivernote.util.LoginGuard
import com.wellavia.jiakaosulidrivernote.util.Prefs

/**
 * The typed number lives only in local state until a valid one is confirmed. It is then written to
 * Prefs under LoginGuard.KEY_USER and the screen pops back. No network call is made anywhere on
 * this path.
 */
@Composable
fun LoginScreen(navController: NavController) {
    val context = LocalContext.current
    // Starts empty each time the screen enters composition.
    val phone = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(background)) {
        // The top bar's back action pops without writing anything to Prefs.
        SubPageTopBar("登录") { navController.popBackStack() }
        Column(Modifier.padding(24.dp)) {
            Text("登录后同步刷题进度与冲刺契约", color = textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(16.dp))
            // The change handler drops every non-digit and keeps only the first 11 digits. For
            // example, pasting "138-0013-8000x9" leaves "13800138000": the dashes and the x go,
            // and the twelfth digit, 9, is cut. The field can therefore never hold letters or more
            // than 11 characters.
            OutlinedTextField(
                phone.value, { phone.value = it.filter(Char::isDigit).take(11) }, Modifier.fillMaxWidth(),
                label = { Text("手机号") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            Spacer(Modifier.height(20.dp))
            // Because input is capped at 11 digits, the length check rejects only shorter numbers,
            // including an empty field.
            Button(
                onClick = {
                    if (phone.value.length != 11) {
                        // On a short number the screen stays open and nothing is stored.
                        Toast.makeText(context, "请输入11位手机号", Toast.LENGTH_SHORT).show()
                    } else {
                        // The number is stored exactly as typed, with no code check. The write
                        // happens before popBackStack, so the value is already in Prefs when the
                        // screen leaves.
                        Prefs.putString(LoginGuard.KEY_USER, phone.value)
                        // Pops only on the success branch.
                        navController.popBackStack()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = onPrimary)
            ) { Text("登录") }
        }
    }
}
