package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore

private fun onboardingRootArranging(state: MutableState<Boolean>): Boolean = state.value

private fun setOnboardingRootArranging(state: MutableState<Boolean>, arranging: Boolean) {
    state.value = arranging
}

private fun onboardingRootSession(state: MutableState<MeditationArrangedSession?>): MeditationArrangedSession? = state.value
private fun setOnboardingRootSession(state: MutableState<MeditationArrangedSession?>, session: MeditationArrangedSession?) { state.value = session }

internal fun onboardingRootCancellable(state: MutableState<APICancellable?>): APICancellable? = state.value
private fun setOnboardingRootCancellable(state: MutableState<APICancellable?>, cancellable: APICancellable?) { state.value = cancellable }

private fun onboardingRootError(state: MutableState<String?>): String? = state.value
private fun setOnboardingRootError(state: MutableState<String?>, error: String?) { state.value = error }

private fun onboardingRootMessage(state: MutableState<String?>): String? = state.value
private fun setOnboardingRootMessage(state: MutableState<String>, message: String) { state.value = message }

private fun onboardingRootFinishAction(state: MutableState<(() -> Unit)?>): (() -> Unit)? = state.value
private fun setOnboardingRootFinishAction(state: MutableState<(() -> Unit)?>, action: (() -> Unit)?) { state.value = action }

// Cancels any pending request and starts arranging a new meditation session for the given message.
internal fun arrangeOnboardingMeditation(
    api: MeditationArrangeAPI,
    cancellableState: MutableState<APICancellable?>,
    messageState: MutableState<String>,
    finishActionState: MutableState<(() -> Unit)?>,
    arrangingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    sessionState: MutableState<MeditationArrangedSession?>,
    networkUnavailable: String,
    timeout: String,
    unknown: String,
    quotaExhausted: String,
    message: String,
    onArranged: () -> Unit,
) {
    onboardingRootCancellable(cancellableState)?.cancel()
    setOnboardingRootMessage(messageState, message)
    // Stored now and run later by finishMeditation, not when arranging succeeds.
    setOnboardingRootFinishAction(finishActionState, onArranged)
    setOnboardingRootArranging(arrangingState, true)
    // Clears any earlier failure message so it does not show during the new attempt.
    setOnboardingRootError(errorState, null)
    setOnboardingRootCancellable(cancellableState, api.arrange(message, { result: Result<MeditationArrangedSession> ->
        setOnboardingRootArranging(arrangingState, false)
        result.fold(
            onSuccess = { session -> setOnboardingRootSession(sessionState, session) },
            onFailure = { error -> setOnboardingRootError(errorState, error.meditationArrangeMessage(networkUnavailable, timeout, unknown, quotaExhausted)) },
        )
    }))
}

internal fun finishMeditation(
    sessionState: MutableState<MeditationArrangedSession?>,
    finishActionState: MutableState<(() -> Unit)?>
) {
    // The playback store and session are cleared before the finish action runs, so the action sees
    // no leftover session.
    MeditationPlaybackSessionStore.clear()
    setOnboardingRootSession(sessionState, null)
    onboardingRootFinishAction(finishActionState)?.invoke()
    // Cleared after running so one arrangement fires its action only once.
    setOnboardingRootFinishAction(finishActionState, null)
}
