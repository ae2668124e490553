/*
 * Checks the membership page and its purchase history against the test backend. showRoutes builds
 * a graph for the signed-in user, opens it at the membership route and returns the shared data
 * state, so a test can check what the page loaded into it. Backend records are seeded before the
 * page opens: bought deep readings, the premium flag, or pending orders made through the payment
 * API's ticket call. The tall screen qualifier gives the page more room, so fewer rows need
 * scrolling.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.testing.AppGraph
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ProfileMembershipRoutesTest {
    @get:Rule
    val composeRule = createComposeRule()

    private lateinit var graph: AppGraph
    private val navController get() = graph.navController

    /** The app's graph opened at the membership page. */
    private fun showRoutes(sessions: AuthSessionManager): MainDataState {
        // The field is set before content, so navController reads this graph.
        graph = AppGraph(sessions)
        composeRule.setContent { graph.Content(AppDestination.ProfileMembership.route) }
        return graph.dataState
    }

    @Test
    fun aNonMemberSeesTheBenefitsOfEachPlanAndTheRemainingQuotasAndCanUpgrade() {
        val sessions = signedInSessions("status@example.com")
        // Four deep readings bought beyond the plan; the page and the shared state must both
        // report 4 remaining.
        backendUser("status@example.com").purchased["DIVINATION_DEEP"] = 4
        val dataState = showRoutes(sessions)

        composeRule.waitForText("Upgrade to Premium")
        // Exactly two nodes read 3 a day on the default plan's table.
        composeRule.onAllNodesWithText("3 a day").assertCountEquals(2)
        composeRule.onNodeWithText("3 a month").assertExists()
        composeRule.onNodeWithText("Sutra study").assertExists()
        // The deep readings bought show among the remaining quotas, and reach the shared state.
        composeRule.onNodeWithText("4").assertExists()
        composeRule.onNodeWithText("10").assertExists()
        // The purchase stored under DIVINATION_DEEP is read back under the key divinationDeep.
        assertEquals(4, dataState.benefits?.remainingFor("divinationDeep"))

        // Tapping Premium switches the table to that plan, which lists 30 a month.
        composeRule.onNodeWithText("Premium").performClick()
        composeRule.onNodeWithText("30 a month").assertExists()
        composeRule.onNodeWithText("Upgrade").performClick()
        // Lets the navigation triggered by Upgrade settle before the back stack is read.
        composeRule.waitForIdle()
        val entry = navController.currentBackStackEntry!!
        assertEquals(AppDestination.StripePurchase.route, entry.destination.route)
        // The purchase route receives MEMBERSHIP as its benefitType argument.
        assertEquals("MEMBERSHIP", entry.arguments?.getString("benefitType"))
    }

    @Test
    fun aMemberSeesThePremiumPlanWithoutUpgrade() {
        val sessions = signedInSessions("member@example.com")
        backendUser("member@example.com").premium = true
        showRoutes(sessions)

        composeRule.waitForText("You are a Premium member")
        composeRule.onNodeWithText("30 a month").assertExists()
        // A member gets no Upgrade button, but can still switch to the Standard table.
        composeRule.onNodeWithText("Upgrade").assertDoesNotExist()
        composeRule.onNodeWithText("Standard").performClick()
        composeRule.onNodeWithText("3 a month").assertExists()
    }

    @Test
    fun theHistoryIconListsTheBackendsOrdersPageByPage() {
        val sessions = signedInSessions("orders@example.com")
        val payment = StripePaymentAPI(sessions.makeAuthenticatedAPIClient())
        // Each ticket leaves a pending order at the backend; 21 make two pages.
        repeat(20) { awaitResult { payment.webTicket("divination_5", it) }.getOrThrow() }
        awaitResult { payment.webTicket("blessing_10", it) }.getOrThrow()
        // Captured before the page opens; the list's last entry is the order expected only on the
        // second page.
        val orders = backendUser("orders@example.com").orders
        showRoutes(sessions)

        composeRule.onNodeWithContentDescription("Purchase history").performClick()
        // BLESSING belongs to the most recently created order, so its appearance on the first page
        // means the newest orders come first.
        composeRule.waitForText("BLESSING")
        assertEquals(AppDestination.ProfilePurchaseHistory.route, navController.currentDestination?.route)
        composeRule.onNodeWithText("Quantity: 10  ·  USD 4.99", substring = true).assertExists()
        // Several cards read Pending; only the first is checked.
        composeRule.onAllNodesWithText("Pending")[0].assertExists()

        // The last card of the first page loads the second, which holds the oldest order.
        val oldest = orders.last().getString("orderNo")
        // Index 19 is the 20th card, the last one on the first page.
        composeRule.onNode(hasScrollAction()).performScrollToIndex(19)
        // performScrollToNode throws until a card with the oldest order number exists, so it is
        // retried for up to 10 seconds.
        composeRule.waitUntil(10_000) {
            runCatching { composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(oldest, substring = true)) }.isSuccess
        }
    }
}
