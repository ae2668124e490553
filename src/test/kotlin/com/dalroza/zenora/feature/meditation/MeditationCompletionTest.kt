/*
 * Checks the meditation completion page inside the app's graph. It covers feedback sent to the
 * backend with its 150-character cap, the recommendations and where they lead, how review mode
 * trims them, and the return to Main when no session exists. `showCompletion` must run first in
 * each test: it creates the graph, arranges a real session at the backend so feedback has a record
 * to attach to, seeds the graph's shared values and sets the content.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeditationCompletionTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Set by `showCompletion`; the two getters below read it, so they only work after that call.
     */
    private lateinit var graph: AppGraph
    private val navController get() = graph.navController
    private val selectedTemplate get() = graph.selectedBlessingTemplate

    /** Shows the completion page in the app's graph, for a session [email] has just been given. */
    private fun showCompletion(email: String, reviewMode: Boolean, withSession: Boolean = true): MeditationArrangedSession {
        graph = AppGraph(signedInSessions(email), reviewMode)
        // The reason `JustQuiet` is what the page shows as "Just Quiet".
        val session = awaitResult { MeditationArrangeAPI(graph.sessions.makeAuthenticatedAPIClient()).arrange("Current feeling: calm. Reason: JustQuiet", it) }.getOrThrow()
        // When `withSession` is false, the page opens with no session, though one was arranged.
        graph.meditationSession.value = session.takeIf { withSession }
        // Preselected so the blessing recommendation can be shown to clear it.
        graph.selectedBlessingTemplate.value = BlessingTemplateItem("t", "T", "", "b", "", "n")
        composeRule.setContent { graph.Content(AppDestination.MeditationCompletion.route) }
        return session
    }

    @Test
    fun feedbackIsStoredAtTheBackendAndARecommendationOpensItsFeature() {
        val session = showCompletion("completion@example.com", reviewMode = false)

        composeRule.onNodeWithText("You completed Just Quiet").assertExists()
        composeRule.onNodeWithText(session.summary!!).assertExists()
        // Nothing typed, nothing to send; typing past the 150-character cap keeps the first 150.
        composeRule.onNodeWithContentDescription("Send").assertIsNotEnabled()
        // 11 + 150 = 161 characters, of which the field keeps 150.
        val typed = "Calmer now " + "a".repeat(150)
        composeRule.onNode(hasSetTextAction()).performTextInput(typed)
        composeRule.onNodeWithText("150/150").assertExists()
        composeRule.onNodeWithContentDescription("Send").performClick()
        // Feedback is sent asynchronously, so poll until the backend holds it.
        awaitMain { backendUser("completion@example.com").meditations.single().feedback != null }
        assertEquals(typed.take(150), backendUser("completion@example.com").meditations.single().feedback)
        composeRule.waitForText("Thank you for sharing.")

        // The backend's recommendations for the meditation scene; a blessing opens blessing input afresh.
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Make a wish"))
        composeRule.onNodeWithText("Make a wish").performClick()
        assertEquals(AppDestination.BlessingInput.route, navController.currentDestination?.route)
        // The blessing page opens with no template chosen.
        assertNull(selectedTemplate.value)
    }

    @Test
    fun inReviewModeTheSutraRecommendationIsLeftOut() {
        showCompletion("review@example.com", reviewMode = true)

        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Make a wish"))
        // Scrolling to the last recommendation first ensures the sutra card would have been laid
        // out if present.
        composeRule.onNodeWithText("Read a sutra").assertDoesNotExist()
    }

    @Test
    fun withoutAFinishedSessionTheRouteReturnsToMain() {
        showCompletion("nosession@example.com", reviewMode = false, withSession = false)

        composeRule.waitForIdle()
        // The page leaves for Main at once when it has no session.
        assertEquals(AppDestination.Main.route, navController.currentDestination?.route)
    }
}
