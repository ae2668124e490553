package com.dalroza.zenora.ui

import android.app.Application
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.MainActivity
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.media.MeditationPlaybackConfiguration
import com.dalroza.zenora.core.media.MeditationPlaybackIntents
import com.dalroza.zenora.core.media.MeditationPlaybackService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.divination.DivinationAPI
import com.dalroza.zenora.feature.divination.DivinationAnalyzeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationMood
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthenticatedNavGraphTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()

    /** Hosts the signed-in graph as the shell builds it, with real API classes against the backend. */
    private fun hostGraph(reviewMode: Boolean): NavHostController {
        val sessions = signedInSessions(if (reviewMode) "review@example.com" else "routes@example.com")
        val client = sessions.makeAuthenticatedAPIClient()
        val streaming = sessions.makeAuthenticatedStreamingClient()
        lateinit var navController: NavHostController
        composeRule.setContent {
            navController = rememberNavController()
            val pagerState = rememberPagerState(pageCount = MainTabPagerPageCount)
            NavHost(navController, AppDestination.Main.route) {
                AuthenticatedNavGraphBuilder(
                    reviewMode, !reviewMode, PaddingValues(), pagerState, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
                    MainDataState(sessions), navController, mutableStateOf(null), mutableStateOf(null),
                    BlessingAPI(client), mutableStateOf(null), mutableStateOf(null), ZenMasterPreferences(application),
                    ZenMasterChatAPI(client, streaming), BenefitAPI(client), {}, DivinationAnalyzeAPI(streaming),
                    BenefitAPI(client), mutableStateOf(null), DivinationAPI(client), mutableStateOf(null),
                    mutableStateOf(null), ScriptureAPI(client), sessions, mutableStateOf(null), ProfileDataAPI(client),
                    PurchaseHistoryAPI(client), StripePaymentAPI(client), StripeWebPaymentLauncher(application),
                    application, mutableStateOf(""), mutableStateOf(null), null, MeditationArrangeAPI(client),
                    SceneRecommendAPI(client),
                ).invoke(this)
            }
        }
        composeRule.waitForIdle()
        return navController
    }

    @Test
    fun everyRouteOfAppDestinationOpensItsScreenFromTheGraph() {
        val navController = hostGraph(reviewMode = false)
        // Onboarding is hosted above the graph (OnboardingRoot), not as a route of it.
        val routes = listOf(
            AppDestination.TodayWallpaperPreview to AppDestination.TodayWallpaperPreview.route,
            AppDestination.BlessingInput to AppDestination.BlessingInput.route,
            AppDestination.BlessingTemplate to AppDestination.BlessingTemplate.route,
            AppDestination.BlessingResult to AppDestination.BlessingResult.route,
            AppDestination.BlessingHistory to AppDestination.BlessingHistory.route,
            AppDestination.ZenMasterIntro to AppDestination.ZenMasterIntro.route,
            AppDestination.ZenMasterChat to AppDestination.ZenMasterChat.route,
            AppDestination.DivinationStart to AppDestination.DivinationStart.route,
            AppDestination.DivinationQuestion to AppDestination.DivinationQuestion.route,
            AppDestination.DivinationReview to AppDestination.DivinationReview.route,
            AppDestination.DivinationCasting to AppDestination.DivinationCasting.route,
            AppDestination.DivinationInterpretation to AppDestination.DivinationInterpretation.route,
            AppDestination.DivinationDeepReading to AppDestination.DivinationDeepReading.route,
            AppDestination.DivinationHistory to AppDestination.DivinationHistory.route,
            AppDestination.SutraHome to AppDestination.SutraHome.route,
            AppDestination.SutraRecallResult to AppDestination.SutraRecallResult.route("stress"),
            AppDestination.SutraDetail to AppDestination.SutraDetail.route("heart-sutra"),
            AppDestination.SutraReader to AppDestination.SutraReader.route("p1", "heart-sutra"),
            AppDestination.ProfileEdit to AppDestination.ProfileEdit.route,
            AppDestination.ProfilePersonalInfo to AppDestination.ProfilePersonalInfo.route,
            AppDestination.ProfileBirthLocationSearch to AppDestination.ProfileBirthLocationSearch.route,
            AppDestination.ProfileEnergyDetail to AppDestination.ProfileEnergyDetail.route,
            AppDestination.ProfileEnergyDeep to AppDestination.ProfileEnergyDeep.route,
            AppDestination.ProfileMembership to AppDestination.ProfileMembership.route,
            AppDestination.ProfilePurchaseHistory to AppDestination.ProfilePurchaseHistory.route,
            AppDestination.StripePurchase to AppDestination.StripePurchase.route("DIVINATION", 7L),
            AppDestination.ProfileSettings to AppDestination.ProfileSettings.route,
            AppDestination.ProfileLanguageSettings to AppDestination.ProfileLanguageSettings.route,
            AppDestination.MeditationMoodSelection to AppDestination.MeditationMoodSelection.route,
            AppDestination.MeditationReasonSelection to AppDestination.MeditationReasonSelection.route(MeditationMood.entries.first()),
            AppDestination.MeditationPlayer to AppDestination.MeditationPlayer.route,
            AppDestination.MeditationCompletion to AppDestination.MeditationCompletion.route,
        )
        assertEquals(AppDestination.Main.route, navController.currentDestination?.route)
        for ((destination, route) in routes) {
            composeRule.runOnUiThread {
                navController.navigate(route)
                assertEquals(destination.route, navController.currentBackStackEntry?.destination?.route)
            }
            // The destination's body composes (some pop back at once while their input is empty).
            composeRule.waitForIdle()
            composeRule.runOnUiThread { navController.popBackStack(AppDestination.Main.route, inclusive = false) }
        }
    }

    @Test
    fun inReviewModeTheSutraAndCommerceRoutesAreLeftOut() {
        val graph = hostGraph(reviewMode = true).graph
        listOf(AppDestination.SutraHome, AppDestination.SutraReader, AppDestination.ProfileMembership, AppDestination.StripePurchase)
            .forEach { assertNull(it.route, graph.findNode(it.route)) }
        assertNotNull(graph.findNode(AppDestination.BlessingInput.route))
    }
}
