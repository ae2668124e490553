/*
 * Wraps arrangeMeditation as a no-argument function object, so a UI callback can start arranging a
 * meditation session with the API, state holders and error strings captured when the object is
 * built. Each invocation forwards the same values unchanged, renaming them to arrangeMeditation's
 * parameter names, with meditationQuotaMessage passed as quotaExhaustedMessage.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession

internal class ArrangeMeditationAction(
    private val meditationAPI: MeditationArrangeAPI,
    private val requestState: MutableState<APICancellable?>,
    private val loadingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val meditationPracticeContentState: MutableState<String>,
    private val meditationSessionState: MutableState<MeditationArrangedSession?>,
    private val networkErrorMessage: String,
    private val timeoutErrorMessage: String,
    private val unknownErrorMessage: String,
    private val meditationQuotaMessage: String
) : () -> Unit {
    override fun invoke() {
        // Because invoke is not a suspend function, arrangeMeditation must be a regular function
        // that can run without a coroutine.
        arrangeMeditation(
            api = meditationAPI,
            cancellableState = requestState,
            loadingState = loadingState,
            errorMessageState = errorMessageState,
            practiceContentState = meditationPracticeContentState,
            sessionState = meditationSessionState,
            networkErrorMessage = networkErrorMessage,
            timeoutErrorMessage = timeoutErrorMessage,
            unknownErrorMessage = unknownErrorMessage,
            quotaExhaustedMessage = meditationQuotaMessage
        )
    }
}
