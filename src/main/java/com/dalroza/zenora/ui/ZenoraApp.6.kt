package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.divination.DivinationDeepReading
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration

// Small helpers that write values into Compose state holders used by the app
// root, the onboarding root and the authenticated app, plus one reader for a back stack entry.

internal fun setZenoraAppSessionState(
    state: MutableState<AuthSessionManager.State?>,
    sessionState: AuthSessionManager.State?
) {
    // Passing null clears the session. Every reader of this state sees the new value on its next
    // recomposition.
    state.value = sessionState
}

internal fun setZenoraAppProfile(state: MutableState<UserProfile?>, profile: UserProfile?) {
    state.value = profile
}

/**
 * Null is kept distinct from false, so readers can tell an unset flag from a false one.
 */
internal fun setZenoraAppFlag(state: MutableState<Boolean?>, flag: Boolean?) {
    state.value = flag
}

/**
 * Only the handle is stored. Replacing it does not cancel the previous request, so a caller that
 * wants that must cancel the old value first.
 */
private fun setZenoraAppRequest(state: MutableState<APICancellable?>, cancellable: APICancellable?) {
    state.value = cancellable
}

private fun setOnboardingSession(
    state: MutableState<MeditationArrangedSession?>,
    session: MeditationArrangedSession?
) {
    state.value = session
}

private fun setOnboardingRequest(state: MutableState<APICancellable?>, cancellable: APICancellable?) {
    state.value = cancellable
}

private fun setOnboardingFirstText(state: MutableState<String?>, text: String?) {
    state.value = text
}

private fun setOnboardingSecondText(state: MutableState<String?>, text: String?) {
    state.value = text
}

/**
 * The lambda is stored, not invoked. Passing null clears it so no pending action remains.
 */
private fun setOnboardingAction(state: MutableState<(() -> Unit)?>, action: (() -> Unit)?) {
    state.value = action
}

internal fun setAuthenticatedBlessingMatch(state: MutableState<BlessingMatch?>, match: BlessingMatch?) {
    state.value = match
}

internal fun setAuthenticatedBlessingTemplate(
    state: MutableState<BlessingTemplateItem?>,
    item: BlessingTemplateItem?
) {
    state.value = item
}

internal fun setAuthenticatedFirstText(state: MutableState<String?>, text: String?) {
    state.value = text
}

internal fun setAuthenticatedMeditationSession(
    state: MutableState<MeditationArrangedSession?>,
    session: MeditationArrangedSession?
) {
    state.value = session
}

internal fun setAuthenticatedQuestionAnalysis(
    state: MutableState<DivinationQuestionAnalysis?>,
    analysis: DivinationQuestionAnalysis?
) {
    state.value = analysis
}

internal fun setAuthenticatedInterpretationInput(
    state: MutableState<DivinationInterpretationInput?>,
    input: DivinationInterpretationInput?
) {
    state.value = input
}

internal fun setAuthenticatedDeepReading(
    state: MutableState<DivinationDeepReading?>,
    reading: DivinationDeepReading?
) {
    state.value = reading
}

private fun setAuthenticatedSecondText(state: MutableState<String?>, text: String?) {
    state.value = text
}

internal fun setAuthenticatedPersonalInfoDraft(
    state: MutableState<ProfilePersonalInfoDraft?>,
    draft: ProfilePersonalInfoDraft?
) {
    state.value = draft
}

internal fun setAuthenticatedDailyInspiration(
    state: MutableState<ScriptureDailyInspiration?>,
    inspiration: ScriptureDailyInspiration?
) {
    state.value = inspiration
}

private fun setAuthenticatedRequest(state: MutableState<APICancellable?>, cancellable: APICancellable?) {
    state.value = cancellable
}

/**
 * Reading value inside composition subscribes the caller, so it recomposes when the back stack
 * entry changes. Null is passed through unchanged for the caller to handle.
 */
private fun readAuthenticatedBackStackEntry(state: State<NavBackStackEntry?>): NavBackStackEntry? {
    return state.value
}

/**
 * intValue stores the primitive without boxing. Any Int is kept as given, with no range check
 * against the number of tabs.
 */
private fun setAuthenticatedSelectedIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}
