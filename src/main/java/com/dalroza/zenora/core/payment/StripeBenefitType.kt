/*
 * Lists the benefit type strings that StripePaymentAPI accepts. parseProducts drops any product
 * whose uppercased benefitType is not in supported.
 */
package com.dalroza.zenora.core.payment

object StripeBenefitType {
    const val Membership: String = "MEMBERSHIP"
    const val Blessing: String = "BLESSING"
    const val Divination: String = "DIVINATION"
    const val DivinationDeep: String = "DIVINATION_DEEP"
    const val Fulfillment: String = "FULFILLMENT"

    val supported: Set<String> = setOf(
        Membership,
        Blessing,
        Divination,
        DivinationDeep,
        Fulfillment,
    )
}
