/*
 * Wraps a call to WrongReviewTabActions.onAction as a no-argument function object. It captures the
 * context, navigation controller, selected segment and the three topic-list states, so the call
 * can be passed wherever a () -> Unit is expected.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.wellavia.jiakaosulidrivernote.data.model.TopicForm

class WrongReviewTabScreenActionLambda(
    private val context: Context,
    private val controller: NavController,
    private val segment: MutableIntState,
    private val srsTopics: MutableState<List<TopicForm>>,
    private val wrongTopics: MutableState<List<TopicForm>>,
    private val collectTopics: MutableState<List<TopicForm>>,
) : () -> Unit {
    override fun invoke() {
        WrongReviewTabActions.onAction(context, controller, segment, srsTopics, wrongTopics, collectTopics)
    }
}
