/*
 * Hosts the app's signed-in navigation graph in a test composition, wired to real API classes made
 * from one session manager and to state holders that a test can read back. Construction first
 * pushes the review flag into AppReviewRuntime. Content then creates the NavController and the
 * main-tab pager state, and builds the NavHost through AuthenticatedNavGraphBuilder. Instead of
 * opening the shell's screens, the card openers append labels to opened. A test must compose
 * Content before it reads navController or route, because the controller is only assigned during
 * composition. onShownTab keeps nodes whose root x lies inside the root width, which drops the
 * neighbouring pager pages laid out off screen.
 */
package com.dalroza.zenora.testing

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.SemanticsMatcher
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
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
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences
import com.dalroza.zenora.ui.AuthenticatedNavGraphBuilder
import com.dalroza.zenora.ui.MainDataState
import com.dalroza.zenora.ui.MainTabPagerPageCount

/**
 * The signed-in graph as the app's shell (`AuthenticatedZenoraApp`) hosts it: the app's
 * [AuthenticatedNavGraphBuilder] in a NavHost that starts at Main, over the shell's API classes and
 * state holders for [sessions], commerce on outside review mode. The shell's own openers of the main
 * tabs' cards are recorded in [opened].
 */
internal class AppGraph(val sessions: AuthSessionManager, private val reviewMode: Boolean = false) {
    /**
     * Initializers run in declaration order, so this block comes first: the runtime holds the
     * review flag before the state holders below are created and before Content composes.
     */
    init {
        // The shell shows the graph once the review answer has reached AppReviewRuntime.
        AppReviewRuntime.update(reviewMode)
    }

    /**
     * The builder receives this same instance, so a test can read the main tabs' data through it.
     */
    val dataState = MainDataState(sessions)
    val selectedBlessingTemplate = mutableStateOf<BlessingTemplateItem?>(null)
    val practicePrompt = mutableStateOf("")
    /**
     * Starts from the session that MeditationPlaybackSessionStore reports as resumable, so
     * playback begun before the graph exists is already in the player's state. With nothing
     * resumable it starts at null.
     */
    val meditationSession = mutableStateOf(MeditationPlaybackSessionStore.resumable()?.session)
    val divinationAnalysis = mutableStateOf<DivinationQuestionAnalysis?>(null)
    val divinationInterpretation = mutableStateOf<DivinationInterpretationInput?>(null)
    val scriptureDaily = mutableStateOf<ScriptureDailyInspiration?>(null)
    /**
     * Each opener appends one label, in call order. The wallpaper opener also adds its argument,
     * so an argument x gives "wallpaper x".
     */
    val opened = mutableListOf<String>()
    /**
     * Assigned only inside Content. Reading it before the first composition throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navController: NavHostController
        private set

    /**
     * Null while the back stack is empty. Otherwise it is the destination's route pattern, not the
     * filled-in route string.
     */
    val route: String? get() = navController.currentBackStackEntry?.destination?.route

    /** The graph opened at [start] above Main, whose tabs show [page]. */
    @Composable
    fun Content(start: String = AppDestination.Main.route, page: Int = 0) {
        // The same context feeds ZenMasterPreferences, StripeWebPaymentLauncher and the builder's
        // own context parameter.
        val context = LocalContext.current
        // A lambda rather than one client: each API class below calls it separately, so each gets
        // the result of its own makeAuthenticatedAPIClient call.
        val client = { sessions.makeAuthenticatedAPIClient() }
        // rememberNavController returns the same controller across recompositions, so reassigning
        // the field on every composition keeps it pointing at one controller.
        navController = rememberNavController()
        // page only sets the initial page; after that, selectMainTab moves the pager.
        val pagerState = rememberPagerState(initialPage = page, pageCount = MainTabPagerPageCount)
        // The start destination is always Main, whatever start is given, so Main stays under any
        // other route that Content opens.
        NavHost(navController, AppDestination.Main.route) {
            // commerceEnabled is always the opposite of reviewMode. selectMainTab jumps with
            // requestScrollToPage, which does not animate. Holders passed as inline mutableStateOf
            // calls are not exposed by AppGraph; only the ones kept in fields can be read by
            // tests.
            AuthenticatedNavGraphBuilder(
                padding = PaddingValues(),
                reviewMode = reviewMode,
                commerceEnabled = !reviewMode,
                mainTabPagerState = pagerState,
                selectMainTab = { pagerState.requestScrollToPage(it) },
                openWallpaperPreview = { opened += "wallpaper $it" },
                openMeditationSelection = { opened += "meditation" },
                openBlessingInput = { opened += "blessing" },
                openDivinationStart = { opened += "divination" },
                openZenMaster = { opened += "nora" },
                openSutra = { opened += "sutra" },
                openProfileSettings = { opened += "settings" },
                openProfileEdit = { opened += "edit" },
                openProfileEnergy = { opened += "energy" },
                openProfileMembership = { opened += "membership" },
                dataState = dataState,
                navController = navController,
                scriptureDailyState = scriptureDaily,
                wallpaperPreviewUrlState = mutableStateOf(null),
                blessingAPI = BlessingAPI(client()),
                blessingResultState = mutableStateOf<BlessingMatch?>(null),
                selectedBlessingTemplateState = selectedBlessingTemplate,
                zenMasterPreferences = ZenMasterPreferences(context),
                zenMasterAPI = ZenMasterChatAPI(client(), sessions.makeAuthenticatedStreamingClient()),
                zenMasterBenefitAPI = BenefitAPI(client()),
                divinationAnalyzeAPI = DivinationAnalyzeAPI(sessions.makeAuthenticatedStreamingClient()),
                profileBenefitAPI = BenefitAPI(client()),
                divinationAnalysisState = divinationAnalysis,
                divinationAPI = DivinationAPI(client()),
                divinationInterpretationState = divinationInterpretation,
                divinationDeepReadingState = mutableStateOf<DivinationDeepReading?>(null),
                scriptureAPI = ScriptureAPI(client()),
                sessionManager = sessions,
                profilePersonalInfoDraftState = mutableStateOf<ProfilePersonalInfoDraft?>(null),
                profileDataAPI = ProfileDataAPI(client()),
                purchaseHistoryAPI = PurchaseHistoryAPI(client()),
                stripePaymentAPI = StripePaymentAPI(client()),
                stripePaymentLauncher = StripeWebPaymentLauncher(context),
                context = context,
                meditationPracticeContentState = practicePrompt,
                meditationSessionState = meditationSession,
                playbackRequestId = null,
                meditationAPI = MeditationArrangeAPI(client()),
                recommendAPI = SceneRecommendAPI(client()),
            ).invoke(this)
        }
        // A non-Main start is opened once after the first composition. For example, start =
        // SutraHome's route leaves the back stack as Main, then SutraHome.
        if (start != AppDestination.Main.route) {
            LaunchedEffect(Unit) { navController.navigate(start) }
        }
    }
}

/** Nodes on the main tab shown: the pager lays its other two tabs out beside it. */
val onShownTab = SemanticsMatcher("is on the tab shown") { node ->
    node.positionInRoot.x >= 0 && node.positionInRoot.x < node.layoutInfo.coordinates.findRootCoordinates().size.width
}
