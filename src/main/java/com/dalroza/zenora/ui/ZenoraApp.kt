/*
 * Chooses the top-level screen from the splash flag, the auth session state, the review-mode
 * answer and whether the profile is complete. It then hosts either onboarding, with its own
 * meditation arranging and playback, or the signed-in shell with navigation, a three-page tab
 * pager and a bottom bar. ZenoraApp mirrors AuthSessionManager into Compose state through a
 * listener and waits for the review-mode flag to resolve to true or false before any signed-in
 * content appears. A pending playback request id is passed down to whichever root is active; that
 * root resumes the stored session from MeditationPlaybackSessionStore and then calls
 * onPlaybackRequestHandled. The remaining helpers map tabs and routes to analytics screens, turn
 * errors into user-facing text, and arrange or finish onboarding meditations through MutableState
 * holders owned by the composables.
 */
package com.dalroza.zenora.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.appreview.AppReviewAPI
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.appreview.shouldRedactCommerceMessage
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.media.LoopingBackgroundVideo
import com.dalroza.zenora.core.media.MeditationPlaybackService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppSplashScreen
import com.dalroza.zenora.core.ui.AppSplashSession
import com.dalroza.zenora.core.ui.dismissKeyboardOnBackgroundTap
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.feature.auth.AuthFlow
import com.dalroza.zenora.feature.auth.AuthRestoringScreen
import com.dalroza.zenora.feature.auth.SystemStatusBarAppearance
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.divination.DivinationAPI
import com.dalroza.zenora.feature.divination.DivinationAnalyzeAPI
import com.dalroza.zenora.feature.divination.DivinationDeepReading
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore
import com.dalroza.zenora.feature.meditation.MeditationPlayerScreen
import com.dalroza.zenora.feature.onboarding.GeoAPI
import com.dalroza.zenora.feature.onboarding.OnboardingAPI
import com.dalroza.zenora.feature.onboarding.OnboardingFlowScreen
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft
import com.dalroza.zenora.feature.profile.ProfileScreen
import com.dalroza.zenora.feature.profile.ProfileStats
import com.dalroza.zenora.feature.profile.ProfileUiState
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration
import com.dalroza.zenora.feature.today.TodayScreen
import com.dalroza.zenora.feature.today.TodayUiState
import com.dalroza.zenora.feature.wisdom.WisdomScreen
import com.dalroza.zenora.feature.wisdom.WisdomUiState
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary

/**
 * Root composable. The session state and user are copied from the manager into Compose state so
 * the when branch below recomposes whenever the manager's listener reports a change.
 * playbackRequestId is only forwarded to a child root. onPlaybackRequestHandled is called by that
 * child, or here on sign-out, so the caller can drop the id.
 */
