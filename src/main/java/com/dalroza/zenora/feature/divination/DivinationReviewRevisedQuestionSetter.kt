/*
 * Builds a text-change callback that writes each new value into revisedQuestion untrimmed;
 * trimming happens only on confirm.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState

internal fun DivinationReviewRevisedQuestionSetter(
    revisedQuestion: MutableState<String>,
): (String) -> Unit =
    { revisedQuestion.value = it }
