/*
 * Binds one product to a selection callback as a no-argument function, so each tapped option
 * reports its own product.
 */
package com.dalroza.zenora.feature.payment

import com.dalroza.zenora.core.payment.StripeProduct

/** Selects [product] when tapped. */
internal class FulfillmentOptionClick(
    private val onSelect: (StripeProduct) -> Unit,
    private val product: StripeProduct,
) : () -> Unit {

    override fun invoke() {
        onSelect(product)
    }
}
