/*
 * Products, split into subscriptions and packs.
 */
package com.dalroza.zenora.core.payment

data class StripeProductCatalog(
    val subscriptions: List<StripeProduct>,
    val packs: List<StripeProduct>
) {
    /**
     * MEMBERSHIP searches subscriptions and any other type searches packs. Only entries whose type
     * matches, ignoring case, are kept.
     */
    fun productsFor(benefitType: String): List<StripeProduct> =
        (if (benefitType.equals("MEMBERSHIP", ignoreCase = true)) subscriptions else packs)
            .filter { it.benefitType.equals(benefitType, ignoreCase = true) }
}
