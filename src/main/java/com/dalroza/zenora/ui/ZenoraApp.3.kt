package com.dalroza.zenora.ui

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.media.LoopingBackgroundVideo
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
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
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences
import com.dalroza.zenora.R

// Signed-in shell: keeps the long-lived APIs and state, runs its effects and hosts navigation,
// screen analytics and the main tab scaffold.
@Composable
private fun AuthenticatedZenoraApp(
    reviewMode: Boolean,
    onOpenDebugToolbox: () -> Unit,
    playbackRequestId: String?,
    onPlaybackRequestHandled: () -> Unit,
) {
    val context = LocalContext.current
    val authSessionManager = AppServices.authSessionManager
    val sessionManager = authSessionManager
    // Every API below is remembered per sessionManager, so a different manager rebuilds each
    // client with its own authentication.
    val mainDataState = remember(sessionManager) { MainDataState(sessionManager) }
    val blessingAPI = remember(sessionManager) { BlessingAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val meditationArrangeAPI = remember(sessionManager) { MeditationArrangeAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val sceneRecommendAPI = remember(sessionManager) { SceneRecommendAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val zenMasterChatAPI = remember(sessionManager) {
        ZenMasterChatAPI(
            sessionManager.makeAuthenticatedAPIClient(),
            sessionManager.makeAuthenticatedStreamingClient(),
        )
    }
    // zenMasterBenefitAPI and profileBenefitAPI are separate instances on separate clients.
    val zenMasterBenefitAPI = remember(sessionManager) { BenefitAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val profileDataAPI = remember(sessionManager) { ProfileDataAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val profileBenefitAPI = remember(sessionManager) { BenefitAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val purchaseHistoryAPI = remember(sessionManager) { PurchaseHistoryAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val stripePaymentAPI = remember(sessionManager) { StripePaymentAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val stripeWebPaymentLauncher = remember(context) { StripeWebPaymentLauncher(context) }
    val divinationAnalyzeAPI = remember(sessionManager) { DivinationAnalyzeAPI(sessionManager.makeAuthenticatedStreamingClient()) }
    val divinationAPI = remember(sessionManager) { DivinationAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val scriptureAPI = remember(sessionManager) { ScriptureAPI(sessionManager.makeAuthenticatedAPIClient()) }
    // In review mode membership navigation does nothing, and this flag is also passed into the
    // graph.
    val paymentsEnabled = !reviewMode
    val zenMasterPreferences = remember(context) { ZenMasterPreferences(context) }
    var blessingSession by remember { mutableStateOf<BlessingMatch?>(null) }
    var selectedBlessingTemplateId by remember { mutableStateOf<BlessingTemplateItem?>(null) }
    var meditationPracticePrompt by remember { mutableStateOf("") }
    // Seeded from the playback store, so a resumable session is already known on the first
    // composition.
    var activeMeditationSession by remember { mutableStateOf(MeditationPlaybackSessionStore.resumable()?.session) }
    var divinationQuestionAnalysis by remember { mutableStateOf<DivinationQuestionAnalysis?>(null) }
    var divinationInterpretationInput by remember { mutableStateOf<DivinationInterpretationInput?>(null) }
    var divinationDeepReading by remember { mutableStateOf<DivinationDeepReading?>(null) }
    var todayWallpaperPreviewUrl by remember { mutableStateOf<String?>(null) }
    var profilePersonalInfoEditDraft by remember { mutableStateOf<ProfilePersonalInfoDraft?>(null) }
    var dailySutra by remember { mutableStateOf<ScriptureDailyInspiration?>(null) }
    var scriptureRequest by remember { mutableStateOf<APICancellable?>(null) }

    // Loads all main data when this state is created and cancels its work when the state is
    // replaced or the shell leaves. A new MainDataState comes with each sessionManager.
    DisposableEffect(mainDataState) {
        mainDataState.refreshAll()
        onDispose { mainDataState.cancel() }
    }
    // Any earlier daily request is cancelled before a new one starts, so an older callback cannot
    // overwrite a newer result. In review mode no request is made and the sutra is cleared. A
    // failed result also leaves dailySutra null.
    LaunchedEffect(scriptureAPI, reviewMode) {
        scriptureRequest?.cancel()
        scriptureRequest = null
        if (reviewMode) {
            dailySutra = null
        } else {
            scriptureRequest = scriptureAPI.daily { result ->
                dailySutra = result.getOrNull()
            }
        }
    }
    // The daily request is callback based, so cancelling the LaunchedEffect does not stop it. This
    // cancels it when scriptureAPI changes or the shell leaves composition.
    DisposableEffect(scriptureAPI) {
        onDispose {
            scriptureRequest?.cancel()
            scriptureRequest = null
        }
    }

    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // Resolves an external playback request once per id. If a resumable session exists, the player
    // is shown by reusing an existing back-stack entry where possible. If the id has no resumable
    // session, the stack drops back to Main and the active session is cleared.
    LaunchedEffect(navController, playbackRequestId) {
        val resumable = MeditationPlaybackSessionStore.resumable(playbackRequestId)
        if (resumable != null) {
            activeMeditationSession = resumable.session
            val playerOnTop = navController.currentDestination?.route == AppDestination.MeditationPlayer.route
            // popBackStack returns false when the player is not on the stack, so a new entry is
            // pushed only then. launchSingleTop guards against stacking a second player.
            if (!playerOnTop && !navController.popBackStack(AppDestination.MeditationPlayer.route, inclusive = false)) {
                navController.navigate(AppDestination.MeditationPlayer.route) { launchSingleTop = true }
            }
        } else if (playbackRequestId != null) {
            navController.popBackStack(AppDestination.Main.route, inclusive = false)
            activeMeditationSession = null
        }
        // The handler is told only when an id was actually given, so the caller can clear it and
        // avoid replaying the same request.
        if (playbackRequestId != null) {
            onPlaybackRequestHandled()
        }
    }

    // The route is null until the NavHost has set its graph. Treating null as Main shows the
    // bottom bar and tab analytics on the first frame.
    val isMainRoute = currentRoute == null || currentRoute == AppDestination.Main.route
    // Passes false on the meditation player and wallpaper preview, and true on every other route,
    // including null.
    SystemStatusBarAppearance(
        !(currentRoute == AppDestination.MeditationPlayer.route || currentRoute == AppDestination.TodayWallpaperPreview.route)
    )

    val showDivinationBackground = currentRoute == AppDestination.DivinationStart.route ||
        currentRoute == AppDestination.DivinationQuestion.route ||
        currentRoute == AppDestination.DivinationReview.route ||
        currentRoute == AppDestination.DivinationCasting.route ||
        currentRoute == AppDestination.DivinationInterpretation.route

    val showMeditationBackground = currentRoute == AppDestination.MeditationMoodSelection.route ||
        currentRoute == AppDestination.MeditationReasonSelection.route ||
        currentRoute == AppDestination.MeditationPlayer.route ||
        currentRoute == AppDestination.MeditationCompletion.route

    // Saveable, so the tab survives recreation. The pager starts on it and has four pages, so
    // valid indices are 0 to 3.
    val selectedTab = rememberSaveable { mutableIntStateOf(0) }
    val mainPagerState = rememberPagerState(
        initialPage = selectedTab.intValue,
        pageCount = { 4 },
    )
    // Selecting the current tab is ignored, so no duplicate TabSelected event is logged. The pager
    // is asked to jump without animation before the saved index changes.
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
                mainPagerState.requestScrollToPage(index)
                selectedTab.intValue = index
            }
        }
    }

    // Keyed on the back-stack entry as well, so a new entry for the same route logs the screen
    // again. Routes with no analytics mapping log nothing.
    LaunchedEffect(currentRoute, selectedTab.intValue, navBackStackEntry) {
        val screen = if (currentRoute == AppDestination.Main.route || currentRoute == null) {
            mainTabAnalyticsScreen(selectedTab.intValue)
        } else {
            analyticsScreenForRoute(currentRoute)
        }
        screen?.let { AnalyticsService.logScreen(it) }
    }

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

    // The URL is stored before navigating so the preview destination can read it. The entry point
    // is always "now_tab", whatever tab is selected.
    val navigateToWallpaperPreview = { imageUrl: String ->
        AnalyticsService.log(
            AnalyticsService.Event.FeatureCardClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("daily_wallpaper"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("now_tab"),
            ),
        )
        todayWallpaperPreviewUrl = imageUrl
        navController.navigate(AppDestination.TodayWallpaperPreview.route)
    }
    // Clears any previously chosen template so the input screen opens without one.
    val navigateToBlessingInput = {
        AnalyticsService.log(
            AnalyticsService.Event.FeatureCardClicked,
            mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("prayer"),
                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text(mainTabAnalyticsEntry(selectedTab.intValue)),
            ),
        )
        selectedBlessingTemplateId = null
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
    // The intro flag is read at click time, so finishing the intro routes later taps straight to
    // chat.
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
    // In review mode the tap does nothing, and nothing is logged either.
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
    val navigateToProfileEnergyDetail = {
        AnalyticsService.log(
            AnalyticsService.Event.FiveElementsEntryClicked,
            mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab")),
        )
        navController.navigate(AppDestination.ProfileEnergyDetail.route)
    }
    // Without payments enabled the tap neither logs nor navigates.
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

    // The container is transparent so the background videos drawn inside the Box stay visible.
    Scaffold(
        containerColor = Color.Transparent,
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // Drawn before the NavHost, so the video and its white wash sit behind the screens.
            // The interpretation screen gets a stronger wash (alpha 0.25) than the other
            // divination steps (0.1).
            if (showDivinationBackground) {
                LoopingBackgroundVideo(
                    videoRes = R.raw.divination_background_video,
                    contentScale = 0.5f,
                    modifier = Modifier.fillMaxSize(),
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White.copy(alpha = if (currentRoute == AppDestination.DivinationInterpretation.route) 0.25f else 0.1f))
                )
            }

            // Uses the same video resource as divination, at default scale, with a lighter 0.08
            // wash.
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

            // Forward moves slide in from the right by 1/12 of the width and push the old screen
            // left by 1/14. Back moves mirror this. For example, at a width of 1080 px the offsets
            // are 90 px and -77 px (integer division). All transitions last 280 ms.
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
                // Screen state and API instances live here rather than in the graph, so they
                // outlive individual back-stack entries.
                authenticatedZenoraAppGraph(
                    paddingValues = paddingValues,
                    reviewMode = reviewMode,
                    paymentsEnabled = paymentsEnabled,
                    mainPagerState = mainPagerState,
                    onSelectTab = onSelectTab,
                    navigateToWallpaperPreview = navigateToWallpaperPreview,
                    navigateToMeditationSelection = navigateToMeditationSelection,
                    navigateToBlessingInput = navigateToBlessingInput,
                    navigateToDivinationStart = navigateToDivinationStart,
                    navigateToZenMaster = navigateToZenMaster,
                    navigateToSutra = navigateToSutra,
                    navigateToProfileSettings = navigateToProfileSettings,
                    navigateToProfileEdit = navigateToProfileEdit,
                    navigateToProfileEnergyDetail = navigateToProfileEnergyDetail,
                    navigateToProfileMembership = navigateToProfileMembership,
                    mainDataState = mainDataState,
                    navController = navController,
                    dailySutra = dailySutra,
                    todayWallpaperPreviewUrl = todayWallpaperPreviewUrl,
                    blessingAPI = blessingAPI,
                    blessingSession = blessingSession,
                    selectedBlessingTemplateId = selectedBlessingTemplateId,
                    zenMasterPreferences = zenMasterPreferences,
                    zenMasterChatAPI = zenMasterChatAPI,
                    zenMasterBenefitAPI = zenMasterBenefitAPI,
                    divinationAnalyzeAPI = divinationAnalyzeAPI,
                    profileBenefitAPI = profileBenefitAPI,
                    divinationQuestionAnalysis = divinationQuestionAnalysis,
                    divinationAPI = divinationAPI,
                    divinationInterpretationInput = divinationInterpretationInput,
                    divinationDeepReading = divinationDeepReading,
                    scriptureAPI = scriptureAPI,
                    authSessionManager = authSessionManager,
                    profilePersonalInfoEditDraft = profilePersonalInfoEditDraft,
                    profileDataAPI = profileDataAPI,
                    purchaseHistoryAPI = purchaseHistoryAPI,
                    stripePaymentAPI = stripePaymentAPI,
                    stripeWebPaymentLauncher = stripeWebPaymentLauncher,
                    context = context,
                    meditationPracticePrompt = meditationPracticePrompt,
                    activeMeditationSession = activeMeditationSession,
                    playbackRequestId = playbackRequestId,
                    meditationArrangeAPI = meditationArrangeAPI,
                    sceneRecommendAPI = sceneRecommendAPI,
                )
            }

            // Declared after the NavHost so it draws on top of it. It appears only on Main, or
            // before the route is known.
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
