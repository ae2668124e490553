/*
 * Sends the trimmed feedback text for the session's record when invoked as a no-argument callback.
 * It marks the submission as in progress and clears the previous error. It keeps the returned
 * APICancellable request handle in shared state, and hands the submitting, submitted and error
 * holders to FeedbackSubmitted.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

internal class FeedbackSubmitAction(
    private val feedbackAPI: MeditationArrangeAPI,
    private val session: MeditationArrangedSession,
    private val feedbackState: MutableState<String>,
    private val feedbackSubmittingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val feedbackSubmittedState: MutableState<Boolean>,
    private val unknownError: String,
    private val feedbackRequestState: MutableState<APICancellable?>
) : () -> Unit {
    override fun invoke() {
        // Without a record id nothing is sent and no state changes.
        val recordId = session.recordId ?: return
        val feedbackText = feedbackState.value.trim()
        // Whitespace-only text is dropped, and the submitting flag blocks a second send while one
        // is pending, such as a double tap.
        if (feedbackText.isNotEmpty() && !feedbackSubmittingState.value) {
            feedbackSubmittingState.value = true
            errorMessageState.value = null
            feedbackRequestState.value = feedbackAPI.feedback(
                recordId,
                feedbackText,
                FeedbackSubmitted(
                    feedbackSubmittingState,
                    feedbackSubmittedState,
                    unknownError,
                    errorMessageState
                )
            )
        }
    }
}
