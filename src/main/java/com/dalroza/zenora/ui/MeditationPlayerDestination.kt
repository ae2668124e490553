/*
 * Hosts the meditation player destination and the request logic behind it. MeditationPlayerContent
 * resolves the error strings and keeps loading, error and request-handle state. It runs
 * ensureMeditationArranged once on entry and passes the same state holders to
 * ArrangeMeditationAction for retries, so every load writes into the one set of states that the
 * screen reads. arrangeMeditation cancels any earlier request before it stores the new handle.
 * Closing clears the session, and finishing refreshes the profile and then navigates to the
 * completion route.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationPlayerScreen

/**
 * Navigation destination for the meditation player. It loads a session when first composed, offers
 * retry and exit actions, and passes the pending request handle to CancelRequestOnDispose when the
 * destination leaves composition.
 */
@Composable
internal fun MeditationPlayerContent(
    meditationSession: MutableState<MeditationArrangedSession?>,
    playbackRequestId: String?,
    meditationAPI: MeditationArrangeAPI,
    meditationPracticeContent: MutableState<String>,
    navController: NavHostController,
    dataState: MainDataState
) {
        // These strings are resolved here during composition because stringResource is composable,
        // and the arrangement completion callback runs outside composition.
        val networkErrorMessage = stringResource(R.string.auth_error_network)
        val timeoutErrorMessage = stringResource(R.string.auth_error_timeout)
        val unknownErrorMessage = stringResource(R.string.auth_error_unknown)
        val meditationQuotaMessage = stringResource(R.string.meditation_quota_exhausted)
        // Starts in the loading state only when no session exists yet, so returning to an already
        // arranged session shows no spinner. rememberSaveable keeps this flag across configuration
        // changes.
        val meditationLoading = rememberSaveable {
            mutableStateOf(meditationSession.value == null)
        }
        val meditationErrorMessage = rememberSaveable {
            mutableStateOf<String?>(null)
        }
        // The request handle uses plain remember rather than rememberSaveable because it refers to
        // a live request that matters only while this composition exists.
        val cancellableState = remember {
            mutableStateOf<APICancellable?>(null)
        }
        // Keyed on Unit, so the initial load runs once each time the destination enters
        // composition and not on every recomposition.
        LaunchedEffect(Unit) {
            ensureMeditationArranged(
                playbackRequestId,
                meditationSession,
                meditationAPI,
                cancellableState,
                meditationLoading,
                meditationErrorMessage,
                meditationPracticeContent,
                networkErrorMessage,
                timeoutErrorMessage,
                unknownErrorMessage,
                meditationQuotaMessage
            )
        }
        // Passes the state holder rather than its current value, which is still null when this
        // effect starts. Handles stored later by the initial load or by retries stay reachable at
        // disposal.
        DisposableEffect(Unit) {
            CancelRequestOnDispose(cancellableState)(this)
        }
        // The screen receives only the current values. Each recomposition builds new retry and
        // close action objects around the same state holders.
        MeditationPlayerScreen(
            session = meditationSession.value,
            isLoading = meditationLoading.value,
            errorMessage = meditationErrorMessage.value,
            onRetry = ArrangeMeditationAction(
                meditationAPI,
                cancellableState,
                meditationLoading,
                meditationErrorMessage,
                meditationPracticeContent,
                meditationSession,
                networkErrorMessage,
                timeoutErrorMessage,
                unknownErrorMessage,
                meditationQuotaMessage
            ),
            onClose = ClearSessionAndExit(
                navController,
                meditationSession
            ),
            onFinished = {
                dataState.refreshProfile()
                navController.navigate(AppDestination.MeditationCompletion.route)
            }
        )
}

        // Cancels any request still in flight and starts a new meditation arrangement.
        internal fun arrangeMeditation(
            api: MeditationArrangeAPI,
            cancellableState: MutableState<APICancellable?>,
            loadingState: MutableState<Boolean>,
            errorMessageState: MutableState<String?>,
            practiceContentState: MutableState<String>,
            sessionState: MutableState<MeditationArrangedSession?>,
            networkErrorMessage: String,
            timeoutErrorMessage: String,
            unknownErrorMessage: String,
            quotaExhaustedMessage: String
        ) {
            // Cancels the earlier request before the assignment below replaces its handle, because
            // after that point the earlier request could no longer be cancelled.
            cancellableState.value?.cancel()
            AnalyticsService.log(
                AnalyticsService.Event.MeditationGenerationStarted,
                mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("meditation_flow"))
            )
            // Loading is set and the old error is cleared before the call, so a retry after a
            // failure shows loading instead of the previous message.
            loadingState.value = true
            errorMessageState.value = null
            // The completion sets loading to false before it branches, so both outcomes end
            // loading. On success the session is stored and the error stays null. On failure the
            // session is left unchanged and meditationArrangeMessage turns the exception into a
            // message, using the four localized strings passed in.
            cancellableState.value =
                api.arrange(
                    content = practiceContentState.value,
                    completion = { result ->
                        loadingState.value = false
                        result.fold(
                            onSuccess = { session ->
                                AnalyticsService.log(
                                    AnalyticsService.Event.MeditationGenerationCompleted,
                                    mapOf(AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("success"))
                                )
                                sessionState.value = session
                            },
                            onFailure = { exception ->
                                AnalyticsService.log(
                                    AnalyticsService.Event.MeditationGenerationFailed,
                                    mapOf(
                                        AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("generation"),
                                        AnalyticsService.Parameter.ErrorCode to AnalyticsService.Value.Text("request_failed")
                                    )
                                )
                                errorMessageState.value = exception.meditationArrangeMessage(
                                    networkErrorMessage,
                                    timeoutErrorMessage,
                                    unknownErrorMessage,
                                    quotaExhaustedMessage
                                )
                            }
                        )
                    }
                )
        }
