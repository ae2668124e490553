package com.dalroza.zenora.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore
import com.dalroza.zenora.feature.meditation.MeditationPlayerScreen
import com.dalroza.zenora.feature.onboarding.GeoAPI
import com.dalroza.zenora.feature.onboarding.OnboardingAPI
import com.dalroza.zenora.feature.onboarding.OnboardingFlowScreen
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI

/**
 * Onboarding shell root. Hosts the onboarding flow, playback of the generated
 * meditation, and the arrange error banner and loading overlay.
 */
@Composable
internal fun OnboardingRoot(
    sessionManager: AuthSessionManager,
    reviewMode: Boolean,
    playbackRequestId: String? = null,
    onPlaybackRequestHandled: () -> Unit = {}
) {
    val context = LocalContext.current
    // Every API below is keyed on this client, so a different session manager rebuilds all of them
    // together.
    val apiClient = remember(sessionManager) { sessionManager.makeAuthenticatedAPIClient() }
    val onboardingApi = remember(apiClient) { OnboardingAPI(apiClient) }
    val geoApi = remember(apiClient) { GeoAPI(apiClient) }
    val profileDataApi = remember(apiClient) { ProfileDataAPI(apiClient) }
    val meditationArrangeApi = remember(apiClient) { MeditationArrangeAPI(apiClient) }
    val benefitApi = remember(apiClient) { BenefitAPI(apiClient) }
    val stripePaymentApi = remember(apiClient) { StripePaymentAPI(apiClient) }
    val stripeLauncher = remember(context) { StripeWebPaymentLauncher(context) }
    // Resolved here because arrangeOnboardingMeditation runs from callbacks outside composition, where
    // stringResource cannot be called.
    val networkErrorMessage = stringResource(R.string.auth_error_network)
    val timeoutErrorMessage = stringResource(R.string.auth_error_timeout)
    val unknownErrorMessage = stringResource(R.string.auth_error_unknown)
    val meditationQuotaMessage = stringResource(R.string.meditation_quota_exhausted)
    val arranging = rememberSaveable { mutableStateOf(false) }
    // Only read on first composition; later sessions arrive through the arrange callback or a
    // playback request.
    val meditationSession = remember {
        mutableStateOf(MeditationPlaybackSessionStore.resumable()?.session)
    }
    // Resume a stored playback session when a specific request id arrives.
    LaunchedEffect(playbackRequestId) {
        val id = playbackRequestId
        if (id != null) {
            MeditationPlaybackSessionStore.resumable(id)?.let {
                meditationSession.value = it.session
            }
            // Runs even when no stored session matches the id, so the request is consumed either
            // way; keying on the id keeps the same id from reopening playback.
            onPlaybackRequestHandled()
        }
    }
    // The request handle and completion lambda cannot go into saved state, so they last only while
    // this composition does, unlike the busy flag, error and input.
    val arrangeCancellation = remember { mutableStateOf<APICancellable?>(null) }
    val arrangeError = rememberSaveable { mutableStateOf<String?>(null) }
    val pendingArrangeInput = rememberSaveable { mutableStateOf("") }
    val pendingCompletion = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Cancels any in-flight arrange request when the root leaves composition.
    DisposableEffect(Unit) {
        onDispose { arrangeCancellation.value?.cancel() }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws later children on top: the player covers the flow, the error banner covers the
        // player, and the loading overlay covers everything.
        OnboardingFlowScreen(
            manager = sessionManager,
            api = onboardingApi,
            geoApi = geoApi,
            profileDataApi = profileDataApi,
            onArrangeRequested = { input, completion ->
                arrangeOnboardingMeditation(
                    api = meditationArrangeApi,
                    cancellableState = arrangeCancellation,
                    messageState = pendingArrangeInput,
                    finishActionState = pendingCompletion,
                    arrangingState = arranging,
                    errorState = arrangeError,
                    sessionState = meditationSession,
                    networkUnavailable = networkErrorMessage,
                    timeout = timeoutErrorMessage,
                    unknown = unknownErrorMessage,
                    quotaExhausted = meditationQuotaMessage,
                    message = input,
                    onArranged = completion
                )
            },
            benefitApi = benefitApi,
            stripePaymentApi = stripePaymentApi,
            stripeLauncher = stripeLauncher,
            allowsMembershipStep = !reviewMode
        )
        // Finishing and exiting both go through the same handler, so either path clears the
        // session and runs the pending completion the same way.
        meditationSession.value?.let { generatedSession ->
            MeditationPlayerScreen(
                session = generatedSession,
                isLoading = false,
                errorMessage = null,
                onRetry = { },
                onFinished = {
                    finishMeditation(meditationSession, pendingCompletion)
                },
                onClose = {
                    finishMeditation(meditationSession, pendingCompletion)
                }
            )
        }
        // Retry reuses the saved input and completion. The completion is only remembered, not
        // saved, so after recreation it falls back to a no-op and the flow is not advanced by a
        // successful retry.
        arrangeError.value?.let { error ->
            AppErrorBanner(
                message = error,
                retryTitle = stringResource(R.string.common_retry),
                onRetry = {
                    arrangeOnboardingMeditation(
                        api = meditationArrangeApi,
                        cancellableState = arrangeCancellation,
                        messageState = pendingArrangeInput,
                        finishActionState = pendingCompletion,
                        arrangingState = arranging,
                        errorState = arrangeError,
                        sessionState = meditationSession,
                        networkUnavailable = networkErrorMessage,
                        timeout = timeoutErrorMessage,
                        unknown = unknownErrorMessage,
                        quotaExhausted = meditationQuotaMessage,
                        message = pendingArrangeInput.value,
                        onArranged = pendingCompletion.value ?: {}
                    )
                }
            )
        }
        AppLoadingOverlay(
            visible = arranging.value,
            message = stringResource(R.string.common_loading)
        )
    }
}
