package com.dalroza.zenora.feature.meditation

import android.media.MediaMetadataRetriever
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performTextInput
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.media.MeditationBackgroundPlaybackState
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.PlaybackServiceHost
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

// A phone-sized screen, so the mood page's Skip below the cards is on screen.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class MeditationFlowTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val host = PlaybackServiceHost()
    private lateinit var graph: AppGraph
    private val navController get() = graph.navController
    private val practiceContent get() = graph.practicePrompt
    private val sessionState get() = graph.meditationSession

    private fun route() = navController.currentDestination?.route

    /** The app's graph opened at the mood page. */
    private fun showMeditationRoutes(sessions: AuthSessionManager) {
        graph = AppGraph(sessions)
        composeRule.setContent { graph.Content(AppDestination.MeditationMoodSelection.route) }
    }

    @Test
    fun aMoodAndATypedReasonArrangeASessionThatPlaysThroughToCompletion() {
        val email = "flow@example.com"
        val sessions = signedInSessions(email)
        showMeditationRoutes(sessions)

        composeRule.onNodeWithText("Tired").performClick()
        composeRule.waitForIdle()
        assertEquals("tired", navController.currentBackStackEntry?.arguments?.getString("mood"))

        // Done on the empty Other field selects nothing; with text it chooses that reason.
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasSetTextAction())
        val otherReason = composeRule.onNode(hasSetTextAction())
        otherReason.performClick()
        otherReason.performImeAction()
        composeRule.waitForIdle()
        assertEquals(AppDestination.MeditationReasonSelection.route, route())
        otherReason.performTextInput("a long week")
        // The test's clock holds still from here, so the player only runs as far as the host lets it.
        composeRule.mainClock.autoAdvance = false
        otherReason.performImeAction()
        assertEquals(AppDestination.MeditationPlayer.route, route())
        assertEquals("Current feeling: tired. Reason: a long week", practiceContent.value)
        composeRule.mainClock.advanceTimeBy(500)

        // The arranged session arrives from the backend; before the player reads its media, the host
        // tells the media stack the lengths of its audio.
        val session = awaitArranged { sessionState.value }
        assertEquals("a long week", session.subtitle)
        assertEquals(1, backendUser(email).meditations.size)
        tellDuration(session.bgmUrl, 60_000)
        session.guidanceClips.forEach { tellDuration(it.audioUrl, 12_000) }
        composeRule.mainClock.autoAdvance = true

        // Playback waits for the poster, whose load comes back through the main looper.
        composeRule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle(); host.deliver(); MeditationBackgroundPlaybackState.active && host.service != null
        }
        // The first guidance clip's subtitle shows as the session plays; at its end the player goes on.
        host.advance(1_000)
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.onNodeWithText("Settle into a comfortable posture.").assertExists()
        repeat(60) {
            if (route() != AppDestination.MeditationCompletion.route) {
                host.advance(1_000)
                composeRule.mainClock.advanceTimeBy(1_000)
            }
        }
        assertEquals(AppDestination.MeditationCompletion.route, route())
        assertTrue(MeditationBackgroundPlaybackState.completed)
    }

    @Test
    fun skippingTheMoodAndTheReasonAsksForAPlainSession() {
        val sessions = signedInSessions("skip@example.com")
        showMeditationRoutes(sessions)

        composeRule.onNodeWithText("Skip").performClick()
        composeRule.waitForIdle()
        assertEquals("none", navController.currentBackStackEntry?.arguments?.getString("mood"))
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Skip"))
        composeRule.onNodeWithText("Skip").performClick()
        composeRule.waitForIdle()
        assertEquals(AppDestination.MeditationPlayer.route, route())
        assertEquals("", practiceContent.value)
    }

    /** Runs the main looper a task at a time until the value arrives, so nothing after that task has run yet. */
    private fun <T : Any> awaitArranged(value: () -> T?): T {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            value()?.let { return it }
            assertTrue("timed out waiting for the arrangement", System.currentTimeMillis() < end)
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
    }

    private fun tellDuration(url: String, millis: Long) =
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, emptyMap()), MediaMetadataRetriever.METADATA_KEY_DURATION, "$millis")
}
