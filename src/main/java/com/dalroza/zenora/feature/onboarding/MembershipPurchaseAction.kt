/*
 * Bundles the payment API, the web payment launcher and eight Compose state holders into a
 * no-argument callback that hands them all to purchase. The screen and purchase work on the same
 * holders, such as the selected product, loading and failure flags, pending request and premium
 * status.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher

internal class MembershipPurchaseAction(
    private val api: StripePaymentAPI,
    private val selected: MutableState<StripeProduct?>,
    private val loading: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val request: MutableState<APICancellable?>,
    private val launcher: StripeWebPaymentLauncher,
    private val paymentOpened: MutableState<Boolean>,
    private val premium: MutableState<Boolean?>,
    private val products: MutableState<List<StripeProduct>>,
    private val membershipActiveMessage: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The same holders are passed on every tap.
     */
    override fun invoke() {
        purchase(api, selected, loading, failed, request, launcher, paymentOpened, premium, products, membershipActiveMessage)
    }
}
