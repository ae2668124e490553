/*
 * Drives the chat screen against the test backend. showChat composes a NavHost whose chat route
 * hosts ZenMasterChatContent above an empty main route, with an empty meditation route as the
 * target of a recommendation. Most tests first make one exchange through the API, so the history
 * has a reply to show. They then type, send and report while watching the remaining-chat count.
 * They also edit the backend user's stored chat, reports and usage counter to reach the quota,
 * error and gone-reply cases. holdingBackend blocks the backend to catch a state that shows only
 * while a reply is pending.
 */
package com.dalroza.zenora.feature.zenmaster

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import com.dalroza.zenora.ui.MainDataState
import com.dalroza.zenora.ui.ZenMasterChatContent
import com.dalroza.zenora.ui.ZenMasterIntroContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.today

@RunWith(RobolectricTestRunner::class)
class ZenMasterChatScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Matches by substring, so quoted replies and counters can be found inside longer texts.
     */
    private fun waitForText(text: String) = composeRule.waitForText(text, substring = true)

    /**
     * Builds the chat API over one session's plain and streaming authenticated clients.
     */
    private fun chatAPI(sessions: AuthSessionManager) =
        ZenMasterChatAPI(sessions.makeAuthenticatedAPIClient(), sessions.makeAuthenticatedStreamingClient())

    /** The chat as the graph shows it, on top of main, with the routes a recommendation opens. */
    private fun showChat(sessions: AuthSessionManager): () -> NavHostController {
        // Assigned during composition; the returned lambda reads it only when called, after
        // navigation has run.
        lateinit var navController: NavHostController
        composeRule.setContent {
            navController = rememberNavController()
            NavHost(navController, startDestination = AppDestination.Main.route) {
                composable(AppDestination.Main.route) {}
                composable(AppDestination.MeditationMoodSelection.route) {}
                composable(AppDestination.ZenMasterChat.route) {
                    // The APIs and data state are remembered, so recomposition keeps the same
                    // objects.
                    ZenMasterChatContent(
                        zenMasterAPI = remember { chatAPI(sessions) },
                        zenMasterBenefitAPI = remember { BenefitAPI(sessions.makeAuthenticatedAPIClient()) },
                        dataState = remember { MainDataState(sessions) },
                        reviewMode = false,
                        selectMainTab = {},
                        navController = navController,
                        selectedBlessingTemplate = mutableStateOf<BlessingTemplateItem?>(null),
                    )
                }
            }
        }
        // Pushes the chat once the content is composed, so main sits below it on the back stack.
        composeRule.runOnIdle { navController.navigate(AppDestination.ZenMasterChat.route) }
        return { navController }
    }

    /** Holds the backend replacement's lock, so that the requests made meanwhile wait for [block]. */
    private fun holdingBackend(block: () -> Unit) {
        val backend = TestBackend.backend
        // Reads the backend's private lock field by reflection and holds its monitor while block
        // runs; if the field is renamed, getDeclaredField throws NoSuchFieldException.
        synchronized(backend.javaClass.getDeclaredField("lock").apply { isAccessible = true }.get(backend), block)
    }

    @Test
    fun theFirstVisitShowsTheIntroStoresItAndEntersTheChat() {
        // Built over the application context; the fresh instance made below sees the flag the
        // screen sets.
        val preferences = ZenMasterPreferences(ApplicationProvider.getApplicationContext<Context>())
        lateinit var navController: NavHostController
        composeRule.setContent {
            navController = rememberNavController()
            NavHost(navController, startDestination = AppDestination.ZenMasterIntro.route) {
                composable(AppDestination.ZenMasterIntro.route) { ZenMasterIntroContent(preferences, navController) }
                composable(AppDestination.ZenMasterChat.route) {}
            }
        }

        composeRule.onNodeWithText("Meet Nora").assertExists()
        // The flag is already set while the intro is showing, before Start chatting is tapped.
        assertTrue(ZenMasterPreferences(ApplicationProvider.getApplicationContext<Context>()).introCompleted)
        composeRule.onNodeWithText("Start chatting").performClick()
        // Start chatting moves to the chat route.
        composeRule.runOnIdle { assertEquals(AppDestination.ZenMasterChat.route, navController.currentDestination?.route) }
    }

    @Test
    fun aMessageStreamsItsReplyWhichRecommendsAndCanBeReported() {
        val email = "nora.chat@example.com"
        val sessions = signedInSessions(email)
        // One exchange is made through the API first, so the screen opens on a history whose reply
        // echoes the message.
        awaitResult { chatAPI(sessions).chat("Hello Nora", {}, it) }.getOrThrow()
        val navController = showChat(sessions)

        waitForText("You said: \u201cHello Nora\u201d")
        // One of the day's chats has been used, leaving nine.
        waitForText("9 chats left")
        // Blank input sends nothing.
        composeRule.onNode(hasSetTextAction()).performTextInput("   ")
        // The IME send action on whitespace-only input sends nothing, and Send stays disabled.
        composeRule.onNode(hasSetTextAction()).performImeAction()
        composeRule.onNodeWithText("Send").assertIsNotEnabled()
        composeRule.onNode(hasSetTextAction()).performTextReplacement("I feel anxious and tired")
        // While the lock is held the send cannot complete, so the typing indicator is certain to
        // be on screen when it is checked.
        holdingBackend {
            composeRule.onNodeWithText("Send").performClick()
            composeRule.onNodeWithText("Nora is typing…").assertExists()
        }
        // The reply streams in, the count drops to eight, the indicator goes away, and the backend
        // holds two exchanges, which is four messages.
        waitForText("A restless mind is like muddy water")
        waitForText("8 chats left")
        composeRule.onNodeWithText("Nora is typing…").assertDoesNotExist()
        assertEquals(4, backendUser(email).chat.size)

        // The reply has just streamed in: its server id is looked up before the report opens.
        composeRule.onAllNodesWithText("Report").onLast().performClick()
        waitForText("Report this reply")
        composeRule.onNodeWithText("Irrelevant or unhelpful").performScrollTo().performClick()
        // The remark field is the last text field on screen, and the spaces around its text are
        // trimmed before it is sent.
        composeRule.onAllNodes(hasSetTextAction()).onLast().performScrollTo().performTextInput("  It ignored my question ")
        composeRule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Thank you. Your report has been sent.")
        val report = backendUser(email).reports.single()
        // The report targets the newest backend message, which is the reply just streamed, with
        // the reason irrelevant.
        assertEquals(backendUser(email).chat.last().id, report.getLong("messageId"))
        assertEquals("irrelevant" to "It ignored my question", report.getString("reason") to report.getString("remark"))

        // The reply's recommendation button opens the meditation mood route.
        composeRule.onNodeWithText("Start meditating").performClick()
        composeRule.runOnIdle { assertEquals(AppDestination.MeditationMoodSelection.route, navController().currentDestination?.route) }
    }

    @Test
    fun aStreamErrorShowsItsMessageAndAUsedUpQuotaStopsSending() {
        val email = "nora.quota@example.com"
        val sessions = signedInSessions(email)
        // Nine of today's chats already used leaves one, which together with nine left after one
        // use puts the daily limit at ten.
        backendUser(email).used["NORA"] = today().toString() to 9
        showChat(sessions)
        waitForText("1 chat left")

        // The backend answers a message that is too long with an error event.
        composeRule.onNode(hasSetTextAction()).performTextInput("a".repeat(2001))
        // The 2001-character message fails through the stream; its error shows, no typing
        // indicator remains, and no Report button is offered.
        composeRule.onNodeWithText("Send").performClick()
        waitForText("Your message is too long")
        composeRule.onNodeWithText("Nora is typing…").assertDoesNotExist()
        composeRule.onNodeWithText("Report").assertDoesNotExist()

        // The last chat is used elsewhere: the next message's error event turns into the quota message.
        backendUser(email).used["NORA"] = today().toString() to 10
        // With all ten chats used, sending Hello shows the quota message and disables Send, and
        // the backend stores no messages.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("Hello")
        composeRule.onNodeWithText("Send").performClick()
        waitForText("You've used all your chats with Nora")
        composeRule.onNodeWithText("Send").assertIsNotEnabled()
        assertTrue(backendUser(email).chat.isEmpty())
    }

    @Test
    fun aReportNeedsAReasonKeepsFiveHundredCharactersAndFailsForAGoneReply() {
        val email = "nora.report@example.com"
        val sessions = signedInSessions(email)
        awaitResult { chatAPI(sessions).chat("Should I move?", {}, it) }.getOrThrow()
        composeRule.setContent {
            // ZenMasterChatScreen is composed directly, outside any navigation, with the recorded
            // exchange as its history.
            ZenMasterChatScreen(remember { chatAPI(sessions) }, remember { BenefitAPI(sessions.makeAuthenticatedAPIClient()) }, null, {}, {}, {}, false)
        }
        waitForText("You said:")

        composeRule.onNodeWithText("Report").performClick()
        // Submit stays disabled until a reason is picked.
        composeRule.onNodeWithText("Submit").performScrollTo().assertIsNotEnabled()
        composeRule.onNodeWithText("Other").performScrollTo().performClick()
        // 600 characters are typed, but the counter shows the remark held at 500.
        composeRule.onAllNodes(hasSetTextAction()).onLast().performScrollTo().performTextInput("x".repeat(600))
        composeRule.onNodeWithText("500/500").assertExists()
        // The reply is gone from the backend before the report reaches it.
        backendUser(email).chat.clear()
        // Submitting after the reply is gone from the backend shows the no-longer-reportable
        // message, closes the sheet, and stores nothing.
        composeRule.onNodeWithText("Submit").performScrollTo().assertIsEnabled().performClick()
        waitForText("This reply can no longer be reported.")
        composeRule.onNodeWithText("Report this reply").assertDoesNotExist()
        assertTrue(backendUser(email).reports.isEmpty())

        // A reply that has just streamed in and that the history no longer holds can't be reported.
        composeRule.onNode(hasSetTextAction()).performTextInput("Thank you")
        // The new reply arrives through the stream, and clearing the backend chat afterwards means
        // its id cannot be looked up.
        composeRule.onNodeWithText("Send").performClick()
        waitForText("You said: \u201cThank you\u201d")
        backendUser(email).chat.clear()
        composeRule.onAllNodesWithText("Report").onLast().performClick()
        // The lookup fails, so the screen shows the not-yet message and the report sheet never
        // opens.
        waitForText("This reply can't be reported yet.")
        assertFalse(composeRule.onAllNodesWithText("Report this reply").fetchSemanticsNodes().isNotEmpty())
    }
}
