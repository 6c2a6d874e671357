/*
 * Sends to the login route until a user has signed in; after that, navigates straight on.
 */
package com.wellavia.jiakaosulidrivernote.util

import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.ui.navigation.Routes

object LoginGuard {
    const val KEY_USER = "login_user"

    fun isLoggedIn(): Boolean = Prefs.getString(KEY_USER, "").isNotEmpty()

    fun requireLoginAndNavigate(navController: NavController, route: String) {
        navController.navigate(if (isLoggedIn()) route else Routes.LOGIN)
    }
}
