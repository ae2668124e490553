/*
 * Callback that finishes a feedback submission: it clears the submitting flag, then marks success
 * or stores the supplied error text on failure.
 */
package com.dalroza.zenora.feature.meditation

internal class FeedbackSubmitted(
    private val feedbackSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    private val feedbackSubmitted: androidx.compose.runtime.MutableState<Boolean>,
    private val unknownError: String,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>
) : (Result<Unit>) -> Unit {
        override fun invoke(result: Result<Unit>) {
        // Cleared before folding, so the busy state ends on both success and failure.
        feedbackSubmitting.value = false
        result.fold(
            onSuccess = {
                feedbackSubmitted.value = true
            },
            onFailure = {
                errorMessage.value = unknownError
            }
        )

    }
}