@Composable
fun ZenoraApp(
    playbackRequestId: String? = null,
    onPlaybackRequestHandled: () -> Unit = {}
) {
    // Needed only by the sign-out effect, which stops the playback service.
    val context = LocalContext.current
    val authSessionManager = AppServices.authSessionManager
    // Seeded once from the manager on first composition. After that only the state listener
    // registered further down updates sessionState and currentUser.
    var sessionState by remember { mutableStateOf(authSessionManager.state) }
    var currentUser by remember { mutableStateOf<UserProfile?>(authSessionManager.currentUser) }
    var showsDebugToolbox by remember { mutableStateOf(false) }
    // Read once, when this state is first remembered. The splash clears the flag through its
    // onFinished callback and does not return while this composition lives.
    var showsAppSplash by remember { mutableStateOf(AppSplashSession.consumeShouldShow()) }
    // Saveable, so a configuration change during a signed-out stretch does not log AuthStarted a
    // second time.
    var authEntryReported by rememberSaveable { mutableStateOf(false) }
    // Keyed on the manager. A different manager creates a new API, which also resets
    // reviewModeState and reviewModeRequest (both keyed on the API) and reruns the status effect
    // below.
    val appReviewAPI = remember(authSessionManager) {
        AppReviewAPI(authSessionManager.makeAuthenticatedAPIClient())
    }
    // Null means the flag is still unresolved. The SignedIn branch shows AuthRestoringScreen until
    // it becomes true or false, so signed-in content never renders with a guessed mode.
    val reviewModeState = remember(appReviewAPI) { mutableStateOf<Boolean?>(null) }
    val isReviewModeEnabled by reviewModeState
    // Holds the in-flight status call so a rerun of the effect, or disposal, can cancel it.
    var reviewModeRequest by remember(appReviewAPI) { mutableStateOf<APICancellable?>(null) }

    // Runs on first composition and again each time appReviewAPI changes.
    LaunchedEffect(appReviewAPI) {
        // Called before the request is issued, so AppReviewRuntime is marked as resolving before
        // any answer can arrive.
        AppReviewRuntime.beginResolution()
        // Cancels a status call left over from an earlier run, so two answers cannot race into
        // reviewModeState.
        reviewModeRequest?.cancel()
        // A failed request or a missing flag resolves to review mode; the handler also hands the
        // answer to AppReviewRuntime, which gates commerce.
        reviewModeRequest = appReviewAPI.status(completion = ZenoraAppReviewStatusHandler(reviewModeState))
    }

    // Cancels the status call when ZenoraApp leaves composition or the API instance changes. This
    // covers the case where the launched effect is torn down before the request completes.
    DisposableEffect(appReviewAPI) {
        onDispose {
            reviewModeRequest?.cancel()
            reviewModeRequest = null
        }
    }

    // Screen analytics; the auth-start event is reported once per signed-out stretch.
    LaunchedEffect(showsAppSplash, sessionState, currentUser?.profileCompleted) {
        // The splash takes priority. For example, if the session is SignedOut while the splash
        // shows, only AppSplash is logged. When the splash finishes, the effect reruns, and
        // AuthEntry plus a single AuthStarted are logged.
        if (showsAppSplash) {
            AnalyticsService.logScreen(AnalyticsService.Screen.AppSplash)
        } else if (sessionState == AuthSessionManager.State.SignedOut || sessionState == AuthSessionManager.State.Failed) {
            AnalyticsService.logScreen(AnalyticsService.Screen.AuthEntry)
            if (!authEntryReported) {
                authEntryReported = true
                AnalyticsService.log(
                    AnalyticsService.Event.AuthStarted,
                    mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("app_root"))
                )
            }
        } else if (sessionState == AuthSessionManager.State.Unknown || sessionState == AuthSessionManager.State.Restoring) {
            AnalyticsService.logScreen(AnalyticsService.Screen.Root)
        } else {
            // Reached only for SignedIn. Resetting the flag lets the next sign-out or failure
            // report AuthStarted again.
            authEntryReported = false
        }
    }

    // Keyed on sessionState, so this runs once per change of state, including on first composition
    // if the app starts signed out.
    LaunchedEffect(sessionState) {
        if (sessionState == AuthSessionManager.State.SignedOut || sessionState == AuthSessionManager.State.Failed) {
            // Stops the background playback service and drops the stored session, so a signed-out
            // user cannot resume someone else's meditation.
            MeditationPlaybackService.stop(context)
            MeditationPlaybackSessionStore.clear()
            // Called even when no request id is pending. This tells the caller that any queued
            // playback request should be dropped.
            onPlaybackRequestHandled()
        }
    }

    // Each state change updates both values. currentUser is read from the manager at callback
    // time, so it matches the new state.
    DisposableEffect(authSessionManager) {
        val listener = authSessionManager.addStateListener { newState ->
            sessionState = newState
            currentUser = authSessionManager.currentUser
        }
        onDispose {
            // Cancelling the listener handle stops updates into state holders that are no longer
            // composed.
            listener.cancel()
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(ZenoraBackground)) {
        if (showsAppSplash) {
            AppSplashScreen(
                onFinished = {
                    showsAppSplash = false
                }
            )
        } else {
            // The keyboard-dismiss modifier wraps every non-splash screen, so it applies to the
            // auth, onboarding and signed-in content alike.
            Box(modifier = Modifier.fillMaxSize().dismissKeyboardOnBackgroundTap()) {
                // Unknown and Restoring share the restoring screen, and SignedOut and Failed share
                // the auth flow.
                when (sessionState) {
                    AuthSessionManager.State.Unknown,
                    AuthSessionManager.State.Restoring -> AuthRestoringScreen()

                    AuthSessionManager.State.SignedOut,
                    AuthSessionManager.State.Failed -> AuthFlow(authSessionManager = authSessionManager)

                    AuthSessionManager.State.SignedIn -> {
                        // Three outcomes: an unresolved flag shows the restoring screen, a
                        // completed profile shows the signed-in shell, and anything else shows
                        // onboarding. A null currentUser also goes to onboarding, because the
                        // comparison with true fails.
                        if (isReviewModeEnabled == null) {
                            AuthRestoringScreen()
                        } else if (currentUser?.profileCompleted == true) {
                            // At this point the flag is non-null, so the comparison with true
                            // turns it into a plain Boolean.
                            AuthenticatedZenoraApp(
                                reviewMode = isReviewModeEnabled == true,
                                onOpenDebugToolbox = { showsDebugToolbox = true },
                                playbackRequestId = playbackRequestId,
                                onPlaybackRequestHandled = onPlaybackRequestHandled
                            )
                        } else {
                            // Onboarding gets the same playback request id. It resumes the stored
                            // session itself and reports the id as handled.
                            OnboardingRoot(
                                sessionManager = authSessionManager,
                                reviewMode = isReviewModeEnabled == true,
                                playbackRequestId = playbackRequestId,
                                onPlaybackRequestHandled = onPlaybackRequestHandled
                            )
                        }
                    }
                }
            }
        }
    }
}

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
    // Passed to StripeWebPaymentLauncher.
    val context = LocalContext.current
    // One authenticated client is shared by every API in this root. Each API is keyed on this
    // client, so a different manager rebuilds them all.
    val apiClient = remember(sessionManager) { sessionManager.makeAuthenticatedAPIClient() }
    val onboardingApi = remember(apiClient) { OnboardingAPI(apiClient) }
    val geoApi = remember(apiClient) { GeoAPI(apiClient) }
    val profileDataApi = remember(apiClient) { ProfileDataAPI(apiClient) }
    val meditationArrangeApi = remember(apiClient) { MeditationArrangeAPI(apiClient) }
    val benefitApi = remember(apiClient) { BenefitAPI(apiClient) }
    val stripePaymentApi = remember(apiClient) { StripePaymentAPI(apiClient) }
    // Keyed on context rather than on the client, since the launcher is given only the context.
    val stripeLauncher = remember(context) { StripeWebPaymentLauncher(context) }
    // Resolved here because arrangeOnboardingMeditation runs from callbacks outside composition, where
    // stringResource cannot be called.
    val networkErrorMessage = stringResource(R.string.auth_error_network)
    val timeoutErrorMessage = stringResource(R.string.auth_error_timeout)
    val unknownErrorMessage = stringResource(R.string.auth_error_unknown)
    val meditationQuotaMessage = stringResource(R.string.meditation_quota_exhausted)
    // Drives AppLoadingOverlay. It is set and cleared by arrangeOnboardingMeditation.
    val arranging = remember { mutableStateOf(false) }
    // Starts with any resumable stored session, so a returning user sees the player again at once.
    val meditationSession = remember {
        mutableStateOf(MeditationPlaybackSessionStore.resumable()?.session)
    }
    // Resume a stored playback session when a specific request id arrives.
    LaunchedEffect(playbackRequestId) {
        // Local copy so the null check smart-casts.
        val id = playbackRequestId
        if (id != null) {
            // If the store has no session for this id, the current session is left unchanged.
            MeditationPlaybackSessionStore.resumable(id)?.let {
                meditationSession.value = it.session
            }
            // Reported as handled whether or not a session was found, so the same id is not
            // processed twice.
            onPlaybackRequestHandled()
        }
    }
    // The request handle and completion lambda cannot go into saved state, and the busy flag is
    // tied to the request, so they last only while this composition does, unlike the error and input.
    val arrangeCancellation = remember { mutableStateOf<APICancellable?>(null) }
    // Saveable, so after recreation the banner reappears with its message while arranging is
    // reset.
    val arrangeError = rememberSaveable { mutableStateOf<String?>(null) }
    // Keeps the last submitted text so the banner's retry can resend it.
    val pendingArrangeInput = rememberSaveable { mutableStateOf("") }
    // The completion from OnboardingFlowScreen is saved here. It is run by finishMeditation after
    // playback, not when the arrange call succeeds.
    val pendingCompletion = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Cancels a request still in flight when this root leaves composition.
    DisposableEffect(Unit) {
        onDispose { arrangeCancellation.value?.cancel() }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first, so the player, banner and overlay that follow are stacked above it in the
        // Box.
        OnboardingFlowScreen(
            manager = sessionManager,
            api = onboardingApi,
            geoApi = geoApi,
            profileDataApi = profileDataApi,
            onArrangeSessionChanged = { },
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
            usePaymentSandbox = !reviewMode
        )
        // While a session exists the player covers the flow. Finishing and closing both go through
        // finishMeditation, which clears the session and then runs the saved completion.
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
        // Retry resends the saved input with the saved completion. pendingCompletion is not
        // saveable, so after recreation it is null and the retry falls back to a no-op completion.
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
        // Declared last, so it sits above the player and the banner while a request runs.
        AppLoadingOverlay(
            visible = arranging.value,
            message = stringResource(R.string.common_loading)
        )
    }
}

