/*
 * Builds the onboarding membership offer: a close button, two fixed items, the plan content and,
 * for a member, a Continue button. Its state lives in remembered MutableState holders that are
 * shared with MembershipItemContent and with purchase, so a change made by either one recomposes
 * this page. On entry it loads the membership plans and the user's benefits. When purchase opens
 * the web checkout, it sets paymentOpened. The next ON_RESUME then clears that flag and reads the
 * benefits again, which either continues the flow or shows the unpaid snackbar.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dalroza.zenora.R
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripePaymentReturnStore
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.payment.isStripeMembershipAlreadyActive
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppSnackbar

/**
 * The membership offer after the path: free against premium, with the membership plans (yearly
 * first) and a subscribe button that opens the web checkout. When the user comes back from it, the
 * membership is read again; once it is active the flow continues. Closing skips the offer.
 */
@Composable
internal fun MembershipPage(
    benefitAPI: BenefitAPI,
    stripePaymentAPI: StripePaymentAPI,
    stripePaymentLauncher: StripeWebPaymentLauncher,
    onContinue: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The DisposableEffect below is keyed on this owner, so a new owner removes the old observer
    // and loads everything again.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Stays null until the first benefits answer arrives; null and false both hide the Continue
    // button, which needs exactly true.
    val premium = remember { mutableStateOf<Boolean?>(null) }
    val products = remember { mutableStateOf(emptyList<StripeProduct>()) }
    val selected = remember { mutableStateOf<StripeProduct?>(null) }
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // One holder for both the products call and purchase's ticket call, so starting either cancels
    // whichever of them is still pending.
    val request = remember { mutableStateOf<APICancellable?>(null) }
    // Set only by purchase after the launcher succeeds, and cleared on the next resume, so that
    // resume is treated as the return from checkout.
    val paymentOpened = remember { mutableStateOf(false) }
    val membershipActiveMessage = remember { mutableStateOf(false) }
    // Set when a post-checkout read does not find premium true, and this composes the pending
    // snackbar.
    val returnedUnpaid = remember { mutableStateOf(false) }
    val benefitsRequest = remember { mutableStateOf<APICancellable?>(null) }

    // Sets loading and clears failed, then fills products with the "MEMBERSHIP" entries of the
    // catalog, sorted by PlanYearlyFirstComparator, and preselects the first one; an empty list
    // leaves selected null, so purchase does nothing.
    fun loadProducts() {
        request.value?.cancel()
        loading.value = true
        failed.value = false
        // loading is cleared in the callback before the result is checked, so success and failure
        // both end the loading state.
        request.value = stripePaymentAPI.products { result ->
            loading.value = false
            result
                .onSuccess { catalog ->
                    products.value = catalog.productsFor("MEMBERSHIP").sortedWith(PlanYearlyFirstComparator())
                    selected.value = products.value.firstOrNull()
                }
                .onFailure { failed.value = true }
        }
    }

    // After a checkout the membership decides: active goes on, anything else stays on the offer.
    fun loadMembership(afterCheckout: Boolean) {
        // Cancelling first keeps only one benefits call outstanding, for example when a return
        // from checkout comes while the entry read is still pending.
        benefitsRequest.value?.cancel()
        benefitsRequest.value = benefitAPI.myBenefits { result ->
            result.onSuccess { premium.value = it.premium }
            if (afterCheckout) {
                if (premium.value == true) onContinue() else returnedUnpaid.value = true
            }
        }
    }

    // Both loads start before the observer is registered, so the first resume after entry finds
    // paymentOpened false and changes nothing.
    DisposableEffect(lifecycleOwner) {
        loadProducts()
        loadMembership(afterCheckout = false)
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && paymentOpened.value) {
                // Cleared before the reload, so a later resume does not read the membership again
                // for the same checkout.
                paymentOpened.value = false
                StripePaymentReturnStore.consume()
                loadMembership(afterCheckout = true)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removes the observer and cancels both outstanding calls when the effect leaves or its
        // owner changes.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            request.value?.cancel()
            benefitsRequest.value?.cancel()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item {
                Box(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp)) {
                    Image(
                        painter = painterResource(R.drawable.onboarding_membership_close),
                        contentDescription = stringResource(R.string.onboarding_skip),
                        modifier = Modifier.clickable(onClick = onDismiss).padding(8.dp).size(24.dp),
                    )
                }
            }
            item(content = OnboardingScreensLambda4)
            item(content = OnboardingScreensLambda5)
            item {
                // The call returns content that is then invoked with this item scope; it receives
                // the same state holders that this page and purchase write.
                MembershipItemContent(
                    premium = premium,
                    products = products,
                    selected = selected,
                    loading = loading,
                    api = stripePaymentAPI,
                    failed = failed,
                    request = request,
                    launcher = stripePaymentLauncher,
                    paymentOpened = paymentOpened,
                    membershipActiveMessage = membershipActiveMessage,
                )(this)
            }
            // A member has nothing to buy and goes on from here.
            if (premium.value == true) {
                item {
                    OnboardingButton(
                        text = stringResource(R.string.onboarding_continue),
                        enabled = true,
                        onClick = onContinue,
                        modifier = Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp),
                    )
                }
            }
        }
        // The retry always reloads the products, even when failed was set by purchase because the
        // ticket or the launch failed.
        if (failed.value) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = ::loadProducts,
            )
        }
        if (membershipActiveMessage.value) {
            AppSnackbar(message = stringResource(R.string.stripe_membership_already_active))
        }
        if (returnedUnpaid.value) {
            AppSnackbar(message = stringResource(R.string.onboarding_membership_android_pending))
        }
    }
}

/**
 * Asks for a checkout ticket for the selected plan and opens the web checkout with it. A membership
 * that is already active leaves nothing to buy; any other failure shows the retry banner.
 */
internal fun purchase(
    api: StripePaymentAPI,
    selected: MutableState<StripeProduct?>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    request: MutableState<APICancellable?>,
    launcher: StripeWebPaymentLauncher,
    paymentOpened: MutableState<Boolean>,
    premium: MutableState<Boolean?>,
    products: MutableState<List<StripeProduct>>,
    membershipActiveMessage: MutableState<Boolean>,
) {
    // With no plan selected, for example after an empty catalog, it returns before any request or
    // state change.
    val product = selected.value ?: return
    request.value?.cancel()
    loading.value = true
    failed.value = false
    // The ticket request goes out under the selected plan's lookupKey; the shared request holder
    // was cancelled just above.
    request.value = api.webTicket(product.lookupKey) { result ->
        loading.value = false
        result
            .onSuccess { ticket -> if (launcher.launch(ticket, product).isSuccess) paymentOpened.value = true else failed.value = true }
            .onFailure { error ->
                if (error.isStripeMembershipAlreadyActive()) {
                    premium.value = true
                    products.value = emptyList()
                    membershipActiveMessage.value = true
                } else {
                    // Every other ticket error shows the retry banner, and that retry reloads the
                    // plans.
                    failed.value = true
                }
            }
    }
}
