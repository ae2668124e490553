package com.dalroza.zenora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.appreview.AppReviewAPI
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.media.MeditationPlaybackService
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppSplashScreen
import com.dalroza.zenora.core.ui.AppSplashSession
import com.dalroza.zenora.core.ui.dismissKeyboardOnBackgroundTap
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.feature.auth.AuthRestoringScreen
import com.dalroza.zenora.feature.auth.AuthFlow
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore
import com.dalroza.zenora.ui.theme.ZenoraBackground

private val MainTabContentBottomPadding = 86.dp

@Composable
fun ZenoraApp(
    playbackRequestId: String? = null,
    onPlaybackRequestHandled: () -> Unit = {}
) {
    val context = LocalContext.current
    val authSessionManager = AppServices.authSessionManager
    var sessionState by remember { mutableStateOf(authSessionManager.state) }
    var currentUser by remember { mutableStateOf<UserProfile?>(authSessionManager.currentUser) }
    var showsDebugToolbox by remember { mutableStateOf(false) }
    // Read once per composition; remember keeps the result across recompositions.
    var showsAppSplash by remember { mutableStateOf(AppSplashSession.consumeShouldShow()) }
    // Saveable, so a configuration change during the signed-out stretch does not log AuthStarted a
    // second time.
    var authEntryReported by rememberSaveable { mutableStateOf(false) }
    // Rebuilt only for a new session manager; each new instance restarts the review-mode lookup
    // below.
    val appReviewAPI = remember(authSessionManager) {
        AppReviewAPI(authSessionManager.makeAuthenticatedAPIClient())
    }
    var isReviewModeEnabled by remember(appReviewAPI) { mutableStateOf<Boolean?>(null) }
    var reviewModeRequest by remember(appReviewAPI) { mutableStateOf<APICancellable?>(null) }

    LaunchedEffect(appReviewAPI) {
        AppReviewRuntime.beginResolution()
        reviewModeRequest?.cancel()
        // A missing status or false flag resolves to false, which also clears the loading state
        // above; only a true flag enables review mode.
        reviewModeRequest = appReviewAPI.status { status ->
            isReviewModeEnabled = status?.enabled == true
        }
    }

    // Cancels an in-flight status request when the API instance changes or this composable leaves.
    DisposableEffect(appReviewAPI) {
        onDispose {
            reviewModeRequest?.cancel()
            reviewModeRequest = null
        }
    }

    // Screen analytics; the auth-start event is reported once per signed-out stretch.
    LaunchedEffect(showsAppSplash, sessionState, currentUser?.profileCompleted) {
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
            // Cleared once signed in, so a later sign-out reports AuthStarted again.
            authEntryReported = false
        }
    }

    LaunchedEffect(sessionState) {
        // Stops playback, clears the stored session and reports any pending playback request as
        // handled, so nothing started in the previous session keeps playing.
        if (sessionState == AuthSessionManager.State.SignedOut || sessionState == AuthSessionManager.State.Failed) {
            MeditationPlaybackService.stop(context)
            MeditationPlaybackSessionStore.clear()
            onPlaybackRequestHandled()
        }
    }

    DisposableEffect(authSessionManager) {
        val listener = authSessionManager.addStateListener { newState ->
            sessionState = newState
            // Re-read on every state change so profileCompleted, which picks onboarding or the
            // main app, stays current.
            currentUser = authSessionManager.currentUser
        }
        onDispose {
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
            Box(modifier = Modifier.fillMaxSize().dismissKeyboardOnBackgroundTap()) {
                when (sessionState) {
                    AuthSessionManager.State.Unknown,
                    AuthSessionManager.State.Restoring -> AuthRestoringScreen()

                    AuthSessionManager.State.SignedOut,
                    AuthSessionManager.State.Failed -> AuthFlow(authSessionManager = authSessionManager)

                    AuthSessionManager.State.SignedIn -> {
                        // While signed in but before the review-mode lookup has answered, the
                        // restoring screen stays up, so neither the main app nor onboarding is
                        // shown with an unknown review flag.
                        if (isReviewModeEnabled == null) {
                            AuthRestoringScreen()
                        } else if (currentUser?.profileCompleted == true) {
                            AuthenticatedZenoraApp(
                                isAppReviewModeEnabled = isReviewModeEnabled == true,
                                onRevealDebugToolbox = { showsDebugToolbox = true },
                                playbackRequestId = playbackRequestId,
                                onPlaybackRequestHandled = onPlaybackRequestHandled
                            )
                        } else {
                            OnboardingRoot(
                                authSessionManager = authSessionManager,
                                isAppReviewModeEnabled = isReviewModeEnabled == true,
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
