/*
 * Renders the whole OnboardingFlowScreen in Compose against a signed-in backend session and moves
 * through it only by tapping visible text, typing into text fields and scrolling. Between steps
 * the tests wait for each page's heading, then read the backend user to confirm what the screen
 * sent. Those checks cover the answers, birth details, gender, birthplace, an arranged meditation
 * and the completed profile. showFlow wires every API to one authenticated client and waits for
 * the first question. answerUpToTheBirthplace is shared by tests that only care about what happens
 * after the birthplace page.
 */
package com.dalroza.zenora.feature.onboarding

import android.app.Application
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Page changes wait on network calls, so text waits get a longer timeout than the rule's
     * default.
     */
    private fun waitForText(text: String) = composeRule.waitForText(text, timeoutMillis = 15_000)

    /**
     * By default the arrange hook calls done at once without arranging anything, so the flow moves
     * past the practice without a meditation request.
     */
    private fun showFlow(sessions: AuthSessionManager, onArrangeRequested: (String, () -> Unit) -> Unit = { _, done -> done() }) {
        val client = sessions.makeAuthenticatedAPIClient()
        composeRule.setContent {
            OnboardingFlowScreen(
                manager = sessions,
                api = OnboardingAPI(client),
                geoApi = GeoAPI(client),
                profileDataApi = ProfileDataAPI(client),
                onArrangeSessionChanged = { },
                onArrangeRequested = onArrangeRequested,
                benefitApi = BenefitAPI(client),
                stripePaymentApi = StripePaymentAPI(client),
                stripeLauncher = StripeWebPaymentLauncher(application),
                usePaymentSandbox = true,
            )
        }
        waitForText("What brings you to Zenora?")
    }

    private fun tap(text: String) = composeRule.onNodeWithText(text).performClick()

    /** Taps a text that the page's list holds further down. */
    private fun scrollToAndTap(text: String) {
        // The page is expected to hold exactly one scrollable node; scrolling brings the text into
        // view before tap looks it up.
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        tap(text)
    }

    /** Answers both questions with the first option, keeps the default birth date and skips the time. */
    private fun answerUpToTheBirthplace() {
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
    }

    @Test
    fun aNewUserAnswersGivesBirthDetailsTriesAPracticeAndEntersTheApp() {
        val email = "journey@example.com"
        val sessions = signedInSessions(email)
        val client = sessions.makeAuthenticatedAPIClient()
        var practice: String? = null
        // Here the hook arranges a real meditation and calls done only after the backend answers,
        // so the flow waits on it.
        showFlow(sessions) { content, done ->
            // As the root does: the meditation is arranged at the backend, and its end moves on.
            MeditationArrangeAPI(client).arrange(content) { result ->
                practice = result.getOrThrow().title
                done()
            }
        }

        // Job 4: nothing chosen yet, so Continue does nothing.
        composeRule.onNodeWithText("Continue").assertIsNotEnabled().performClick()
        composeRule.onNodeWithText("What brings you to Zenora?").assertExists()
        tap("Find calm")
        tap("Continue")
        waitForText("What would you like to change?")
        tap("Less anxiety")
        tap("More focus")
        tap("Continue")
        waitForText("Discover your energy")
        // The answers go out in the background while the flow moves on.
        composeRule.waitUntil(10_000) { backendUser(email).answers.length() == 2 }
        val answers = backendUser(email).answers
        assertEquals("calm", answers.getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("optionKey"))
        // Both options picked on the multiple-choice question are stored.
        assertEquals(2, answers.getJSONObject(1).getJSONArray("options").length())

        // Job 5: the intro moves on by itself; date, time, gender and a searched birthplace.
        waitForText("When were you born?")
        // The date field takes digits only, in month, day, year order, which the stored 1990-03-07
        // confirms.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("03071990")
        tap("Continue")
        waitForText("What time were you born?")
        // The first text field is the hour and the second the minutes; 7:30 with PM is stored as
        // hour 19.
        composeRule.onAllNodes(hasSetTextAction())[0].performTextInput("7")
        composeRule.onAllNodes(hasSetTextAction())[1].performTextInput("30")
        tap("PM")
        tap("Continue")
        waitForText("Your gender")
        // Female is stored as gender 2.
        tap("Female")
        tap("Continue")
        waitForText("Where were you born?")
        composeRule.onNode(hasSetTextAction()).performTextInput("beijing")
        tap("Search")
        waitForText("Beijing, China")
        tap("Beijing, China")
        tap("Continue")
        waitForText("Your energy report")
        val stored = backendUser(email)
        // The backend keeps the birthday as separate year, month and day numbers; they are
        // formatted so one assertion compares the whole date.
        assertEquals("1990-03-07", "%04d-%02d-%02d".format(stored.birthday!!.getInt("year"), stored.birthday!!.getInt("month"), stored.birthday!!.getInt("day")))
        assertEquals(19, stored.birthTime!!.getInt("hour"))
        assertEquals(2, stored.gender)
        assertEquals("Beijing · Beijing, China", stored.birthLocation!!.getString("place"))
        // Today's reading is fetched through the API only to learn its title; scrolling to that
        // title fails unless the report shows it.
        val today = awaitResult { ProfileDataAPI(client).todayReading(it) }.getOrThrow()!!
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(today.title))

        // Job 6: the practice is made from the chosen answers and leads on to the path.
        scrollToAndTap("Begin")
        waitForText("Your path")
        // Tapping Begin runs the arrange hook once, so exactly one meditation is stored.
        assertEquals(1, backendUser(email).meditations.size)
        assertTrue(practice!!.isNotEmpty())

        // Job 7: starting the path completes the profile; the membership offer is skipped.
        scrollToAndTap("Start my path")
        waitForText("Your journey begins")
        assertTrue(backendUser(email).profileCompleted)
        // The membership offer appears after the profile is completed and is closed through the
        // icon described as Skip.
        composeRule.onNodeWithText("Subscribe yearly").assertExists()
        composeRule.onNodeWithContentDescription("Skip").performClick()
        // Skipping leaves the session's cached user marked complete.
        awaitMain { sessions.currentUser?.profileCompleted == true }
    }

    @Test
    fun theGoalCanBeWrittenInOwnWords() {
        val email = "own.words@example.com"
        showFlow(signedInSessions(email))

        // The free-text field stands in for the custom option; writing in it chooses that option.
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasSetTextAction())
        composeRule.onNode(hasSetTextAction()).performTextInput("  Sleep through the night ")
        tap("Continue")
        waitForText("What would you like to change?")
        tap("Less anxiety")
        tap("Continue")
        waitForText("Discover your energy")
        composeRule.waitUntil(10_000) { backendUser(email).answers.length() == 2 }

        val goal = backendUser(email).answers.getJSONObject(0).getJSONArray("options")
        // The goal is Single, so only the custom option is stored, with its key and the trimmed
        // text.
        assertEquals(1, goal.length())
        assertEquals("other", goal.getJSONObject(0).getString("optionKey"))
        assertEquals("Sleep through the night", goal.getJSONObject(0).getString("customText"))
    }

    @Test
    fun aFailedAnalysisIsRetriedAndWithoutABirthplaceGoesStraightToThePath() {
        val email = "retry@example.com"
        val sessions = signedInSessions(email)
        showFlow(sessions)
        answerUpToTheBirthplace()

        // The backend can't be reached while the birth details are saved.
        System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:1")
        try {
            tap("Skip")
            waitForText("Couldn't load. Please try again.")
        } finally {
            System.setProperty("zenora.apiBaseUrl", TestBackend.backend.baseUrl)
        }
        // The failed save left no birthday at the backend.
        assertNull(backendUser(email).birthday)

        // The URL is restored by the time Retry is tapped, so the save goes through.
        tap("Retry")
        // With no birthplace saved there is no report to show.
        waitForText("Your path")
        // The gender page was left at its default, which is stored as 1.
        assertEquals(1, backendUser(email).gender)
        assertNull(backendUser(email).birthLocation)
        assertTrue(backendUser(email).birthday != null)
    }
}
