/*
 * Adds NavController shortcuts that hand every navigation to LoginGuard.requireLoginAndNavigate
 * instead of calling navigate directly; openQuestion builds the question route from its two
 * arguments.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.util.LoginGuard

// ==================== 登录守卫导航扩展 ====================

/**
 * 安全导航到答题页（走登录守卫）
 */
fun NavController.openQuestion(practiceType: String, subjectType: Int) {
    LoginGuard.requireLoginAndNavigate(
        this, "question/$practiceType/$subjectType"
    )
}

/**
 * 安全导航到任意页面（走登录守卫）
 */
fun NavController.openRoute(route: String) {
    LoginGuard.requireLoginAndNavigate(this, route)
}
