/*
 * Checks the energy detail page, its deep-reading follow-up and the Me tab against readings the
 * test backend computes for a fixed birthday. userWithBirthday seeds the user's membership flag
 * and birthday, builds the graph (optionally without commerce) and waits until the shared data
 * state has loaded benefits. Only after that does a test open a page. Expected texts such as the
 * core element and today's title are fetched from the same backend through ProfileDataAPI, so the
 * page is compared with the backend's own answer rather than fixed strings. scrollTo brings rows
 * of the scrolling list into composition before they are asserted or clicked.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.user.UserBirthday
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileEnergyRoutesTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Assigned by userWithBirthday, and replaced once in the Me tab test; navController always
     * follows the current one.
     */
    private lateinit var graph: AppGraph
    private val navController get() = graph.navController

    /** Scrolls the page's list to the row holding [text], which only then is composed. */
    private fun scrollTo(text: String, substring: Boolean = false) =
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring)).let { composeRule.onNodeWithText(text, substring) }

    /** The app's graph for a user born on 1990-05-17, as a member or not, with the benefits loaded; without commerce, as in review mode. */
    private fun userWithBirthday(email: String, premium: Boolean, commerceEnabled: Boolean = true): AppGraph {
        val sessions = signedInSessions(email)
        // The premium flag is set on the backend record before the profile refresh, so the loaded
        // benefits reflect it.
        backendUser(email).premium = premium
        // getOrThrow fails the test at once if the birthday save fails, rather than later on a
        // page that has no energy.
        awaitResult { sessions.updateCurrentUser(birthday = UserBirthday(1990, 5, 17), completion = it) }.getOrThrow()
        // reviewMode is the inverse of commerceEnabled: commerce off means review mode on.
        graph = AppGraph(sessions, reviewMode = !commerceEnabled)
        graph.dataState.refreshProfile()
        // The page is opened only after benefits are present in the shared state.
        awaitMain { graph.dataState.benefits != null }
        return graph
    }

    /** The graph opened at the energy detail. */
    private fun showEnergy() = composeRule.setContent { graph.Content(AppDestination.ProfileEnergyDetail.route) }

    private fun coreElementLabel(sessions: AuthSessionManager): String {
        // Reads the energy profile with the session's own client; the !! fails the test if the
        // user has no profile. The page shows the element with its first letter uppercased, e.g.
        // wood becomes Wood.
        val element = awaitResult { ProfileDataAPI(sessions.makeAuthenticatedAPIClient()).energyProfile(it) }.getOrThrow()!!.coreElement
        return element.replaceFirstChar(Char::uppercase)
    }

    @Test
    fun theEnergyDetailShowsTheBackendsReadingAndSendsNonMembersToMembership() {
        val sessions = userWithBirthday("energy@example.com", premium = false).sessions
        showEnergy()
        val element = coreElementLabel(sessions)

        composeRule.waitForText(element)
        scrollTo("Five-element balance")
        // Today's title comes from the backend's reading, not from a fixed string.
        scrollTo(awaitResult { ProfileDataAPI(sessions.makeAuthenticatedAPIClient()).todayReading(it) }.getOrThrow()!!.title)
        scrollTo("What you need")

        // For a non-member, the deep-reading entry reads For Premium members and leads to the
        // membership page.
        scrollTo("For Premium members").performClick()
        assertEquals(AppDestination.ProfileMembership.route, navController.currentDestination?.route)
    }

    @Test
    fun membersReadTheDeepReadingAndGoOnToMeditate() {
        val sessions = userWithBirthday("deep@example.com", premium = true).sessions
        showEnergy()

        composeRule.waitForText(coreElementLabel(sessions))
        // For a member, the entry reads Ready for you and opens the deep-reading route.
        scrollTo("Ready for you").performClick()
        assertEquals(AppDestination.ProfileEnergyDeep.route, navController.currentDestination?.route)
        composeRule.waitForText("Your core element")
        scrollTo("feelings rise and pass quickly", substring = true)
        scrollTo("A slow walk outside.")

        // Start meditating continues to mood selection.
        scrollTo("Start meditating").performClick()
        assertEquals(AppDestination.MeditationMoodSelection.route, navController.currentDestination?.route)
    }

    @Test
    fun withoutCommerceNonMembersSeeNoDeepEntryAndAFailedLoadIsRetried() {
        val sessions = userWithBirthday("offline-energy@example.com", premium = false, commerceEnabled = false).sessions
        // The first load happens while requests fail, so the page opens in its error state; the
        // Retry after the block loads normally.
        TestBackend.withServerUnreachable {
            showEnergy()
            composeRule.waitForText("Couldn't load. Please try again.")
        }

        composeRule.onNodeWithText("Retry").performClick()
        composeRule.waitForText(coreElementLabel(sessions))
        scrollTo("Start meditating")
        // Without commerce, a non-member gets no deep-reading entry at all, not even a locked one.
        composeRule.onAllNodesWithText("Deep energy reading").assertCountEquals(0)
    }

    @Test
    fun theMeTabShowsTheAccountWithItsEnergyAndRetriesAFailedLoad() {
        val sessions = userWithBirthday("me@example.com", premium = true).sessions
        // A fresh shell's data, not loaded yet, with the Me tab shown.
        graph = AppGraph(sessions)
        val dataState = graph.dataState
        // Content(page = …) opens the shell at a tab index rather than at a route.
        composeRule.setContent { graph.Content(page = 2) }
        TestBackend.withServerUnreachable {
            // refreshProfile is called on the UI thread through runOnIdle while requests fail, so
            // the Me tab shows its load error.
            composeRule.runOnIdle { dataState.refreshProfile() }
            composeRule.waitForText("Couldn't load. Please try again.")
        }
        val element = coreElementLabel(sessions)
        // Before the retry, no energy text appears on the tab.
        composeRule.onAllNodesWithText(element).assertCountEquals(0)
        composeRule.onNodeWithText("Retry").performClick()
        composeRule.waitForText(element)
        composeRule.onNodeWithText("Premium").assertExists()
        // The card opens the edit page; its energy part, the energy detail.
        composeRule.onNodeWithText("me@example.com").performTouchInput { click(Offset(centerX, 80f)) }
        composeRule.onNodeWithText(element).performClick()
        // hasScrollAction alone could match more than one node; requiring a Premium descendant
        // picks the Me tab's list.
        composeRule.onNode(hasScrollAction() and hasAnyDescendant(hasText("Premium"))).performScrollToNode(hasText("0 wishes"))
        composeRule.onNodeWithText("0 wishes").performClick()
        // The card's two taps are recorded in graph.opened, in order, while the wishes row ends on
        // the blessing history route.
        assertEquals(listOf("edit", "energy"), graph.opened)
        assertEquals(AppDestination.BlessingHistory.route, graph.route)
    }
}
