/*
 * Launches MainActivity against the backend replacement through the app's shared session in
 * AppServices, and checks what the shell shows. It covers onboarding for an unfinished profile,
 * main-tab switching with review mode set by the bootstrap answer, and reopening the player from a
 * playback intent. Each test signs in, sets the account's profile flag, and refreshes the current
 * user before launch, so the shell starts from those values. Each test clears the session in
 * finally, along with any backend setting or service it started, so the next test starts signed
 * out.
 */
package com.dalroza.zenora.ui

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
    /**
     * The empty rule hosts nothing itself. It finds the Compose hierarchy of the activity that
     * ActivityScenario launches.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private fun waitForText(text: String) = composeRule.waitForText(text, timeoutMillis = 20_000)

    /** Selects a main tab and checks that its page, which holds [text], is the one in view. */
    private fun selectTab(label: String, text: String) {
        // hasText with isSelectable picks the tab itself rather than the same text elsewhere on
        // screen.
        composeRule.onNode(hasText(label) and isSelectable()).performClick().assertIsSelected()
        val width = composeRule.onNode(isRoot()).fetchSemanticsNode().size.width
        val left = composeRule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
        // A page is in view when its left edge lies in [0, width). With width 1080, a neighbouring
        // page at left 1080 fails.
        assertTrue("$text is not in view", left >= 0f && left < width)
    }

    /** Signs [email] in as the app keeps its session, with its profile completed or not. */
    private fun signIn(email: String, profileCompleted: Boolean) {
        // With no session given, TestBackend.signIn uses AppServices.authSessionManager, the
        // session the launched activity reads.
        TestBackend.signIn(email)
        // Changing the flag on the backend does not reach the app's session, so the refresh below
        // fetches the account again.
        backendUser(email).profileCompleted = profileCompleted
        var refreshed: Result<*>? = null
        AppServices.authSessionManager.refreshCurrentUser { refreshed = it }
        // Only waits for the callback; the refresh result is not checked.
        awaitMain { refreshed != null }
    }

    @Test
    fun aNewUserIsShownOnboarding() {
        signIn("shell@example.com", profileCompleted = false)
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                // With profileCompleted false, the shell shows the onboarding question instead of
                // the main tabs.
                waitForText("What brings you to Zenora?")
            }
        } finally {
            AppServices.authSessionManager.clearSession()
        }
    }

    @Test
    fun theMainTabsSwitchAndAVersionUnderReviewReachesReviewModeThroughTheBootstrapAnswer() {
        // Sign-in runs before the review version is set, so only the app's later bootstrap request
        // sees it.
        signIn("review@example.com", profileCompleted = true)
        // The app asks app/bootstrap about the version it runs (android, 1.0.0).
        TestBackend.backend.reviewVersions = setOf("android:1.0.0")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                waitForText("Today's meditation")
                // The Today tab is selected at launch.
                composeRule.onNode(hasText("Today") and isSelectable()).assertIsSelected()
                selectTab("Wisdom", "Ancient wisdom for everyday life")
                // The answer hides the sutra library and reaches the runtime that gates commerce.
                composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("Sutras").fetchSemanticsNodes().isEmpty() }
                // The bootstrap answer reaches AppReviewRuntime as well, and that turns commerce
                // off.
                assertFalse(AppReviewRuntime.commerceEnabled)
                selectTab("Me", "Day streak")
                selectTab("Today", "Today's meditation")
            }
        } finally {
            // Resetting the versions keeps later tests in this process out of review mode.
            TestBackend.backend.reviewVersions = emptySet()
            AppServices.authSessionManager.clearSession()
        }
    }

    @Test
    fun thePlaybackIntentOfARunningSessionReopensThePlayer() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        signIn("playback@example.com", profileCompleted = true)
        val configuration = MeditationPlaybackConfiguration(60_000, null, "https://m.example/bgm.wav", emptyList())
        val session = MeditationArrangedSession("Evening calm", "S", 60_000, null, 1, null, null, null, "https://m.example/bgm.wav", emptyList())
        // The store's entry id is the id that the playback intent below carries.
        val entry = MeditationPlaybackSessionStore.begin(session, configuration)
        // The service is running before launch, so the intent points at a live session.
        MeditationPlaybackService.start(application, session.title, session.subtitle, null, configuration, entry.id, 0L, true)
        try {
            // openPlayback builds a MainActivity intent that carries the entry id.
            ActivityScenario.launch<MainActivity>(MeditationPlaybackIntents.openPlayback(application, entry.id)).use { scenario ->
                // The shell takes the id from the intent, opens the player over the tabs and
                // consumes the request.
                composeRule.waitUntil(20_000) {
                    var consumed = false
                    // The request counts as consumed once the activity's intent no longer yields a
                    // playback id.
                    scenario.onActivity { consumed = MeditationPlaybackIntents.playbackId(it.intent) == null }
                    consumed
                }
                // The player shows over the tabs: its close button asks before ending the session.
                composeRule.onNodeWithContentDescription("Close").performClick()
                // A confirmation appears instead of the player closing straight away.
                waitForText("End this meditation?")
            }
        } finally {
            // Stopping the service keeps the session from carrying into later tests.
            MeditationPlaybackService.stop(application)
            AppServices.authSessionManager.clearSession()
        }
    }
}
