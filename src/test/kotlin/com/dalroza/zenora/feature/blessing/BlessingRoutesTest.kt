/*
 * Drives the blessing screens through the app's navigation graph under Compose test, with the
 * backend state checked directly. showRoutes builds a fresh AppGraph and opens it at a given
 * route; reviewMode is set to the opposite of commerceEnabled, so a flag of false hides purchases.
 * Each test keeps that graph in the graph field so that navController and purchaseOpened can read
 * the current back stack. The wish helper makes matches through BlessingAPI before the UI opens,
 * to seed history or use up the quota of three.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import com.dalroza.zenora.ui.MainDataState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlessingRoutesTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Set by showRoutes; navController must not be read before it.
     */
    private lateinit var graph: AppGraph
    private val navController get() = graph.navController

    /** The app's graph opened at [start]; without commerce, as in review mode. */
    private fun showRoutes(sessions: AuthSessionManager, commerceEnabled: Boolean, start: String = AppDestination.BlessingInput.route): MainDataState {
        // Commerce off means review mode on, which the tests expect to hide purchase actions.
        graph = AppGraph(sessions, reviewMode = !commerceEnabled)
        composeRule.setContent { graph.Content(start) }
        return graph.dataState
    }

    private fun purchaseOpened(): Pair<String?, Long?> {
        // Fails with a null pointer if nothing is on the back stack, so call it only after
        // navigation has settled.
        val entry = navController.currentBackStackEntry!!
        assertEquals(AppDestination.StripePurchase.route, entry.destination.route)
        // Returns the benefit type and business reference id from the purchase route's arguments,
        // so callers can compare them as a pair.
        return entry.arguments?.getString("benefitType") to entry.arguments?.getLong("bizRefId")
    }

    /**
     * Makes a match straight through the API on the same account, so no UI step is involved.
     */
    private fun wish(sessions: AuthSessionManager, text: String) =
        awaitResult { BlessingAPI(sessions.makeAuthenticatedAPIClient()).match(text, null, it) }.getOrThrow()

    @Test
    fun aWishBecomesTheBlessingOfItsDeityAndUsesOneCredit() {
        val sessions = signedInSessions("wish@example.com")
        // Loads the benefit counts; without this the screen shows the count as unknown instead of
        // "3 blessings left".
        val dataState = showRoutes(sessions, commerceEnabled = true).apply { refreshProfile() }
        composeRule.waitForText("3 blessings left")

        // A wish of spaces only is not sent.
        composeRule.onNode(hasSetTextAction()).performTextInput("   ")
        composeRule.onNodeWithText("Create blessing").assertIsNotEnabled()
        // Replacing the text clears the blank input typed above, so the button becomes enabled.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("I hope my exam goes well")
        composeRule.onNodeWithText("Create blessing").performClick()

        composeRule.waitForText("Your guardian")
        composeRule.onNodeWithText("Manjushri").assertExists()
        assertEquals(AppDestination.BlessingResult.route, navController.currentDestination?.route)
        // The backend keeps the exact wish text together with the matched bodhisattva object.
        val kept = backendUser("wish@example.com").blessings.single()
        assertEquals("I hope my exam goes well" to "manjushri", kept.wish to kept.bodhisattva.getString("bodhisattvaCode"))
        // The count is refreshed asynchronously, so the test waits on the main thread until one of
        // the three credits is used.
        awaitMain { dataState.benefits?.remainingFor("blessing") == 2 }

        composeRule.onNodeWithText("View details").performClick()
        // The detail screen shows this Manjushri introduction and the blessing areas below.
        composeRule.waitForText("The bodhisattva of wisdom, whose sword cuts through confusion.")
        composeRule.onNodeWithText("Wisdom, study, clear decisions").assertExists()
    }

    @Test
    fun aChosenTemplateFillsTheWishAndIsSent() {
        val sessions = signedInSessions("template@example.com")
        showRoutes(sessions, commerceEnabled = true)

        // Templates load asynchronously, so the group name is awaited before it is chosen.
        composeRule.onNodeWithText("Choose a template").performClick()
        composeRule.waitForText("Study and work")
        composeRule.onNodeWithText("Study and work").performClick()
        composeRule.onNodeWithText("A wise decision").performClick()
        composeRule.onNodeWithText("Use this template").performClick()

        // Using a template writes its content into the wish field and returns to the input route.
        composeRule.waitForText("May I see my work path clearly and choose well.")
        assertEquals(AppDestination.BlessingInput.route, navController.currentDestination?.route)
        composeRule.onNodeWithText("Create blessing").performClick()
        composeRule.waitForText("Your guardian")
        // What reaches the backend is the template's text, with nothing added.
        assertEquals("May I see my work path clearly and choose well.", backendUser("template@example.com").blessings.single().wish)

        // Back on the result goes back to the wish, and no further.
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.waitForIdle()
        assertEquals(AppDestination.BlessingInput.route, navController.currentDestination?.route)
    }

    @Test
    fun pastBlessingsAreListedAndACardFlipsToItsBlessing() {
        val sessions = signedInSessions("history@example.com")
        // Two wishes in this order; since history is newest first, the Medicine Buddha card is
        // second.
        wish(sessions, "May my mother heal after her surgery")
        wish(sessions, "I hope my exam goes well")
        // Commerce is off here so the vow action is hidden.
        showRoutes(sessions, commerceEnabled = false, start = AppDestination.BlessingHistory.route)

        composeRule.waitForText("Manjushri")
        composeRule.onNodeWithText("Medicine Buddha").assertExists()
        // Index 1 picks the second card, the earlier wish, which the flip text below confirms.
        composeRule.onAllNodesWithText("Details")[1].performClick()
        // Without commerce a vow can't be fulfilled.
        composeRule.onNodeWithText("Fulfill vow").assertDoesNotExist()
        composeRule.onNodeWithContentDescription("Flip card").performClick()
        // The flip side quotes the wish in curly quotes, and only part of the text is matched.
        composeRule.waitForText("Medicine Buddha holds your wish: \u201cMay my mother heal after her surgery\u201d", substring = true)
    }

    @Test
    fun fulfilOpensTheFulfilmentPurchaseOfThatWish() {
        val sessions = signedInSessions("vow@example.com")
        wish(sessions, "I hope my exam goes well")
        showRoutes(sessions, commerceEnabled = true, start = AppDestination.BlessingHistory.route)

        composeRule.waitForText("Manjushri")
        composeRule.onNodeWithText("Details").performClick()
        composeRule.onNodeWithText("Fulfill vow").performClick()
        composeRule.waitForIdle()
        // The only blessing's id is what the fulfilment purchase must be opened for.
        val id = backendUser("vow@example.com").blessings.single().id
        // A fulfilment purchase carries the blessing's id as its reference.
        assertEquals("FULFILLMENT" to id, purchaseOpened())
    }

    /** Uses up the quota of [email], then sends a wish while the count isn't known yet, which the backend refuses. */
    private fun sendWishPastTheQuota(email: String, commerceEnabled: Boolean): MainDataState {
        val sessions = signedInSessions(email)
        // Three matches use up the quota before the UI opens, and no profile refresh follows, so
        // the count stays unknown.
        repeat(3) { wish(sessions, "peace") }
        val dataState = showRoutes(sessions, commerceEnabled)
        // With the count unknown, the button stays enabled and the refusal comes from the backend.
        composeRule.waitForText("Remaining blessings unknown")
        composeRule.onNode(hasSetTextAction()).performTextInput("peace")
        composeRule.onNodeWithText("Create blessing").performClick()
        return dataState
    }

    @Test
    fun anUsedUpQuotaOpensTheBlessingPurchaseWithCommerce() {
        val dataState = sendWishPastTheQuota("more@example.com", commerceEnabled = true)
        // The backend's quota refusal leads the app to open the blessing purchase on its own.
        awaitMain { navController.currentDestination?.route == AppDestination.StripePurchase.route }
        // A blessing purchase is not tied to one record, so its reference is -1.
        assertEquals("BLESSING" to -1L, purchaseOpened())

        // Navigation must run on the UI thread.
        composeRule.runOnUiThread { navController.popBackStack() }
        dataState.refreshProfile()
        // Once the profile is refreshed, the known zero count replaces the create button with the
        // offer.
        composeRule.waitForText("0 blessings left")
        composeRule.onNodeWithText("Get more blessings").performClick()
        composeRule.waitForIdle()
        // The offer opens the same purchase as the refusal did.
        assertEquals("BLESSING" to -1L, purchaseOpened())
    }

    @Test
    fun withoutCommerceAnUsedUpQuotaIsShownAsTheUsageLimit() {
        val dataState = sendWishPastTheQuota("limit@example.com", commerceEnabled = false)
        // Without commerce the refusal is shown as a message, and the route does not change.
        composeRule.waitForText("You have no uses left.")
        assertEquals(AppDestination.BlessingInput.route, navController.currentDestination?.route)

        // Once the count is known to be zero, nothing is offered.
        dataState.refreshProfile()
        // After the refresh, the create button vanishes once the count is known to be zero; this
        // waits up to 10 seconds.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Create blessing").fetchSemanticsNodes().isEmpty() }
        composeRule.onNodeWithText("Get more blessings").assertDoesNotExist()
    }

    @Test
    fun aFailedWishIsSentAgainByRetry() {
        val sessions = signedInSessions("retry@example.com")
        showRoutes(sessions, commerceEnabled = true)
        // Only the first attempt runs with the server unreachable; Retry below runs after it is
        // reachable again.
        TestBackend.withServerUnreachable {
            composeRule.onNode(hasSetTextAction()).performTextInput("I hope my exam goes well")
            composeRule.onNodeWithText("Create blessing").performClick()
            composeRule.waitForText("Network unavailable. Please check your connection.")
        }
        // The failed attempt left nothing on the backend.
        assertEquals(0, backendUser("retry@example.com").blessings.size)

        composeRule.onNodeWithText("Retry").performClick()
        composeRule.waitForText("Your guardian")
        // Retry sends the same wish text again, and it is recorded once.
        assertEquals("I hope my exam goes well", backendUser("retry@example.com").blessings.single().wish)
    }
}
