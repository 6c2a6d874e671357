/*
 * Holds the route strings shared by the navigation graph and its callers. Plain names are base
 * routes. Each _ARG pattern extends its base with path placeholders or query parameters, which
 * Navigation fills from the actual route string.
 */
package com.wellavia.jiakaosulidrivernote.ui.navigation

/** 路由常量 */
object Routes {
    const val SPLASH = "splash"
    const val ONBOARDING = "onboarding"
    const val LOGIN = "login"
    const val HOME = "home"
    const val PRACTICE = "practice"
    const val PRACTICE_ARG = "practice/{subjectType}"
    const val MINE = "mine"
    const val QUESTION = "question"
    /**
     * Matches what openQuestion builds: for example, openQuestion("daily", 2) gives
     * "question/daily/2".
     */
    const val QUESTION_ARG = "question/{practiceType}/{subjectType}"
    const val WRONG_QUESTIONS = "wrong_questions"
    const val FAVORITES = "favorites"
    const val SIMULATION_EXAM = "simulation_exam"
    // 成绩统计路由
    const val STUDY_RECORDS = "study_records"
    const val ACHIEVEMENTS = "achievements"
    // 协议页面
    const val AGREEMENT = "agreement"
    /**
     * This uses the query form, where url and title follow "?" as named parameters, unlike the
     * slash-separated path placeholders used elsewhere.
     */
    const val AGREEMENT_ARG = "agreement?url={url}&title={title}"
    // H5 通用页面
    const val WEBVIEW = "webview"
    const val WEBVIEW_ARG = "webview?url={url}&title={title}"
    // 分类练习
    const val CATEGORY_PRACTICE = "category_practice"
    // 速记口诀
    const val SHORTHAND_MNEMONIC = "shorthand_mnemonic"
    // 500选择题
    const val CHOICE500 = "choice500"
    const val CHOICE500_ARG = "choice500/{subjectType}"
    // 章节题目
    const val CHAPTER_QUESTIONS = "chapter_questions"
    /**
     * ChapterQuestionsDestination URL-decodes the chapter segment as UTF-8, so a chapter
     * containing "/" must be encoded to stay a single segment.
     */
    const val CHAPTER_QUESTIONS_ARG = "chapter_questions/{subjectType}/{chapter}"
    // 考试结果页
    const val EXAM_RESULT = "exam_result"
    /**
     * The six path segments come in a fixed order, and a route with any segment missing does not
     * match this pattern.
     */
    const val EXAM_RESULT_ARG = "exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}"
    // 练习结果页
    const val PRACTICE_RESULT = "practice_result"
    const val PRACTICE_RESULT_ARG = "practice_result/{practiceType}/{subjectType}/{total}/{correct}/{wrong}/{time}"
    // 答题进度页
    const val QUESTION_PROGRESS = "question_progress"
    const val QUESTION_PROGRESS_ARG = "question_progress/{practiceType}/{subjectType}/{currentIndex}"
    const val SECRECY = "secrecy"
    const val SECRECY_ARG = "secrecy/{subjectType}"
    // 设置与帮助
    const val SETTINGS = "settings"
    const val FEEDBACK = "feedback"
    // 交通标志路由
    const val TRAFFIC_LOGO_CATEGORY = "traffic_logo_category"
    const val TRAFFIC_LOGO_LIST = "traffic_logo_list"
    const val TRAFFIC_LOGO_LIST_ARG = "traffic_logo_list/{group}"
    const val TRAFFIC_LOGO_DETAIL = "traffic_logo_detail"
    /**
     * There are two segments, the sign's group and then its name, which is TRAFFIC_LOGO_LIST_ARG
     * plus one more level.
     */
    const val TRAFFIC_LOGO_DETAIL_ARG = "traffic_logo_detail/{group}/{name}"
    const val SUBJECT_TWO = "subject_two"
    const val SUBJECT_THREE = "subject_three"
}
