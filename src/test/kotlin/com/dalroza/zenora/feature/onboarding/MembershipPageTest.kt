/*
 * Checks the membership offer page against the test backend. A non-member's yearly subscription
 * opens the web checkout activity with an unpaid order recorded, and a member is told so and can
 * continue. `showOffer` turns review mode off, sets the user's premium flag at the backend and
 * then shows the page. Its `onContinue` callback sets `continued`, which the tests read.
 */
package com.dalroza.zenora.feature.onboarding

import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentActivity
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MembershipPageTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Used both to launch the checkout and, through its shadow, to see which activity was started.
     */
    private val application = ApplicationProvider.getApplicationContext<Application>()
    private var continued = false

    private fun showOffer(email: String, member: Boolean = false) {
        // Outside review mode the page offers purchases.
        AppReviewRuntime.update(reviewMode = false)
        // Both APIs share this authenticated client, so they act for the same user.
        val client = signedInSessions(email).makeAuthenticatedAPIClient()
        // Set at the backend by the test alone: the stand-in never turns a purchase paid.
        backendUser(email).premium = member
        composeRule.setContent {
            MembershipPage(
                benefitAPI = BenefitAPI(client),
                stripePaymentAPI = StripePaymentAPI(client),
                stripePaymentLauncher = StripeWebPaymentLauncher(application),
                onContinue = { continued = true },
                onDismiss = {},
            )
        }
    }

    /** Waits until the offer's list holds the text (after its loads), scrolled into view. */
    private fun scrollTo(text: String) = composeRule.waitUntil(10_000) {
        // The scroll throws until the list holds the text, so each failure counts as "not yet" and
        // the wait retries.
        runCatching { composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test
    fun subscribingOpensTheWebCheckoutForTheYearlyPlanAndLeavesTheUserUnpaid() {
        val email = "offer@example.com"
        showOffer(email)

        // The yearly plan comes first and is chosen from the start.
        scrollTo("Subscribe yearly")
        composeRule.onNodeWithText("Subscribe yearly").performClick()
        // The checkout starts after a backend request, so wait until an activity launch is
        // recorded.
        awaitMain { shadowOf(application).peekNextStartedActivity() != null }

        val checkout = shadowOf(application).nextStartedActivity
        assertEquals(StripeWebPaymentActivity::class.java.name, checkout.component!!.className)
        // The launch intent holds a single extra, whose value includes the yearly plan's lookup
        // key.
        assertTrue(checkout.extras!!.getString(checkout.extras!!.keySet().single())!!.contains("lookupKey=membership_yearly"))
        // One order was created at the backend, with status 0.
        assertEquals(0, backendUser(email).orders.single().getInt("status"))
        // Opening checkout does not continue past the page.
        assertFalse(continued)
    }

    @Test
    fun aMemberIsToldSoAndGoesOn() {
        showOffer("member@example.com", member = true)

        scrollTo("Continue")
        // For a member, the page shows this notice and offers Continue.
        composeRule.onNodeWithText("Your membership is already active.").assertExists()
        composeRule.onNodeWithText("Continue").performClick()
        assertTrue(continued)
    }
}
