/*
 * Replaces the captured question state's value with each string received, so Compose readers of
 * that state update.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState

internal class DivinationQuestionTextUpdater(
    private val question: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        question.value = it
    }
}
