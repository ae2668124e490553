/*
 * Runs the Stripe purchase route inside the app's own navigation graph, and checks the checkout
 * intents it starts and how it behaves when the user comes back. Started activities are read one
 * at a time from Robolectric's shadow application. Lifecycle moves stand in for leaving the app
 * and returning. Backend state is changed directly to mimic a finished payment or a membership
 * bought elsewhere. Other tests cover review mode in the launcher and the checkout activity, and
 * drive StripeWebPaymentScreen alone through a fake WebView client to check its fallback and retry
 * states. The last two tests cover the redirect for an existing member and failed ticket requests.
 */
package com.dalroza.zenora.feature.payment

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.MainActivity
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripePaymentReturnActivity
import com.dalroza.zenora.core.payment.StripeWebPaymentActivity
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.payment.StripeWebPaymentScreen
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import com.dalroza.zenora.ui.MainDataState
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
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class StripePurchaseRoutesTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /**
     * graph is set only by showRoutes, so navController may be used only in tests that call it
     * first.
     */
    private lateinit var graph: AppGraph
    private val navController get() = graph.navController

    /** The app's graph for [email], opened at [start]. */
    private fun showRoutes(email: String, start: String): MainDataState {
        graph = AppGraph(signedInSessions(email))
        composeRule.setContent { graph.Content(start) }
        return graph.dataState
    }

    /**
     * Navigation has to run on the UI thread; bizRefId is left out of the route when null.
     */
    private fun open(benefitType: String, bizRefId: Long? = null) =
        composeRule.runOnUiThread { navController.navigate(AppDestination.StripePurchase.route(benefitType, bizRefId)) }

    /** The backend replacement's Stripe bridge page, which the tickets name. */
    private val bridgeUrl get() = TestBackend.backend.baseUrl.replaceFirst("http:", "https:") + "/stripe/bridge"

    /**
     * Each call consumes one started intent, so null means nothing was started since the previous
     * call.
     */
    private fun nextCheckout(): Intent? = shadowOf(composeRule.activity.application).nextStartedActivity

    /** The user leaves for the checkout page and comes back to the app. */
    private fun comeBack() {
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun eachBenefitTypeShowsItsProductsAndPayOpensTheCheckoutWhoseReturnShowsAndRefreshes() {
        val dataState = showRoutes("buyer@example.com", AppDestination.StripePurchase.route("MEMBERSHIP"))

        composeRule.waitForText("Subscribe monthly")
        composeRule.onNodeWithText("$59.99 / year").assertExists()
        open("BLESSING")
        composeRule.waitForText("30 Blessings")
        // The count comes from the backend's premium policy.
        composeRule.waitForText("Premium members get 30 blessings a month")
        // The policy line is a link; tapping it opens the membership page.
        composeRule.onNodeWithText("Premium members get 30 blessings a month").performClick()
        assertEquals(AppDestination.ProfileMembership.route, navController.currentDestination?.route)
        open("DIVINATION")
        composeRule.waitForText("$2.99")
        open("DIVINATION_DEEP")
        composeRule.waitForText("Unlock deep reading · $4.99")
        // The reference id 7 travels with the route and later appears in the checkout URL.
        open("FULFILLMENT", bizRefId = 7)
        composeRule.waitForText("Single offering")

        // Picking the threefold offering changes the product behind the pay button, which the
        // lookup key confirms.
        composeRule.onNodeWithText("Threefold offering").performClick()
        composeRule.onNodeWithText("Fulfill my vow · $4.99").performClick()
        var checkout: Intent? = null
        // The intent is saved as soon as it appears, because nextCheckout removes it from the
        // queue.
        awaitMain { nextCheckout()?.also { checkout = it } != null }
        assertEquals(StripeWebPaymentActivity::class.java.name, checkout!!.component?.className)
        val page = Uri.parse(checkout!!.getStringExtra("com.dalroza.zenora.payment.URL"))
        // Everything before the first ampersand must be the bridge page with the issued ticket as
        // its first parameter.
        assertEquals("${bridgeUrl}?ticket=${page.getQueryParameter("ticket")}", page.toString().substringBefore("&"))
        assertEquals(listOf("fulfillment_3", "zenora://payment/return", "7"), listOf("lookupKey", "returnUrl", "bizRefId").map(page::getQueryParameter))
        val order = backendUser("buyer@example.com").orders.first()
        // Before payment, the order exists with status 0.
        assertEquals("FULFILLMENT" to 0, order.getString("purchaseType") to order.getInt("status"))

        // The test pays in the stand-in's place; the checkout page's return link opens the return activity, which brings the app back.
        order.put("status", 2)
        backendUser("buyer@example.com").purchased["FULFILLMENT"] = 3
        // A success return link opens the return activity, which starts MainActivity, as the next
        // started intent shows.
        Robolectric.buildActivity(
            StripePaymentReturnActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("zenora://payment/return?displayStatus=success")),
        ).create()
        assertEquals(MainActivity::class.java.name, nextCheckout()!!.component?.className)
        comeBack()
        composeRule.waitForText("Payment successful.")
        // After the resume the screen shows success and refreshes benefits until three fulfilments
        // remain.
        awaitMain { dataState.benefits?.remainingFor("fulfillment") == 3 }

        // Coming back with no return at all counts as pending.
        composeRule.onNodeWithText("Fulfill my vow · $4.99").performClick()
        awaitMain { nextCheckout() != null }
        comeBack()
        composeRule.waitForText("Returned from checkout.")
    }

    @Test
    fun inReviewModeNoCheckoutOpensAndTheCheckoutPageClosesItself() {
        // The graph leaves the purchase page out in review mode; the launcher and the checkout page keep their own check.
        AppReviewRuntime.update(reviewMode = true)
        val api = StripePaymentAPI(signedInSessions("review@example.com").makeAuthenticatedAPIClient())
        // The API still returns products and a ticket in review mode; the refusal happens in the
        // launcher.
        val product = awaitResult { api.products(it) }.getOrThrow().productsFor("DIVINATION").first()
        val ticket = awaitResult { api.webTicket(product.lookupKey, it) }.getOrThrow()
        assertTrue(StripeWebPaymentLauncher(composeRule.activity).launch(ticket, product).isFailure)
        assertNull(nextCheckout())

        val intent = StripeWebPaymentActivity.intent(ApplicationProvider.getApplicationContext(), Uri.parse(bridgeUrl))
        // setup runs the activity through its lifecycle, and isFinishing shows that it closed
        // itself.
        assertTrue(Robolectric.buildActivity(StripeWebPaymentActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun aWebViewThatCantShowThePaymentPageOffersTheBrowser() {
        var opened = false
        // No current WebView package is set here, and the screen then shows its fallback message
        // with the browser button.
        composeRule.setContent { StripeWebPaymentScreen(bridgeUrl, onClose = {}, onOpenExternalBrowser = { opened = true; true }) }
        composeRule.waitForText("This device's web view can't show the payment page.")
        composeRule.onNodeWithText("Open in browser").performClick()
        assertTrue(opened)
    }

    @Test
    fun aRetryAfterAFailedFirstLoadShowsThePageOnceItLoads() {
        // Setting a current WebView package is what lets this test reach the page-loading states
        // instead of the fallback.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { versionName = "124.0.6367.0" })
        composeRule.setContent { StripeWebPaymentScreen(bridgeUrl, onClose = {}, onOpenExternalBrowser = { true }) }
        composeRule.waitForIdle()
        // A recursive, depth-first search of the view tree returns the first WebView that the
        // screen placed there.
        fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() }
        }
        val webView = composeRule.activity.window.decorView.webView()!!
        val client = shadowOf(webView).webViewClient
        // A main-frame request is needed because the error callback is passed one; the error
        // itself is null.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(bridgeUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The first load fails, and the WebView's error page still finishes loading.
        composeRule.runOnUiThread {
            client.onPageStarted(webView, bridgeUrl, null)
            client.onReceivedError(webView, mainFrame, null)
            client.onPageFinished(webView, bridgeUrl)
        }
        composeRule.waitForText("The payment page couldn't be loaded.")
        composeRule.onNodeWithText("Retry").performClick()
        // The second load has no error, so neither the loading text nor the error text may remain.
        composeRule.runOnUiThread {
            client.onPageStarted(webView, bridgeUrl, null)
            client.onPageFinished(webView, bridgeUrl)
        }
        composeRule.waitForIdle()
        composeRule.onAllNodesWithText("Loading…").assertCountEquals(0)
        composeRule.onAllNodesWithText("The payment page couldn't be loaded.").assertCountEquals(0)
    }

    @Test
    fun aMembershipAlreadyActiveIsToldAndAMemberIsSentBackToSettings() {
        // Starting at Settings gives a back stack of Main then ProfileSettings, which the
        // redirects below must restore.
        val dataState = showRoutes("twice@example.com", AppDestination.ProfileSettings.route)
        open("MEMBERSHIP")
        composeRule.waitForText("Subscribe monthly")

        // Bought meanwhile elsewhere: the backend refuses a second ticket.
        backendUser("twice@example.com").premium = true
        composeRule.onNodeWithText("Subscribe monthly").performClick()
        composeRule.waitForText("Your membership is already active.")
        assertNull(nextCheckout())
        // The refused purchase created no order.
        assertTrue(backendUser("twice@example.com").orders.isEmpty())

        // Once the refreshed data shows premium, opening the purchase page sends the member to
        // Settings without leaving the purchase route on the stack.
        dataState.refreshProfile()
        awaitMain { dataState.benefits?.premium == true }
        open("MEMBERSHIP")
        composeRule.waitUntil(10_000) { navController.currentDestination?.route == AppDestination.ProfileSettings.route }
        assertEquals(
            listOf(AppDestination.Main.route, AppDestination.ProfileSettings.route),
            navController.currentBackStack.value.mapNotNull { it.destination.route },
        )

        // Opened from elsewhere, the purchase page gives way to Settings all the same.
        composeRule.runOnUiThread { navController.popBackStack() }
        open("MEMBERSHIP")
        composeRule.waitUntil(10_000) { navController.currentDestination?.route == AppDestination.ProfileSettings.route }
        assertEquals(
            listOf(AppDestination.Main.route, AppDestination.ProfileSettings.route),
            navController.currentBackStack.value.mapNotNull { it.destination.route },
        )
    }

    @Test
    fun aFailedTicketOrAFulfilmentWithoutItsWishShowsTheRetryBanner() {
        showRoutes("ticket@example.com", AppDestination.StripePurchase.route("DIVINATION"))
        composeRule.waitForText("Get readings · $2.99")
        // The ticket request can't reach the server.
        TestBackend.withServerUnreachable {
            composeRule.onNodeWithText("Get readings · $2.99").performClick()
            composeRule.waitForText("Couldn't load. Please try again.")
        }
        assertNull(nextCheckout())

        // Back at the backend, a fulfilment without its wish is refused before any ticket is asked for.
        open("FULFILLMENT")
        // Without a reference id the fulfilment page still lists a product.
        composeRule.waitForText("Fulfill my vow · $1.99")
        composeRule.onNodeWithText("Fulfill my vow · $1.99").performClick()
        composeRule.waitForText("Couldn't load. Please try again.")
        assertNull(nextCheckout())
        assertTrue(backendUser("ticket@example.com").orders.isEmpty())
    }
}
