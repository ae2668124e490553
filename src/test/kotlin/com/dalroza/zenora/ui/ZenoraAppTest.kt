package com.dalroza.zenora.ui

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.MainActivity
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.media.MeditationPlaybackConfiguration
import com.dalroza.zenora.core.media.MeditationPlaybackIntents
import com.dalroza.zenora.core.media.MeditationPlaybackService
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.waitForText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZenoraAppTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private fun waitForText(text: String) = composeRule.waitForText(text, timeoutMillis = 20_000)

    private fun tap(text: String) = composeRule.onNodeWithText(text).performClick()

    /** Selects a main tab and checks that its page, which holds [text], is the one in view. */
    private fun selectTab(label: String, text: String) {
        composeRule.onNode(hasText(label) and isSelectable()).performClick().assertIsSelected()
        val width = composeRule.onNode(isRoot()).fetchSemanticsNode().size.width
        val left = composeRule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
        assertTrue("$text is not in view", left >= 0f && left < width)
    }

    @Test
    fun aNewUserSignsInByCodeFinishesOnboardingAndSwitchesTheMainTabs() {
        val email = "shell@example.com"
        val backend = TestBackend.backend
        ActivityScenario.launch(MainActivity::class.java).use {
            // The splash gives way to the sign-in flow.
            waitForText("Begin your journey")
            tap("Begin your journey")
            tap("Continue with e-mail")
            composeRule.onNode(hasSetTextAction()).performTextInput(email)
            tap("Send code")
            waitForText("Enter the 6-digit code we sent to $email")
            composeRule.onNode(hasSetTextAction()).performTextInput(backend.lastCode(email)!!)
            tap("Verify")

            // A new user goes on to onboarding; the app/bootstrap answer (no review) has reached
            // the runtime that gates commerce.
            waitForText("What brings you to Zenora?")
            assertTrue(AppReviewRuntime.commerceEnabled)
            tap("Find calm")
            tap("Continue")
            waitForText("What would you like to change?")
            tap("Less anxiety")
            tap("Continue")
            waitForText("When were you born?")
            tap("Continue")
            waitForText("What time were you born?")
            tap("Skip")
            waitForText("Your gender")
            tap("Continue")
            waitForText("Where were you born?")
            tap("Skip")
            waitForText("Your path")
            composeRule.onNode(hasScrollAction()).performScrollToNode(hasText("Start my path"))
            tap("Start my path")
            waitForText("Your journey begins")
            composeRule.onNodeWithContentDescription("Skip").performClick()

            // The completed profile lands on the main tabs, Today first.
            waitForText("Today's meditation")
            assertTrue(backendUser(email).profileCompleted)
            composeRule.onNode(hasText("Today") and isSelectable()).assertIsSelected()
            selectTab("Wisdom", "Ancient wisdom for everyday life")
            selectTab("Me", "Day streak")
            selectTab("Today", "Today's meditation")
        }
    }

    @Test
    fun aVersionUnderReviewReachesReviewModeThroughTheBootstrapAnswer() {
        val email = "review@example.com"
        val sessions = AppServices.authSessionManager
        TestBackend.signIn(email)
        backendUser(email).profileCompleted = true
        var refreshed: Result<*>? = null
        sessions.refreshCurrentUser { refreshed = it }
        awaitMain { refreshed != null }
        // The app asks app/bootstrap about the version it runs (android, 1.0.0).
        TestBackend.backend.reviewVersions = setOf("android:1.0.0")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                waitForText("Today's meditation")
                selectTab("Wisdom", "Ancient wisdom for everyday life")
                // The answer hides the sutra library and reaches the runtime that gates commerce.
                composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("Sutras").fetchSemanticsNodes().isEmpty() }
                assertFalse(AppReviewRuntime.commerceEnabled)
            }
        } finally {
            TestBackend.backend.reviewVersions = emptySet()
            sessions.clearSession()
        }
    }

    @Test
    fun thePlaybackIntentOfARunningSessionReopensThePlayer() {
        val email = "playback@example.com"
        val application = ApplicationProvider.getApplicationContext<Application>()
        val sessions = AppServices.authSessionManager
        TestBackend.signIn(email)
        backendUser(email).profileCompleted = true
        var refreshed: Result<*>? = null
        sessions.refreshCurrentUser { refreshed = it }
        awaitMain { refreshed != null }
        val configuration = MeditationPlaybackConfiguration(60_000, null, "https://m.example/bgm.wav", emptyList())
        val session = MeditationArrangedSession("Evening calm", "S", 60_000, null, 1, null, null, null, "https://m.example/bgm.wav", emptyList())
        val entry = MeditationPlaybackSessionStore.begin(session, configuration)
        MeditationPlaybackService.start(application, session.title, session.subtitle, null, configuration, entry.id, 0L, true)
        try {
            ActivityScenario.launch<MainActivity>(MeditationPlaybackIntents.openPlayback(application, entry.id)).use { scenario ->
                // The shell takes the id from the intent, opens the player over the tabs and
                // consumes the request.
                composeRule.waitUntil(20_000) {
                    var consumed = false
                    scenario.onActivity { consumed = MeditationPlaybackIntents.playbackId(it.intent) == null }
                    consumed
                }
                composeRule.waitForIdle()
                assertTrue(composeRule.onAllNodes(hasText("Today") and isSelectable()).fetchSemanticsNodes().isEmpty())
            }
        } finally {
            MeditationPlaybackService.stop(application)
            sessions.clearSession()
        }
    }
}