// Signed-in shell: keeps the long-lived APIs and state, runs its effects and hosts navigation,
// screen analytics and the main tab scaffold.
@Composable
private fun AuthenticatedZenoraApp(
    reviewMode: Boolean,
    onOpenDebugToolbox: () -> Unit,
    playbackRequestId: String?,
    onPlaybackRequestHandled: () -> Unit,
) {
    // Used for the payment launcher, ZenMasterPreferences and the nav graph.
    val context = LocalContext.current
    val authSessionManager = AppServices.authSessionManager
    // Alias of the same manager. The remembered objects below are keyed on it.
    val sessionManager = authSessionManager
    // Holds the data the tab pages read. The effect below refreshes it on entry and disposes it on
    // exit.
    val mainDataState = remember(sessionManager) { MainDataState(sessionManager) }
    // Each API is built with a separate authenticated client from the manager. All of them are
    // keyed on the manager and rebuilt together if it changes.
    val blessingAPI = remember(sessionManager) { BlessingAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val meditationArrangeAPI = remember(sessionManager) { MeditationArrangeAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val sceneRecommendAPI = remember(sessionManager) { SceneRecommendAPI(sessionManager.makeAuthenticatedAPIClient()) }
    // The chat API takes both a regular client and a streaming client from the manager.
    val zenMasterChatAPI = remember(sessionManager) {
        ZenMasterChatAPI(
            sessionManager.makeAuthenticatedAPIClient(),
            sessionManager.makeAuthenticatedStreamingClient(),
        )
    }
    // Separate BenefitAPI instances are created for the Zen master screens and the profile
    // screens.
    val zenMasterBenefitAPI = remember(sessionManager) { BenefitAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val profileDataAPI = remember(sessionManager) { ProfileDataAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val profileBenefitAPI = remember(sessionManager) { BenefitAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val purchaseHistoryAPI = remember(sessionManager) { PurchaseHistoryAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val stripePaymentAPI = remember(sessionManager) { StripePaymentAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val stripeWebPaymentLauncher = remember(context) { StripeWebPaymentLauncher(context) }
    // Divination analysis uses only the streaming client.
    val divinationAnalyzeAPI = remember(sessionManager) { DivinationAnalyzeAPI(sessionManager.makeAuthenticatedStreamingClient()) }
    val divinationAPI = remember(sessionManager) { DivinationAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val scriptureAPI = remember(sessionManager) { ScriptureAPI(sessionManager.makeAuthenticatedAPIClient()) }
    // Gates the membership entry and is passed on as commerceEnabled. It is true exactly when
    // review mode is off.
    val paymentsEnabled = !reviewMode
    val zenMasterPreferences = remember(context) { ZenMasterPreferences(context) }
    // The following holders carry values between destinations in the nav graph. They use remember,
    // not rememberSaveable, so they reset when the activity is recreated.
    val blessingSession = remember { mutableStateOf<BlessingMatch?>(null) }
    val selectedBlessingTemplateId = remember { mutableStateOf<BlessingTemplateItem?>(null) }
    val meditationPracticePrompt = remember { mutableStateOf("") }
    // Seeded from any resumable stored session. The playback effect below may replace it or clear
    // it.
    val activeMeditationSession = remember { mutableStateOf(MeditationPlaybackSessionStore.resumable()?.session) }
    val divinationQuestionAnalysis = remember { mutableStateOf<DivinationQuestionAnalysis?>(null) }
    val divinationInterpretationInput = remember { mutableStateOf<DivinationInterpretationInput?>(null) }
    val divinationDeepReading = remember { mutableStateOf<DivinationDeepReading?>(null) }
    val todayWallpaperPreviewUrl = remember { mutableStateOf<String?>(null) }
    val profilePersonalInfoEditDraft = remember { mutableStateOf<ProfilePersonalInfoDraft?>(null) }
    val dailySutra = remember { mutableStateOf<ScriptureDailyInspiration?>(null) }
    // Handle of the daily scripture request, kept so a rerun or disposal can cancel it.
    var scriptureRequest by remember { mutableStateOf<APICancellable?>(null) }

    // Order matters: refreshAll loads the data once when this shell enters composition, and
    // dispose releases it when the shell leaves or the data state is replaced.
    DisposableEffect(mainDataState) {
        mainDataState.refreshAll()
        onDispose { mainDataState.dispose() }
    }
    // Reruns when review mode changes. Any earlier request is cancelled first. Review mode clears
    // the daily sutra without calling the API; otherwise a fresh request is started.
    LaunchedEffect(scriptureAPI, reviewMode) {
        scriptureRequest?.cancel()
        scriptureRequest = null
        if (reviewMode) {
            dailySutra.value = null
        } else {
            // A failed result stores null, so the Wisdom tab falls back to having no daily
            // scripture.
            scriptureRequest = scriptureAPI.daily { result ->
                dailySutra.value = result.getOrNull()
            }
        }
    }
    // Cancels the daily request when the shell leaves composition or the API is rebuilt.
    DisposableEffect(scriptureAPI) {
        onDispose {
            scriptureRequest?.cancel()
            scriptureRequest = null
        }
    }

    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the NavHost has a back stack entry. Code below treats null as the Main route.
    val currentRoute = navBackStackEntry?.destination?.route

    // Keyed on the request id. A null id still queries the store: if a session comes back, the
    // same navigation runs, and because the id is null the handled callback is not fired.
    LaunchedEffect(navController, playbackRequestId) {
        val resumable = MeditationPlaybackSessionStore.resumable(playbackRequestId)
        if (resumable != null) {
            activeMeditationSession.value = resumable.session
            val playerOnTop = navController.currentDestination?.route == AppDestination.MeditationPlayer.route
            // If the player is not on top, the code first tries to pop back to an existing player
            // entry. popBackStack returns false when no such entry exists, and only then is a new
            // player pushed, as single-top.
            if (!playerOnTop && !navController.popBackStack(AppDestination.MeditationPlayer.route, inclusive = false)) {
                navController.navigate(AppDestination.MeditationPlayer.route) { launchSingleTop = true }
            }
        } else if (playbackRequestId != null) {
            // The id had no stored session, so the stack is popped back to Main (inclusive=false
            // keeps Main itself) and the active session is cleared.
            navController.popBackStack(AppDestination.Main.route, inclusive = false)
            activeMeditationSession.value = null
        }
        // Reported only for a real id, after the navigation above has been requested.
        if (playbackRequestId != null) {
            onPlaybackRequestHandled()
        }
    }

    // A null route counts as Main, so the bottom bar shows before the first back stack entry
    // exists.
    val isMainRoute = currentRoute == null || currentRoute == AppDestination.Main.route
    // The argument is false only on the player and the wallpaper preview routes, and true on every
    // other route, including null.
    SystemStatusBarAppearance(
        !(currentRoute == AppDestination.MeditationPlayer.route || currentRoute == AppDestination.TodayWallpaperPreview.route)
    )

    // Five divination routes share the video background. Deep reading and history are not in this
    // list.
    val showDivinationBackground = currentRoute == AppDestination.DivinationStart.route ||
        currentRoute == AppDestination.DivinationQuestion.route ||
        currentRoute == AppDestination.DivinationReview.route ||
        currentRoute == AppDestination.DivinationCasting.route ||
        currentRoute == AppDestination.DivinationInterpretation.route

    val showMeditationBackground = currentRoute == AppDestination.MeditationMoodSelection.route ||
        currentRoute == AppDestination.MeditationReasonSelection.route ||
        currentRoute == AppDestination.MeditationPlayer.route ||
        currentRoute == AppDestination.MeditationCompletion.route

    // Saveable, so the tab survives recreation. The pager starts on it and has three pages, so
    // valid indices are 0 to 2.
    val selectedTab = rememberSaveable { mutableIntStateOf(0) }
    // Starts on the saved tab. After that, pages change only through requestScrollToPage in
    // onSelectTab, because user swiping is disabled in MainTabContent.
    val mainPagerState = rememberPagerState(
        initialPage = selectedTab.intValue,
        pageCount = MainTabPagerPageCount,
    )
    // Remembered so the pager and the bar receive a stable lambda. Selecting the current tab does
    // nothing. For example, going from tab 0 to tab 2 logs TabSelected with entry "me_tab" and the
    // Profile screen name, jumps the pager to page 2, then stores 2.
    val onSelectTab = remember(selectedTab, mainPagerState) {
        { index: Int ->
            if (selectedTab.intValue != index) {
                AnalyticsService.log(
                    AnalyticsService.Event.TabSelected,
                    mapOf(
                        AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text(mainTabAnalyticsEntry(index)),
                        AnalyticsService.Parameter.ScreenName to AnalyticsService.Value.Text(mainTabAnalyticsScreen(index).analyticsName),
                    ),
                )
                // A non-suspending request, so it can run from a click handler without a
                // coroutine. The page is applied on the next layout.
                mainPagerState.requestScrollToPage(index)
                selectedTab.intValue = index
            }
        }
    }

    // Also keyed on the back stack entry, so navigating again to the same route logs the screen
    // again. On Main the selected tab decides the screen. A route with no mapping yields null, and
    // nothing is logged.
    LaunchedEffect(currentRoute, selectedTab.intValue, navBackStackEntry) {
        val screen = if (currentRoute == AppDestination.Main.route || currentRoute == null) {
            mainTabAnalyticsScreen(selectedTab.intValue)
        } else {
            analyticsScreenForRoute(currentRoute)
        }
        screen?.let { AnalyticsService.logScreen(it) }
    }

    // Like most of the openers below, this logs FeatureCardClicked with the current tab's entry
    // name before navigating. These lambdas are not remembered, so they are recreated on each
    // recomposition.
    val navigateToMeditationSelection = {
        AnalyticsService.log(
            AnalyticsService.Event.FeatureCardClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("meditation"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text(mainTabAnalyticsEntry(selectedTab.intValue)),
            ),
        )
        navController.navigate(AppDestination.MeditationMoodSelection.route)
    }

    // The entry point is fixed to "now_tab". The URL is stored before navigating, so the preview
    // destination can read it from the shared state.
    val navigateToWallpaperPreview = { imageUrl: String ->
        AnalyticsService.log(
            AnalyticsService.Event.FeatureCardClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("daily_wallpaper"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("now_tab"),
            ),
        )
        todayWallpaperPreviewUrl.value = imageUrl
        navController.navigate(AppDestination.TodayWallpaperPreview.route)
    }
    // Clears any earlier template selection, so blessing input starts with none selected.
    val navigateToBlessingInput = {
        AnalyticsService.log(
            AnalyticsService.Event.FeatureCardClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("prayer"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text(mainTabAnalyticsEntry(selectedTab.intValue)),
            ),
        )
        selectedBlessingTemplateId.value = null
        navController.navigate(AppDestination.BlessingInput.route)
    }
    val navigateToDivinationStart = {
        AnalyticsService.log(
            AnalyticsService.Event.FeatureCardClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("divination"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text(mainTabAnalyticsEntry(selectedTab.intValue)),
            ),
        )
        navController.navigate(AppDestination.DivinationStart.route)
    }
    // The intro-completed preference is read at tap time, so finishing the intro switches later
    // taps to the chat route.
    val navigateToZenMaster = {
        AnalyticsService.log(
            AnalyticsService.Event.FeatureCardClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("ai_master"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text(mainTabAnalyticsEntry(selectedTab.intValue)),
            ),
        )
        navController.navigate(if (zenMasterPreferences.introCompleted) AppDestination.ZenMasterChat.route else AppDestination.ZenMasterIntro.route)
    }
    // In review mode the tap does nothing: no event is logged and no navigation happens.
    val navigateToSutra = {
        if (!reviewMode) {
            AnalyticsService.log(
                AnalyticsService.Event.FeatureCardClicked,
                mapOf(
                    AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("sutra"),
                    AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text(mainTabAnalyticsEntry(selectedTab.intValue)),
                ),
            )
            navController.navigate(AppDestination.SutraHome.route)
        }
    }
    // Me-tab items log MeItemClicked with the fixed entry point "me_tab".
    val navigateToProfileSettings = {
        AnalyticsService.log(
            AnalyticsService.Event.MeItemClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("settings"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab"),
            ),
        )
        navController.navigate(AppDestination.ProfileSettings.route)
    }
    val navigateToProfileEdit = {
        AnalyticsService.log(
            AnalyticsService.Event.MeItemClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("profile_edit"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab"),
            ),
        )
        navController.navigate(AppDestination.ProfileEdit.route)
    }
    // Logs its own event with only an entry point and no feature name.
    val navigateToProfileEnergyDetail = {
        AnalyticsService.log(
            AnalyticsService.Event.FiveElementsEntryClicked,
            mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab")),
        )
        navController.navigate(AppDestination.ProfileEnergyDetail.route)
    }
    // With payments disabled the tap is ignored entirely, matching MainTabContent, which hides the
    // membership entry in review mode.
    val navigateToProfileMembership = {
        if (paymentsEnabled) {
            AnalyticsService.log(
                AnalyticsService.Event.MeItemClicked,
                mapOf(
                    AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("membership"),
                    AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab"),
                ),
            )
            navController.navigate(AppDestination.ProfileMembership.route)
        }
    }

    // A transparent container lets the background videos and ZenoraBackground show through.
    Scaffold(
        containerColor = Color.Transparent,
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The video layers come before NavHost in the Box, so every destination draws above
            // them.
            if (showDivinationBackground) {
                LoopingBackgroundVideo(
                    videoRes = R.raw.divination_background_video,
                    contentScale = 0.5f,
                    modifier = Modifier.fillMaxSize(),
                )
                // A white veil over the video: 25% on the interpretation route and 10% on the
                // other divination routes.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White.copy(alpha = if (currentRoute == AppDestination.DivinationInterpretation.route) 0.25f else 0.1f))
                )
            }

            // The meditation routes reuse the same video resource, with the default content scale
            // and a lighter 8% veil.
            if (showMeditationBackground) {
                LoopingBackgroundVideo(
                    videoRes = R.raw.divination_background_video,
                    modifier = Modifier.fillMaxSize(),
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White.copy(alpha = 0.08f))
                )
            }

            // Every transition lasts 280 ms. A forward push slides the new screen in from the
            // right by 1/12 of the width and the old one out to the left by 1/14. A pop reverses
            // this. On a 1080 px wide screen, that is 90 px in and 77 px out.
            NavHost(
                navController = navController,
                startDestination = AppDestination.Main.route,
                modifier = Modifier.fillMaxSize(),
                enterTransition = {
                    fadeIn(animationSpec = tween(280)) + slideInHorizontally(
                        animationSpec = tween(280),
                        initialOffsetX = { fullWidth -> fullWidth / 12 },
                    )
                },
                exitTransition = {
                    fadeOut(animationSpec = tween(280)) + slideOutHorizontally(
                        animationSpec = tween(280),
                        targetOffsetX = { fullWidth -> -fullWidth / 14 },
                    )
                },
                popEnterTransition = {
                    fadeIn(animationSpec = tween(280)) + slideInHorizontally(
                        animationSpec = tween(280),
                        initialOffsetX = { fullWidth -> -fullWidth / 14 },
                    )
                },
                popExitTransition = {
                    fadeOut(animationSpec = tween(280)) + slideOutHorizontally(
                        animationSpec = tween(280),
                        targetOffsetX = { fullWidth -> fullWidth / 12 },
                    )
                },
            ) {
                // Built with all the shared state, APIs and navigation callbacks, then invoked
                // with this NavHost's graph builder to register the destinations.
                AuthenticatedNavGraphBuilder(
                    padding = paddingValues,
                    reviewMode = reviewMode,
                    commerceEnabled = paymentsEnabled,
                    mainTabPagerState = mainPagerState,
                    selectMainTab = onSelectTab,
                    openWallpaperPreview = navigateToWallpaperPreview,
                    openMeditationSelection = navigateToMeditationSelection,
                    openBlessingInput = navigateToBlessingInput,
                    openDivinationStart = navigateToDivinationStart,
                    openZenMaster = navigateToZenMaster,
                    openSutra = navigateToSutra,
                    openProfileSettings = navigateToProfileSettings,
                    openProfileEdit = navigateToProfileEdit,
                    openProfileEnergy = navigateToProfileEnergyDetail,
                    openProfileMembership = navigateToProfileMembership,
                    dataState = mainDataState,
                    navController = navController,
                    scriptureDailyState = dailySutra,
                    wallpaperPreviewUrlState = todayWallpaperPreviewUrl,
                    blessingAPI = blessingAPI,
                    blessingResultState = blessingSession,
                    selectedBlessingTemplateState = selectedBlessingTemplateId,
                    zenMasterPreferences = zenMasterPreferences,
                    zenMasterAPI = zenMasterChatAPI,
                    zenMasterBenefitAPI = zenMasterBenefitAPI,
                    divinationAnalyzeAPI = divinationAnalyzeAPI,
                    profileBenefitAPI = profileBenefitAPI,
                    divinationAnalysisState = divinationQuestionAnalysis,
                    divinationAPI = divinationAPI,
                    divinationInterpretationState = divinationInterpretationInput,
                    divinationDeepReadingState = divinationDeepReading,
                    scriptureAPI = scriptureAPI,
                    sessionManager = authSessionManager,
                    profilePersonalInfoDraftState = profilePersonalInfoEditDraft,
                    profileDataAPI = profileDataAPI,
                    purchaseHistoryAPI = purchaseHistoryAPI,
                    stripePaymentAPI = stripePaymentAPI,
                    stripePaymentLauncher = stripeWebPaymentLauncher,
                    context = context,
                    meditationPracticeContentState = meditationPracticePrompt,
                    meditationSessionState = activeMeditationSession,
                    playbackRequestId = playbackRequestId,
                    meditationAPI = meditationArrangeAPI,
                    recommendAPI = sceneRecommendAPI,
                ).invoke(this)
            }

            // Drawn after the NavHost and aligned to the bottom, so the bar floats over the main
            // tab content. It shows only on Main or before any route exists.
            if (isMainRoute) {
                MainBottomBar(
                    selectedTab.intValue,
                    onSelectTab,
                    Modifier.align(Alignment.BottomCenter),
                )
            }
        }
    }
}

// Readers for state held by the authenticated app.
private fun readIntValue(state: MutableIntState): Int = state.intValue

private fun readBlessingMatch(state: MutableState<BlessingMatch?>): BlessingMatch? = state.value
private fun readBlessingTemplateItem(state: MutableState<BlessingTemplateItem?>): BlessingTemplateItem? = state.value
private fun readStringOptional(state: MutableState<String?>): String? = state.value
private fun readMeditationArrangedSession(state: MutableState<MeditationArrangedSession?>): MeditationArrangedSession? = state.value
private fun readDivinationQuestionAnalysis(state: MutableState<DivinationQuestionAnalysis?>): DivinationQuestionAnalysis? = state.value
private fun readDivinationInterpretationInput(state: MutableState<DivinationInterpretationInput?>): DivinationInterpretationInput? = state.value
private fun readDivinationDeepReading(state: MutableState<DivinationDeepReading?>): DivinationDeepReading? = state.value
private fun readSecondStringValue(state: MutableState<String>): String = state.value
private fun readProfilePersonalInfoDraft(state: MutableState<ProfilePersonalInfoDraft?>): ProfilePersonalInfoDraft? = state.value
private fun readScriptureDailyInspiration(state: MutableState<ScriptureDailyInspiration?>): ScriptureDailyInspiration? = state.value
private fun readApiCancellable(state: MutableState<APICancellable?>): APICancellable? = state.value

/**
 * Any index other than 0 or 1, including one out of range, maps to Profile.
 */
private fun mainTabAnalyticsScreen(index: Int): AnalyticsService.Screen =
    when (index) {
        0 -> AnalyticsService.Screen.Today
        1 -> AnalyticsService.Screen.Wisdom
        else -> AnalyticsService.Screen.Profile
    }

/**
 * Mirrors mainTabAnalyticsScreen: 0 maps to "now_tab", 1 to "wisdom_tab", and everything else to
 * "me_tab".
 */
private fun mainTabAnalyticsEntry(index: Int): String =
    when (index) {
        0 -> "now_tab"
        1 -> "wisdom_tab"
        else -> "me_tab"
    }

/**
 * Main, null and any route not listed return null. The screen-logging effect then logs nothing for
 * that route.
 */
private fun analyticsScreenForRoute(route: String?): AnalyticsService.Screen? =
    when (route) {
        AppDestination.TodayWallpaperPreview.route -> AnalyticsService.Screen.TodayWallpaperPreview
        AppDestination.MeditationMoodSelection.route -> AnalyticsService.Screen.MeditationMood
        AppDestination.MeditationReasonSelection.route -> AnalyticsService.Screen.MeditationReason
        AppDestination.MeditationPlayer.route -> AnalyticsService.Screen.MeditationPlayer
        AppDestination.MeditationCompletion.route -> AnalyticsService.Screen.MeditationCompletion
        AppDestination.BlessingInput.route,
        AppDestination.BlessingTemplate.route,
        AppDestination.BlessingResult.route,
        AppDestination.BlessingHistory.route -> AnalyticsService.Screen.Blessing
        AppDestination.ZenMasterIntro.route -> AnalyticsService.Screen.ZenMasterIntro
        AppDestination.ZenMasterChat.route -> AnalyticsService.Screen.ZenMasterChat
        AppDestination.DivinationStart.route -> AnalyticsService.Screen.DivinationStart
        AppDestination.DivinationQuestion.route -> AnalyticsService.Screen.DivinationQuestion
        AppDestination.DivinationReview.route -> AnalyticsService.Screen.DivinationReview
        AppDestination.DivinationCasting.route -> AnalyticsService.Screen.DivinationCasting
        AppDestination.DivinationInterpretation.route -> AnalyticsService.Screen.DivinationInterpretation
        AppDestination.DivinationDeepReading.route -> AnalyticsService.Screen.DivinationDeepReading
        AppDestination.DivinationHistory.route -> AnalyticsService.Screen.DivinationHistory
        AppDestination.SutraHome.route -> AnalyticsService.Screen.SutraHome
        AppDestination.SutraRecallResult.route -> AnalyticsService.Screen.SutraRecommendations
        AppDestination.SutraDetail.route -> AnalyticsService.Screen.SutraDetail
        AppDestination.SutraReader.route -> AnalyticsService.Screen.SutraReader
        AppDestination.ProfileEdit.route -> AnalyticsService.Screen.ProfileEditProfile
        AppDestination.ProfilePersonalInfo.route -> AnalyticsService.Screen.ProfilePersonalInfoEdit
        AppDestination.ProfileBirthLocationSearch.route -> AnalyticsService.Screen.GeoBirthAddressSearch
        AppDestination.ProfileEnergyDetail.route -> AnalyticsService.Screen.ProfileEnergyDetail
        AppDestination.ProfileEnergyDeep.route -> AnalyticsService.Screen.ProfileEnergyDeepReading
        AppDestination.ProfileMembership.route -> AnalyticsService.Screen.ProfileMembershipStatus
        AppDestination.ProfilePurchaseHistory.route -> AnalyticsService.Screen.ProfilePurchaseHistory
        AppDestination.ProfileSettings.route -> AnalyticsService.Screen.ProfileSettings
        AppDestination.ProfileLanguageSettings.route -> AnalyticsService.Screen.ProfileLanguageSettings
        AppDestination.StripePurchase.route -> AnalyticsService.Screen.StripePurchase
        else -> null
    }

/**
 * runCatching discards any failure to start the activity, such as no app handling the link, so the
 * call fails silently and returns nothing.
 */
internal fun Context.openExternalURL(value: String) {
    runCatching {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)))
    }
}

/**
 * When commerce messages must be redacted, every error, network and timeout included, becomes
 * reviewUsageLimit. Otherwise both business error kinds show the server's own message, and
 * anything unrecognised shows unknown.
 */
internal fun Throwable.userFacingMessage(
    networkUnavailable: String,
    timeout: String,
    unknown: String,
    reviewUsageLimit: String,
): String {
    if (shouldRedactCommerceMessage()) {
        return reviewUsageLimit
    }
    return when (this) {
        is APIError.Business -> serverMessage
        is APIError.FrontBusiness -> serverMessage
        is APIError.NetworkUnavailable -> networkUnavailable
        is APIError.RequestTimeout -> timeout
        else -> unknown
    }
}

/**
 * Quota and membership codes always show quotaExhausted. Any other error is delegated with
 * quotaExhausted also passed as reviewUsageLimit, so the redacted case shows the same quota text.
 * For example, a timeout shows timeout normally and quotaExhausted when redaction applies.
 */
internal fun Throwable.meditationArrangeMessage(
    networkUnavailable: String,
    timeout: String,
    unknown: String,
    quotaExhausted: String,
): String {
    // Only FrontBusiness errors are checked for these codes. A Business error with a similar
    // meaning still falls through to its server message.
    if (this is APIError.FrontBusiness && this.code in setOf(
            FrontAPIStatusCode.BenefitQuotaExceeded,
            FrontAPIStatusCode.BenefitDailyLimitExceeded,
            FrontAPIStatusCode.MembershipRequired,
        )
    ) {
        return quotaExhausted
    }
    return userFacingMessage(networkUnavailable, timeout, unknown, quotaExhausted)
}

/**
 * Every tab page receives this as bottom content padding. The bar it clears is 64 dp tall with 10
 * dp of padding below it, plus the navigation bar inset.
 */
private val MainTabContentBottomPadding = 86.dp

/**
 * Reads the current values of MainDataState and builds fresh UI state for each pager page on every
 * recomposition. Click callbacks come from the signed-in shell. reviewMode hides the scripture,
 * Nora and membership entries.
 */
@Composable
internal fun MainTabContent(
    state: PagerState,
    onWallpaperClick: (String) -> Unit,
    onMeditationClick: () -> Unit,
    onBlessingClick: () -> Unit,
    onDivinationClick: () -> Unit,
    onNoraClick: () -> Unit,
    onSutraClick: () -> Unit,
    onSutraPassageClick: (String) -> Unit,
    onProfileSettingsClick: () -> Unit,
    onProfileEditClick: () -> Unit,
    onProfileEnergyClick: () -> Unit,
    onProfileMembershipClick: () -> Unit,
    onProfileWishesClick: () -> Unit,
    onProfileHexagramsClick: () -> Unit,
    dataState: MainDataState,
    scriptureDaily: ScriptureDailyInspiration?,
    reviewMode: Boolean
) {
    val userProfile = dataState.userProfile
    val todayContent = dataState.todayContent
    val userStats = dataState.userStats
    // Benefits also decide membership on the profile page. Because the elvis operator binds
    // tighter than ==, the premium flag wins when benefits exist, and the profile's isMember is
    // used only when premium is null. Review mode always forces false.
    val benefits = dataState.benefits
    // The first matching key decides the count. If benefits are missing this is null, and the
    // Wisdom page gets no Nora text.
    val noraRemaining = benefits?.remainingFor("nora", "zen_master", "ai_master")
    // Swiping between tabs is disabled; pages change only through the pager state.
    HorizontalPager(
        state = state,
        modifier = Modifier.fillMaxSize(),
        beyondViewportPageCount = 2,
        pageSpacing = 0.dp,
        userScrollEnabled = false,
        key = { page -> page }
    ) { page ->
        when (page) {
            // Page order matches the bottom bar tabs and the analytics mappings: 0 is Today, 1 is
            // Wisdom, anything else is Profile.
            0 -> {
                val todayUiState = TodayUiState(
                    userName = userProfile?.nickname,
                    meditationTitle = todayContent?.meditation?.title,
                    meditationSummary = todayContent?.meditation?.summary,
                    quote = todayContent?.dailyQuote?.content,
                    quoteSource = todayContent?.dailyQuote?.source,
                    wallpaperUrl = todayContent?.wallpaper?.thumbnailImageUrl,
                    wallpaperPreviewUrl = todayContent?.wallpaper?.imageUrl,
                    wallpaperElement = todayContent?.wallpaper?.element
                )
                // Remembered per callback, so the quote click handler stays the same object across
                // recompositions.
                val onTodayEnergyClick = remember(onProfileEnergyClick) {
                    ProfileEnergyClickAction(onProfileEnergyClick)
                }
                // Every page's hasError is true only while that page is current. A failure on a
                // page that is not visible stays hidden until the user selects it.
                TodayScreen(
                    state = todayUiState,
                    onWallpaperClick = onWallpaperClick,
                    onDailyQuoteClick = onTodayEnergyClick,
                    onMeditationClick = onMeditationClick,
                    onBlessingClick = onBlessingClick,
                    onDivinationClick = onDivinationClick,
                    isLoading = dataState.todayLoading,
                    isRefreshing = dataState.todayRefreshing,
                    hasError = state.currentPage == page && dataState.todayFailed,
                    onRetry = RefreshTodayRef(dataState),
                    onRefresh = PullToRefreshTodayRef(dataState),
                    bottomContentPadding = MainTabContentBottomPadding
                )
            }

            // Review mode hides the scripture entry and disables starting Nora.
            1 -> WisdomScreen(
                state = WisdomUiState(
                    noraBenefitText = noraRemaining?.let { remaining ->
                        pluralStringResource(
                            R.plurals.wisdom_nora_remaining_value,
                            remaining,
                            remaining
                        )
                    },
                    dailyScriptureTitle = scriptureDaily.takeIf { !reviewMode }?.scriptureTitle,
                    dailyScriptureQuote = scriptureDaily.takeIf { !reviewMode }?.let { scripture ->
                        scripture.keyQuote ?: scripture.shortSummary
                    }
                ),
                onMeditationClick = onMeditationClick,
                onBlessingClick = onBlessingClick,
                onDivinationClick = onDivinationClick,
                onSutraClick = onSutraClick.takeIf { !reviewMode },
                onDailySutraClick = if (!reviewMode) {
                    // Keyed on the daily inspiration and the callback, so the action is rebuilt
                    // when a new daily passage arrives.
                    remember(scriptureDaily, onSutraPassageClick) {
                        // Hands on the passage code, which the reader route takes.
                        MainTabSutraPassageClickAction(scriptureDaily, onSutraPassageClick)
                    }
                } else {
                    null
                },
                onNoraClick = onNoraClick.takeIf { !reviewMode },
                showsSutra = !reviewMode,
                isLoading = dataState.benefitsLoading,
                hasError = state.currentPage == page && dataState.benefitsFailed,
                onRetry = { dataState.refreshBenefits {} },
                bottomContentPadding = MainTabContentBottomPadding
            )

            else -> ProfileScreen(
                state = ProfileUiState(
                    userName = userProfile?.nickname,
                    email = userProfile?.email,
                    avatarUrl = userProfile?.avatarUrl,
                    isMember = !reviewMode && (dataState.benefits?.premium ?: userProfile?.isMember == true),
                    energyElement = dataState.energyProfile?.coreElement,
                    stats = ProfileStats(
                        streakDays = userStats?.consecutiveLoginDays,
                        meditationCount = userStats?.meditationCount,
                        blessingCount = userStats?.blessingCount,
                        divinationCount = userStats?.divinationCount,
                        vowCount = userStats?.vowCount
                    )
                ),
                onSettingsClick = remember(onProfileSettingsClick) {
                    { onProfileSettingsClick() }
                },
                onEditProfileClick = onProfileEditClick,
                onMembershipClick = onProfileMembershipClick.takeIf { !reviewMode },
                onEnergyClick = onProfileEnergyClick,
                onWishesClick = onProfileWishesClick,
                onHexagramsClick = onProfileHexagramsClick,
                showsMembership = !reviewMode,
                isLoading = dataState.profileLoading,
                isRefreshing = dataState.profileRefreshing,
                hasError = state.currentPage == page && dataState.profileFailed,
                onRefresh = dataState::pullToRefreshProfile,
                onRetry = MainTabRefreshProfileAction(dataState),
                bottomContentPadding = MainTabContentBottomPadding
            )
        }
    }
}

// Small helpers that write values into Compose state holders used by the app
// root, the onboarding root and the authenticated app, plus one reader for a back stack entry.

internal fun setZenoraAppSessionState(
    state: MutableState<AuthSessionManager.State?>,
    sessionState: AuthSessionManager.State?
) {
    state.value = sessionState
}

internal fun setZenoraAppProfile(state: MutableState<UserProfile?>, profile: UserProfile?) {
    state.value = profile
}

internal fun setZenoraAppFlag(state: MutableState<Boolean?>, flag: Boolean?) {
    state.value = flag
}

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

private fun readAuthenticatedBackStackEntry(state: State<NavBackStackEntry?>): NavBackStackEntry? {
    return state.value
}

private fun setAuthenticatedSelectedIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}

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
    // The order matters: the old request is cancelled, the input and completion are saved for
    // retry, the overlay is shown, and the banner is cleared, all before the new call starts.
    // onArranged is not called here; finishMeditation runs it once playback ends.
    onboardingRootCancellable(cancellableState)?.cancel()
    setOnboardingRootMessage(messageState, message)
    setOnboardingRootFinishAction(finishActionState, onArranged)
    setOnboardingRootArranging(arrangingState, true)
    setOnboardingRootError(errorState, null)
    // The returned handle replaces the old one, so the next call or the dispose effect cancels
    // this request.
    setOnboardingRootCancellable(cancellableState, api.arrange(message, { result: Result<MeditationArrangedSession> ->
        setOnboardingRootArranging(arrangingState, false)
        // Success sets the session, which makes OnboardingRoot show the player. Failure sets the
        // localized message, which shows the banner with retry. The saved input is kept in both
        // cases.
        result.fold(
            onSuccess = { session -> setOnboardingRootSession(sessionState, session) },
            onFailure = { error -> setOnboardingRootError(errorState, error.meditationArrangeMessage(networkUnavailable, timeout, unknown, quotaExhausted)) },
        )
    }))
}

