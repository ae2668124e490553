/*
 * Checks that every AppDestination route of the signed-in graph resolves to its own destination,
 * and that review mode leaves the sutra and commerce routes out. hostGraph signs a fresh session
 * in at the backend replacement, composes AppGraph at Main on the first tab, and returns its
 * controller once composition has settled. The route test goes out from Main and comes back to
 * Main for each route, so one destination's leftovers cannot affect the next.
 */
package com.dalroza.zenora.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationMood
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android framework that Compose and Navigation need on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class AuthenticatedNavGraphTest {
    /**
     * createComposeRule hosts content in its own activity, and setContent may be called only once
     * per test.
     */
    @get:Rule
    val composeRule = createComposeRule()

    /** Hosts the signed-in graph as the shell builds it, with real API classes against the backend. */
    private fun hostGraph(reviewMode: Boolean): NavHostController {
        // Each mode signs in its own account at the backend replacement.
        val graph = AppGraph(signedInSessions(if (reviewMode) "review@example.com" else "routes@example.com"), reviewMode)
        composeRule.setContent { graph.Content() }
        // Waiting for idle lets the composition assign graph.navController before it is read.
        composeRule.waitForIdle()
        return graph.navController
    }

    /**
     * A destination that is missing from the graph makes navigate throw, so the test fails on the
     * route that has no screen.
     */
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
        // Every navigation below starts from Main, the NavHost's start destination.
        assertEquals(AppDestination.Main.route, navController.currentDestination?.route)
        // Parameterised routes are filled in, for example StripePurchase.route("DIVINATION", 7L).
        // The check then compares the destination's pattern with the entry's destination route,
        // which is also the pattern.
        for ((destination, route) in routes) {
            // Navigating and checking in one UI-thread block reads the back stack before any
            // composition can pop the destination.
            composeRule.runOnUiThread {
                navController.navigate(route)
                assertEquals(destination.route, navController.currentBackStackEntry?.destination?.route)
            }
            // The destination's body composes (some pop back at once while their input is empty).
            composeRule.waitForIdle()
            // Non-inclusive, so Main stays on the back stack whether the destination is still open
            // or has already popped itself.
            composeRule.runOnUiThread { navController.popBackStack(AppDestination.Main.route, inclusive = false) }
        }
    }

    @Test
    fun inReviewModeTheSutraAndCommerceRoutesAreLeftOut() {
        // The controller's NavGraph, searched below by route pattern. findNode returns null for a
        // route that was never registered.
        val graph = hostGraph(reviewMode = true).graph
        // The route is the assertion message, so a failure names the destination that was left in.
        listOf(AppDestination.SutraHome, AppDestination.SutraReader, AppDestination.ProfileMembership, AppDestination.StripePurchase)
            .forEach { assertNull(it.route, graph.findNode(it.route)) }
        // A present route shows the graph was built, so the nulls above come from review mode and
        // not from an empty graph.
        assertNotNull(graph.findNode(AppDestination.BlessingInput.route))
    }
}
