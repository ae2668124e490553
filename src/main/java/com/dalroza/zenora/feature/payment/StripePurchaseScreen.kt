/*
 * Shows a Stripe purchase page for one benefit type. It loads the products, lets the user pick
 * one, gets a web ticket for that product and passes it to an external launcher that opens
 * checkout. The entry effect logs paywall views, calls load() and, for blessing or deep
 * divination, fetches how many premium uses are left. When the screen resumes after checkout, a
 * lifecycle observer reads the stored payment result, shows a status snackbar, logs the outcome
 * and calls onPaymentReturn. Product loading and payment share one request slot, so starting
 * either cancels the other, and the loading and failed flags drive the overlay and error banner.
 */
package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.benefits.normalizeBenefitKey
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripePaymentDisplayStatus
import com.dalroza.zenora.core.payment.StripePaymentReturnStore
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.payment.analyticsOutcomeEvent
import com.dalroza.zenora.core.payment.isStripeMembershipAlreadyActive
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppSnackbar
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput

/**
 * Products must load before the pay button is enabled. bizRefId is only required for FULFILLMENT
 * products, and isPremium only controls whether the wallet section is expanded.
 */
@Composable
fun StripePurchaseScreen(
    api: StripePaymentAPI,
    benefitAPI: BenefitAPI?,
    launcher: StripeWebPaymentLauncher,
    benefitType: String,
    bizRefId: Long?,
    onBack: () -> Unit,
    onPaymentReturn: (StripeProduct) -> Unit,
    onMembershipClick: () -> Unit,
    isPremium: Boolean,
    deepReadingInput: DivinationInterpretationInput?,
    modifier: Modifier = Modifier
) {
    // The lifecycle owner is the key of the DisposableEffect below. If the owner changes, the
    // observer is removed and then added to the new owner.
    val lifecycleOwner = LocalLifecycleOwner.current
    var products by remember { mutableStateOf(emptyList<StripeProduct>()) }
    var selectedProduct by remember { mutableStateOf<StripeProduct?>(null) }
    // loading, failed, returnedStatus and the message flags use rememberSaveable, so they survive
    // recreation. Products, the selection and the open checkout use plain remember, and the entry
    // effect refills the products.
    var loading by rememberSaveable { mutableStateOf(true) }
    var failed by rememberSaveable { mutableStateOf(false) }
    // Set only after the launcher reports success, and cleared on the next ON_RESUME. A non-null
    // value means a checkout was opened from this screen and its return has not been handled yet.
    var paymentOpenedProduct by remember { mutableStateOf<StripeProduct?>(null) }
    var returnedStatus by rememberSaveable { mutableStateOf<StripePaymentDisplayStatus?>(null) }
    // Increases by one on every return, even when the status repeats. The key block below uses it,
    // so the snackbar is created again each time.
    var returnedMessageRevision by rememberSaveable { mutableIntStateOf(0) }
    var membershipActiveMessage by rememberSaveable { mutableStateOf(false) }
    var blessingAvailableCount by remember { mutableStateOf<Int?>(null) }
    var deepReadingAvailableCount by remember { mutableStateOf<Int?>(null) }
    // Both load() and the pay handler store their call here, so starting one cancels the other.
    var request by remember { mutableStateOf<APICancellable?>(null) }
    var benefitPolicyRequest by remember { mutableStateOf<APICancellable?>(null) }
    // Cancels any call still running before it starts, so a retry cannot be overwritten by an
    // older response. It also clears failed, which hides the error banner while the load runs.
    fun load() {
        request?.cancel()
        loading = true
        failed = false
        request = api.products { result ->
            loading = false
            result
                .onSuccess {
                    // Only products for the current benefit type are kept, then some types are
                    // trimmed further by quantity.
                    var loadedProducts = it.productsFor(benefitType)
                    // Blessing keeps the three smallest quantities. For example, quantities 10, 1,
                    // 5, 3 become 1, 3, 5.
                    if (benefitType == "BLESSING") {
                        loadedProducts = loadedProducts
                            .sortedBy { it.quantity }
                            .take(3)
                    } else if (benefitType == "FULFILLMENT") {
                        // Fulfillment keeps the four smallest quantities in the same way. Other
                        // types keep the list as returned.
                        loadedProducts = loadedProducts
                            .sortedBy { it.quantity }
                            .take(4)
                    }
                    products = loadedProducts
                    // Every successful load resets the selection to the first product, so a retry
                    // drops the user's earlier choice.
                    selectedProduct = products.firstOrNull()
                    // An empty product list counts as a failure, so the retry banner is shown even
                    // though the call succeeded.
                    failed = products.isEmpty()
                }
                .onFailure {
                    failed = true
                }
        }
    }
    // Runs again whenever benefitType or bizRefId changes. Each run logs both view events again
    // and reloads the products.
    LaunchedEffect(benefitType, bizRefId) {
        AnalyticsService.log(
            event = AnalyticsService.Event.PaywallViewed,
            parameters = mapOf(
                AnalyticsService.Parameter.PaywallId to AnalyticsService.Value.Text(benefitType.lowercase()),
                AnalyticsService.Parameter.PurchaseReason to AnalyticsService.Value.Text("feature_entry")
            )
        )
        AnalyticsService.log(
            event = AnalyticsService.Event.FeaturePurchasePageViewed,
            parameters = mapOf(
                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text(benefitType.lowercase()),
                AnalyticsService.Parameter.PurchaseReason to AnalyticsService.Value.Text("feature_entry")
            )
        )
        load()
        // The parameter is copied to a local so the null check below can smart-cast it.
        val nonBillingApi = benefitAPI
        // Only these two types show a remaining count. On failure the counts keep their previous
        // values.
        if (nonBillingApi != null && benefitType in setOf("BLESSING", "DIVINATION_DEEP")) {
            benefitPolicyRequest?.cancel()
            benefitPolicyRequest = nonBillingApi.policyList { result ->
                result.onSuccess { policy ->
                    if (benefitType == "BLESSING") {
                        // Takes the first premium entry whose normalized key is one of the
                        // blessing aliases. A missing entry or a count of zero or less gives null,
                        // so no count is shown.
                        blessingAvailableCount = policy.premium.firstOrNull {
                            normalizeBenefitKey(it.benefitKey) in setOf("BLESSING", "PRAYER", "WISH")
                        }?.count?.takeIf { it > 0 }
                    } else {
                        // Works the same way for the deep-reading aliases. Only one of the two
                        // counts is written per run, chosen by benefitType.
                        deepReadingAvailableCount = policy.premium.firstOrNull {
                            normalizeBenefitKey(it.benefitKey) in setOf("DIVINATIONDEEP", "DEEPDIVINATION", "DIVINATIONDEEPREADING")
                        }?.count?.takeIf { it > 0 }
                    }
                }
            }
        }
    }
    DisposableEffect(lifecycleOwner) {
        // paymentOpenedProduct is read when the event arrives, not when the observer is created,
        // so it always sees the current value.
        val observer = LifecycleEventObserver { _, event ->
            val openedProduct = paymentOpenedProduct
            if (event == Lifecycle.Event.ON_RESUME) {
                // Runs only on ON_RESUME. When the store returns a result, its status is shown and
                // the revision is increased.
                StripePaymentReturnStore.consume()
                    ?.let { returnStatus ->
                        returnedStatus = returnStatus.displayStatus
                        returnedMessageRevision += 1
                        val displayStatus = returnStatus.displayStatus
                        // An outcome event is logged only if a checkout was opened here, the
                        // returned status is not null and the status maps to an outcome event. If
                        // any of these is missing, nothing is logged.
                        val analyticsEvent = openedProduct
                            ?.let { product ->
                                displayStatus?.let { status ->
                                    status.analyticsOutcomeEvent
                                        ?.let { outcomeEvent ->
                                            outcomeEvent to buildMap {
                                                put(AnalyticsService.Parameter.ProductId, AnalyticsService.Value.Text(product.lookupKey))
                                                put(AnalyticsService.Parameter.PurchaseType, AnalyticsService.Value.Text(product.stripePurchaseType()))
                                                put(AnalyticsService.Parameter.Quantity, AnalyticsService.Value.Integer(product.quantity.toLong()))
                                                put(AnalyticsService.Parameter.ResultStatus, AnalyticsService.Value.Text(status.queryValue))
                                                // Success adds the value and currency, and Failed
                                                // adds a fixed error code. Cancelled and Pending
                                                // send only the base fields.
                                                if (status == StripePaymentDisplayStatus.Success) {
                                                    // unitAmount is converted to a double as it is,
                                                    // without any scaling.
                                                    put(AnalyticsService.Parameter.Value, AnalyticsService.Value.Decimal(product.unitAmount.toDouble()))
                                                    put(AnalyticsService.Parameter.Currency, AnalyticsService.Value.Text(product.currency.uppercase()))
                                                } else if (status == StripePaymentDisplayStatus.Failed) {
                                                    put(AnalyticsService.Parameter.ErrorCode, AnalyticsService.Value.Text("stripe_web_failed"))
                                                }
                                            }
                                        }
                                }
                            }
                        if (analyticsEvent != null) {
                            AnalyticsService.log(event = analyticsEvent.first, parameters = analyticsEvent.second)
                        }
                    }
                    ?: run {
                        // Returned from checkout without a result; show the pending message.
                        if (openedProduct != null) {
                            // Pending is shown only if a checkout was opened from this screen. A
                            // resume with no stored result and no open checkout changes nothing.
                            returnedStatus = StripePaymentDisplayStatus.Pending
                            returnedMessageRevision += 1
                        }
                    }
                // The product is cleared before onPaymentReturn is called, so a later resume
                // cannot report it again. The callback runs after every launched checkout,
                // whatever the status.
                openedProduct?.let {
                    paymentOpenedProduct = null
                    onPaymentReturn(it)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Both network calls are cancelled when the effect is disposed, so their callbacks do not
        // write to this screen's state afterwards.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            request?.cancel()
            benefitPolicyRequest?.cancel()
        }
    }
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // When nothing is selected, the first product is used for the selection and for the pay
        // handler, so payment never depends on an explicit tap.
        StripePurchaseDesign(
            benefitType = benefitType,
            products = products,
            selectedProduct = selectedProduct ?: products.firstOrNull(),
            onProductSelect = {
                selectedProduct = it
                AnalyticsService.log(
                    event = AnalyticsService.Event.PaywallPackageSelected,
                    parameters = mapOf(
                        AnalyticsService.Parameter.PaywallId to AnalyticsService.Value.Text(benefitType.lowercase()),
                        AnalyticsService.Parameter.ProductId to AnalyticsService.Value.Text(it.lookupKey),
                        AnalyticsService.Parameter.PurchaseType to AnalyticsService.Value.Text(it.stripePurchaseType()),
                        AnalyticsService.Parameter.Quantity to AnalyticsService.Value.Integer(it.quantity.toLong())
                    )
                )
            },
            onStripePay = {
                val product = selectedProduct ?: products.firstOrNull() ?: return@StripePurchaseDesign
                AnalyticsService.log(
                    event = AnalyticsService.Event.PurchaseButtonClicked,
                    parameters = mapOf(
                        AnalyticsService.Parameter.ProductId to AnalyticsService.Value.Text(product.lookupKey),
                        AnalyticsService.Parameter.PurchaseType to AnalyticsService.Value.Text(product.stripePurchaseType()),
                        AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text(product.benefitType.lowercase()),
                        AnalyticsService.Parameter.Quantity to AnalyticsService.Value.Integer(product.quantity.toLong())
                    )
                )
                // Fulfillment purchases need a business reference to attach the payment to.
                if (product.benefitType == "FULFILLMENT" && bizRefId == null) {
                    // This check runs before any ticket request, so no network call is made
                    // without a business reference.
                    AnalyticsService.log(
                        event = AnalyticsService.Event.PurchaseFailed,
                        parameters = mapOf(
                            AnalyticsService.Parameter.ProductId to AnalyticsService.Value.Text(product.lookupKey),
                            AnalyticsService.Parameter.ErrorCode to AnalyticsService.Value.Text("missing_business_reference")
                        )
                    )
                    // This shows the shared load-failure banner. Its retry reloads the products
                    // instead of trying the payment again.
                    failed = true
                    return@StripePurchaseDesign
                }
                loading = true
                failed = false
                request?.cancel()
                request = api.webTicket(product.lookupKey) { result ->
                    loading = false
                    result
                        .onSuccess {
                            // The ticket, the product and the business reference go to the
                            // launcher, which returns a Result that decides between the two
                            // branches.
                            val payLaunched = launcher.launch(it, product, bizRefId)
                            if (payLaunched.isSuccess) {
                                AnalyticsService.log(
                                    event = AnalyticsService.Event.BeginCheckout,
                                    parameters = mapOf(
                                        AnalyticsService.Parameter.ProductId to AnalyticsService.Value.Text(product.lookupKey),
                                        AnalyticsService.Parameter.PurchaseType to AnalyticsService.Value.Text(product.stripePurchaseType()),
                                        AnalyticsService.Parameter.Value to AnalyticsService.Value.Decimal(product.unitAmount.toDouble()),
                                        AnalyticsService.Parameter.Currency to AnalyticsService.Value.Text(product.currency.uppercase())
                                    )
                                )
                                // The product is recorded only here, so the resume handler treats
                                // only a launched checkout as one that needs an outcome.
                                paymentOpenedProduct = product
                            } else {
                                AnalyticsService.log(
                                    event = AnalyticsService.Event.PurchaseFailed,
                                    parameters = mapOf(
                                        AnalyticsService.Parameter.ProductId to AnalyticsService.Value.Text(product.lookupKey),
                                        AnalyticsService.Parameter.ErrorCode to AnalyticsService.Value.Text("launcher_failure")
                                    )
                                )
                                failed = true
                            }
                        }
                        .onFailure {
                            AnalyticsService.log(
                                event = AnalyticsService.Event.PurchaseFailed,
                                parameters = mapOf(
                                    AnalyticsService.Parameter.ProductId to AnalyticsService.Value.Text(product.lookupKey),
                                    AnalyticsService.Parameter.ErrorCode to AnalyticsService.Value.Text(
                                        if (it.isStripeMembershipAlreadyActive()) "membership_already_active" else "ticket_failure"
                                    )
                                )
                            )
                            // An already-active membership shows its own snackbar instead of the
                            // error banner. Every other ticket error sets failed.
                            if (it.isStripeMembershipAlreadyActive()) {
                                membershipActiveMessage = true
                            } else {
                                failed = true
                            }
                        }
                }
            },
            onBack = onBack,
            onMembershipClick = onMembershipClick,
            walletExpanded = !isPremium,
            payEnabled = (selectedProduct ?: products.firstOrNull()) != null && !loading,
            blessingAvailableCount = blessingAvailableCount,
            deepReadingAvailableCount = deepReadingAvailableCount,
            deepReadingInput = deepReadingInput
        )
        // The banner's retry calls load(), which clears failed before the request starts.
        if (failed) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = { load() }
            )
        }
        // The snackbar is shown whenever the flag is true, and no shown code clears the flag.
        if (membershipActiveMessage) {
            AppSnackbar(message = stringResource(R.string.stripe_membership_already_active))
        }
        // The snackbar text depends only on the status, so the revision key is what makes the same
        // status appear again.
        returnedStatus?.let { status ->
            // Keyed by revision so the same status shows the snackbar again.
            key(returnedMessageRevision) {
                AppSnackbar(
                    stringResource(
                        when (status) {
                            StripePaymentDisplayStatus.Success -> R.string.stripe_purchase_status_success
                            StripePaymentDisplayStatus.Cancelled -> R.string.stripe_purchase_status_cancelled
                            StripePaymentDisplayStatus.Failed -> R.string.stripe_purchase_status_failed
                            // Pending is used when checkout returned without a result, so it maps
                            // to a general returned message.
                            StripePaymentDisplayStatus.Pending -> R.string.stripe_purchase_returned
                        }
                    )
                )
            }
        }
        // The overlay is shown both while products load and while a ticket request runs, because
        // both set loading.
        AppLoadingOverlay(
            visible = loading,
            message = stringResource(R.string.common_loading)
        )
    }
}

/**
 * Only MEMBERSHIP, in any letter case, counts as a subscription. Every other benefit type,
 * including blessing and fulfillment, is reported as a one-time Stripe purchase.
 */
private fun StripeProduct.stripePurchaseType(): String = if (benefitType.equals("MEMBERSHIP", ignoreCase = true)) {
    "subscription"
} else {
    "one_time_stripe"
}