/**
 * Used for both the finish and the close callbacks. The stored playback session is cleared and the
 * player hidden first, then the saved completion runs and is cleared. A second call therefore
 * finds no action and invokes nothing.
 */
internal fun finishMeditation(
    sessionState: MutableState<MeditationArrangedSession?>,
    finishActionState: MutableState<(() -> Unit)?>
) {
    MeditationPlaybackSessionStore.clear()
    setOnboardingRootSession(sessionState, null)
    // The action is read before it is cleared. If nothing was saved, nothing runs.
    onboardingRootFinishAction(finishActionState)?.invoke()
    setOnboardingRootFinishAction(finishActionState, null)
}

/**
 * Bottom navigation bar: a gradient-backed box with a rounded, shadowed surface that
 * lays out one tab per entry, each with an icon and a serif label, and reports taps
 * through [onSelect].
 */
@Composable
private fun MainBottomBar(
    selectedTab: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list order is the tab index: 0 is Today, 1 is Wisdom, 2 is Profile, matching the pager
    // pages and the analytics mappings.
    val tabs = listOf(
        RootTab(R.string.tab_today, R.drawable.main_tab_today),
        RootTab(R.string.tab_wisdom, R.drawable.main_tab_wisdom),
        RootTab(R.string.tab_profile, R.drawable.main_tab_profile),
    )

    // The gradient runs from 30% to 72% to fully opaque background, so content scrolling beneath
    // fades out toward the bottom. The navigation-bar padding is applied before the inner padding.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        ZenoraBackground.copy(alpha = 0.30f),
                        ZenoraBackground.copy(alpha = 0.72f),
                        ZenoraBackground,
                    ),
                ),
            )
            .navigationBarsPadding()
            .padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
    ) {
        // The corner radius is half of the 64 dp height, so the bar ends are fully rounded.
        // clip=false keeps the shadow outside the shape.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .shadow(
                    elevation = 14.dp,
                    shape = RoundedCornerShape(32.dp),
                    clip = false,
                    ambientColor = Color.Black.copy(alpha = 0.10f),
                    spotColor = Color.Black.copy(alpha = 0.12f),
                ),
            shape = RoundedCornerShape(32.dp),
            color = Color(0xFFF8F8F8).copy(alpha = 0.96f),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.94f)),
        ) {
            // The 6 dp padding leaves each tab 52 dp tall, and 4 dp separates neighbouring tabs.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                tabs.forEachIndexed { index, tab ->
                    val selected = index == selectedTab
                    // Remembered per index, so each tab keeps its own interaction source across
                    // recompositions. indication=null below means no ripple is drawn.
                    val interactionSource = remember(index) { MutableInteractionSource() }
                    val containerColor = if (selected) Color.White.copy(alpha = 0.92f) else Color.Transparent
                    val contentColor = if (selected) ZenoraTextPrimary else ZenoraTextTertiary
                    // Taps on the already selected tab are ignored here, before onSelect runs its
                    // own same-tab check.
                    val onClick = remember(selected, onSelect, index) { { if (!selected) onSelect(index) } }

                    // weight(1f) splits the row evenly among the three tabs. The 26 dp corner is
                    // half of the 52 dp inner height, so the selected highlight is a pill.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(26.dp))
                            .background(containerColor)
                            .selectable(
                                selected = selected,
                                interactionSource = interactionSource,
                                indication = null,
                                role = Role.Tab,
                                onClick = onClick,
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Icon(
                            painter = painterResource(tab.icon),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = contentColor,
                        )
                        // maxLines=1 keeps each label on one line, even with the small 11 sp size.
                        Text(
                            text = stringResource(tab.title),
                            modifier = Modifier.padding(top = 2.dp),
                            color = contentColor,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = ZenoraSerif,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
