/*
 * Suspend helper that calls arrangeMeditation only when no session exists yet and no playback
 * request id was given, forwarding all the state holders and error messages unchanged.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession

internal suspend fun ensureMeditationArranged(
    playbackRequestId: String?,
    meditationSessionState: MutableState<MeditationArrangedSession?>,
    meditationAPI: MeditationArrangeAPI,
    requestState: MutableState<APICancellable?>,
    loadingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    meditationPracticeContentState: MutableState<String>,
    networkErrorMessage: String,
    timeoutErrorMessage: String,
    unknownErrorMessage: String,
    meditationQuotaMessage: String
) {
    // Both conditions must hold: an existing session is reused, and any non-null playbackRequestId
    // skips arranging entirely. For example, a null session with a non-null id does nothing, while
    // a null session with a null id starts arranging.
    if (meditationSessionState.value == null && playbackRequestId == null) {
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
