/*
 * The launcher activity: readies the stores with the application context, then shows the
 * navigation graph in the app theme.
 */
package com.wellavia.jiakaosulidrivernote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import com.wellavia.jiakaosulidrivernote.data.TrafficSigns
import com.wellavia.jiakaosulidrivernote.data.db.DatabaseManager
import com.wellavia.jiakaosulidrivernote.ui.navigation.AppNavHost
import com.wellavia.jiakaosulidrivernote.ui.theme.DriverNoteTheme
import com.wellavia.jiakaosulidrivernote.util.Prefs

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(applicationContext)
        DatabaseManager.init(applicationContext)
        TrafficSigns.init(applicationContext)
        setContent { DriverNoteTheme { AppNavHost(rememberNavController()) } }
    }
}
