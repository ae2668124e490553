package com.dalroza.zenora.core.payment

import com.dalroza.zenora.core.networking.APIError
import java.math.BigDecimal

fun Throwable.isStripeMembershipAlreadyActive(): Boolean =
    this is APIError.Business && status == 290348

/**
 * Number goes through toString, so a Double 9.99 parses as exactly 9.99.
 */
internal fun parseStripeUnitAmount(value: Any?): BigDecimal? {
    val amount = when (value) {
        is BigDecimal -> value
        is Number -> value.toString().toBigDecimalOrNull()
        is String -> value.trim().toBigDecimalOrNull()
        else -> null
    }
    // Zero and negative amounts return null, like unparseable or unsupported input.
    return amount?.takeIf { it > BigDecimal.ZERO }
}
