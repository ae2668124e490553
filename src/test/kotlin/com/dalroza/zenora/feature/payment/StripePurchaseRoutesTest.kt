package com.dalroza.zenora.feature.payment

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripePaymentReturnContract
import com.dalroza.zenora.core.payment.StripePaymentReturnEvent
import com.dalroza.zenora.core.payment.StripePaymentReturnStore
import com.dalroza.zenora.core.payment.StripeWebPaymentActivity
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.payment.StripeWebPaymentScreen
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.cannedAPIClient
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import com.dalroza.zenora.ui.MainDataState
import com.dalroza.zenora.ui.StripePurchaseContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class StripePurchaseRoutesTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var navController: NavHostController

    /** The purchase route as the graph registers it; the pages it leads to are empty. */
    private fun showRoutes(sessions: AuthSessionManager, dataState: MainDataState, start: String, api: APIClient = sessions.makeAuthenticatedAPIClient()) {
        val client = sessions.makeAuthenticatedAPIClient()
        composeRule.setContent {
            navController = rememberNavController()
            NavHost(navController, startDestination = start) {
                composable(
                    AppDestination.StripePurchase.route,
                    listOf(
                        navArgument("benefitType") { type = NavType.StringType },
                        navArgument("bizRefId") { type = NavType.LongType; defaultValue = -1L },
                    ),
                ) { entry ->
                    StripePurchaseContent(
                        entry, StripePaymentAPI(api), BenefitAPI(client), navController, dataState,
                        StripeWebPaymentLauncher(composeRule.activity), mutableStateOf<DivinationInterpretationInput?>(null),
                    )
                }
                composable(AppDestination.ProfileMembership.route) {}
                composable(AppDestination.ProfileSettings.route) {}
            }
        }
    }

    private fun open(benefitType: String, bizRefId: Long? = null) =
        composeRule.runOnUiThread { navController.navigate(AppDestination.StripePurchase.route(benefitType, bizRefId)) }

    /** The backend replacement's Stripe bridge page, which the tickets name. */
    private val bridgeUrl get() = TestBackend.backend.baseUrl.replaceFirst("http:", "https:") + "/stripe/bridge"

    private fun nextCheckout(): Intent? = shadowOf(composeRule.activity.application).nextStartedActivity

    /** The user leaves for the checkout page and comes back to the app. */
    private fun comeBack() {
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun eachBenefitTypeShowsItsProductsAndPayOpensTheCheckoutWhoseReturnShowsAndRefreshes() {
        AppReviewRuntime.update(reviewMode = false)
        val sessions = signedInSessions("buyer@example.com")
        val dataState = MainDataState(sessions)
        showRoutes(sessions, dataState, AppDestination.StripePurchase.route("MEMBERSHIP"))

        composeRule.waitForText("Subscribe monthly")
        composeRule.onNodeWithText("$59.99 / year").assertExists()
        open("BLESSING")
        composeRule.waitForText("30 Blessings")
        // The count comes from the backend's premium policy.
        composeRule.waitForText("Premium members get 30 blessings a month")
        composeRule.onNodeWithText("Premium members get 30 blessings a month").performClick()
        assertEquals(AppDestination.ProfileMembership.route, navController.currentDestination?.route)
        open("DIVINATION")
        composeRule.waitForText("$2.99")
        open("DIVINATION_DEEP")
        composeRule.waitForText("Unlock deep reading · $4.99")
        open("FULFILLMENT", bizRefId = 7)
        composeRule.waitForText("Single offering")

        composeRule.onNodeWithText("Threefold offering").performClick()
        composeRule.onNodeWithText("Fulfill my vow · $4.99").performClick()
        var checkout: Intent? = null
        awaitMain { nextCheckout()?.also { checkout = it } != null }
        assertEquals(StripeWebPaymentActivity::class.java.name, checkout!!.component?.className)
        val page = Uri.parse(checkout!!.getStringExtra("com.dalroza.zenora.payment.URL"))
        assertEquals("${bridgeUrl}?ticket=${page.getQueryParameter("ticket")}", page.toString().substringBefore("&"))
        assertEquals(listOf("fulfillment_3", "zenora://payment/return", "7"), listOf("lookupKey", "returnUrl", "bizRefId").map(page::getQueryParameter))
        val order = backendUser("buyer@example.com").orders.first()
        assertEquals("FULFILLMENT" to 0, order.getString("purchaseType") to order.getInt("status"))

        // The test pays in the stand-in's place; the return comes as the return activity hands it on.
        order.put("status", 2)
        backendUser("buyer@example.com").purchased["FULFILLMENT"] = 3
        StripePaymentReturnStore.publish(
            StripePaymentReturnEvent(StripePaymentReturnContract.displayStatus(Uri.parse("zenora://payment/return?displayStatus=success"))),
        )
        comeBack()
        composeRule.waitForText("Payment successful.")
        awaitMain { dataState.benefits?.remainingFor("fulfillment") == 3 }

        // Coming back with no return at all counts as pending.
        composeRule.onNodeWithText("Fulfill my vow · $4.99").performClick()
        awaitMain { nextCheckout() != null }
        comeBack()
        composeRule.waitForText("Returned from checkout.")
    }

    @Test
    fun inReviewModeNoCheckoutOpensAndTheCheckoutPageClosesItself() {
        AppReviewRuntime.update(reviewMode = true)
        val sessions = signedInSessions("review@example.com")
        showRoutes(sessions, MainDataState(sessions), AppDestination.StripePurchase.route("DIVINATION"))

        composeRule.waitForText("Get readings · $2.99")
        composeRule.onNodeWithText("Get readings · $2.99").performClick()
        composeRule.waitForText("Couldn't load. Please try again.")
        assertNull(nextCheckout())

        val intent = StripeWebPaymentActivity.intent(ApplicationProvider.getApplicationContext(), Uri.parse(bridgeUrl))
        assertTrue(Robolectric.buildActivity(StripeWebPaymentActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun aWebViewThatCantShowThePaymentPageOffersTheBrowser() {
        var opened = false
        composeRule.setContent { StripeWebPaymentScreen(bridgeUrl, onClose = {}, onOpenExternalBrowser = { opened = true; true }) }
        composeRule.waitForText("This device's web view can't show the payment page.")
        composeRule.onNodeWithText("Open in browser").performClick()
        assertTrue(opened)
    }

    @Test
    fun aMembershipAlreadyActiveIsToldAndAMemberIsSentBackToSettings() {
        AppReviewRuntime.update(reviewMode = false)
        val sessions = signedInSessions("twice@example.com")
        val dataState = MainDataState(sessions)
        showRoutes(sessions, dataState, AppDestination.ProfileSettings.route)
        open("MEMBERSHIP")
        composeRule.waitForText("Subscribe monthly")

        // Bought meanwhile elsewhere: the backend refuses a second ticket.
        backendUser("twice@example.com").premium = true
        composeRule.onNodeWithText("Subscribe monthly").performClick()
        composeRule.waitForText("Your membership is already active.")
        assertNull(nextCheckout())
        assertTrue(backendUser("twice@example.com").orders.isEmpty())

        dataState.refreshProfile()
        awaitMain { dataState.benefits?.premium == true }
        open("MEMBERSHIP")
        composeRule.waitUntil(10_000) { navController.currentDestination?.route == AppDestination.ProfileSettings.route }
        assertEquals(listOf(AppDestination.ProfileSettings.route), navController.currentBackStack.value.mapNotNull { it.destination.route })
    }

    @Test
    fun aFailedTicketOrAFulfilmentWithoutItsWishShowsTheRetryBanner() {
        AppReviewRuntime.update(reviewMode = false)
        val sessions = signedInSessions("ticket@example.com")
        val products = """{"packs":[{"lookupKey":"divination_5","benefitType":"DIVINATION","currency":"usd","unitAmount":2.99,"quantity":5},
            {"lookupKey":"fulfillment_1","benefitType":"FULFILLMENT","currency":"usd","unitAmount":1.99,"quantity":1}]}"""
        // The canned transport answers the ticket request without a ticket.
        showRoutes(sessions, MainDataState(sessions), AppDestination.StripePurchase.route("DIVINATION"), cannedAPIClient("stripe/product/list" to products))

        composeRule.waitForText("Get readings · $2.99")
        composeRule.onNodeWithText("Get readings · $2.99").performClick()
        composeRule.waitForText("Couldn't load. Please try again.")
        composeRule.onNodeWithText("Retry").performClick()
        assertNull(nextCheckout())

        open("FULFILLMENT")
        composeRule.waitForText("Fulfill my vow · $1.99")
        composeRule.onNodeWithText("Fulfill my vow · $1.99").performClick()
        composeRule.waitForText("Couldn't load. Please try again.")
        assertNull(nextCheckout())
    }
}
