/*
 * Checks the Wisdom page of the main tabs inside the full AppGraph, with and without review mode.
 * showWisdom fetches the day's scripture first and stores it in graph.scriptureDaily before
 * composing page 1, so the recommended card has a passage to open. Card taps record keys in
 * graph.opened, and navigation is read from graph.route and the nav controller.
 */
package com.dalroza.zenora.feature.wisdom

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.onShownTab
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WisdomScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    /** The main tabs on the Wisdom page, with the day's sutra loaded as the shell loads it. */
    private fun showWisdom(email: String, reviewMode: Boolean): AppGraph {
        val graph = AppGraph(signedInSessions(email), reviewMode)
        // Set before setContent, so the recommended card has its data in the first composition.
        graph.scriptureDaily.value = awaitResult { ScriptureAPI(graph.sessions.makeAuthenticatedAPIClient()).daily(it) }.getOrThrow()
        composeRule.setContent { graph.Content(page = 1) }
        return graph
    }

    @Test
    fun theCardsCallTheirCallbacksAndTheDailySutraCardOpensItsPassage() {
        val graph = showWisdom("wisdom@example.com", reviewMode = false)

        // Each card is scrolled into view before it is tapped; the Chat card records nora and the
        // Sutras card records sutra.
        listOf("Meditation", "Blessing", "Divination", "Sutras", "Chat").forEach {
            composeRule.onNode(hasText(it) and onShownTab).performScrollTo().performClick()
        }
        assertEquals(listOf("meditation", "blessing", "divination", "sutra", "nora"), graph.opened)
        // The recommended card navigates to the reader with the daily scripture's passage code as
        // its argument.
        composeRule.onNodeWithContentDescription("Recommended for you").performScrollTo().performClick()
        composeRule.waitForIdle()
        assertEquals(AppDestination.SutraReader.route, graph.route)
        assertEquals(graph.scriptureDaily.value!!.passageCode, graph.navController.currentBackStackEntry!!.arguments!!.getString("passageCode"))
    }

    @Test
    fun reviewModeHidesTheSutraEntriesAndTurnsNoraOff() {
        val graph = showWisdom("wisdom.review@example.com", reviewMode = true)

        // Review mode removes the Sutras card and the recommended card and disables Chat, while
        // other cards still record their taps.
        composeRule.onNode(hasText("Sutras") and onShownTab).assertDoesNotExist()
        composeRule.onNodeWithContentDescription("Recommended for you").assertDoesNotExist()
        composeRule.onNode(hasText("Chat") and onShownTab).assertIsNotEnabled()
        composeRule.onNode(hasText("Meditation") and onShownTab).performClick()
        assertEquals(listOf("meditation"), graph.opened)
    }
}
