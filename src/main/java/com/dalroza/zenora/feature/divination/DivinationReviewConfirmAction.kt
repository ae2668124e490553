/*
 * Builds the confirm handler for the question review. It trims the edited question, writes the
 * trimmed text back to the editor state, leaves editing mode, and passes an updated copy of the
 * analysis to onConfirm.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState

private fun confirm(
    analysis: DivinationQuestionAnalysis,
    onConfirm: (DivinationQuestionAnalysis) -> Unit,
    fallbackCategoryName: String,
    revisedQuestion: MutableState<String>,
    editing: MutableState<Boolean>,
) {
    val question = revisedQuestion.value.trim()
        .ifBlank { fallbackCategoryName }
    revisedQuestion.value = question
    editing.value = false
    // Only optimizedQuestion is replaced; every other analysis field is passed through unchanged.
    onConfirm(analysis.copy(optimizedQuestion = question))
}

internal fun DivinationReviewConfirmAction(
    analysis: DivinationQuestionAnalysis,
    onConfirm: (DivinationQuestionAnalysis) -> Unit,
    fallbackCategoryName: String,
    revisedQuestion: MutableState<String>,
    editing: MutableState<Boolean>,
): () -> Unit =
    { confirm(analysis, onConfirm, fallbackCategoryName, revisedQuestion, editing) }
