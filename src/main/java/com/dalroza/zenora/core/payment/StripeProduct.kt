/*
 * One purchasable item, with its price as an exact decimal and its currency as code text.
 */
package com.dalroza.zenora.core.payment

import java.math.BigDecimal

data class StripeProduct(
    val lookupKey: String,
    val name: String,
    val unitAmount: BigDecimal,
    val currency: String,
    val interval: String,
    val plan: String?,
    val benefitType: String,
    val quantity: Int
)
