/*
 * Checks that the meditation player shows the right message when arranging a session fails, first
 * from a lost connection and then from a spent daily quota, and that Retry asks the backend again.
 * The API and the graph share one session, so arrangements made through the API count against the
 * same user as the player's.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeditationArrangeFailureTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun aLostNetworkAndAnExhaustedQuotaEachShowTheirMessageAndRetryAsksAgain() {
        val sessions = signedInSessions("limits@example.com")
        val api = MeditationArrangeAPI(sessions.makeAuthenticatedAPIClient())
        val graph = AppGraph(sessions)
        // The player arranges from this prompt as soon as it opens.
        graph.practicePrompt.value = "Current feeling: angry."
        // The arrangement request made when the player opens fails while the server is
        // unreachable.
        TestBackend.withServerUnreachable {
            composeRule.setContent { graph.Content(AppDestination.MeditationPlayer.route) }
            composeRule.waitForText("Network unavailable. Please check your connection.")
        }

        // Back online, with the day's meditations used up elsewhere: the retry is refused for quota.
        repeat(3) { awaitResult { api.arrange("", it) }.getOrThrow() }
        composeRule.onNodeWithText("Retry").performClick()
        // The retry meets the quota spent above, so the message changes.
        composeRule.waitForText("You've used all your meditations for now.")
        // A refused retry leaves no session for the player.
        assertNull(graph.meditationSession.value)
    }
}
