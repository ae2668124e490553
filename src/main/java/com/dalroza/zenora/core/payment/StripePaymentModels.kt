/*
 * Formats a product's price for display, using the locale's currency format when the code is a
 * known ISO currency.
 */
package com.dalroza.zenora.core.payment

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

fun StripeProduct.formattedPrice(locale: Locale = Locale.getDefault()): String {
    val currencyCode = currency.uppercase(Locale.US)
    val isoCurrency = runCatching { Currency.getInstance(currencyCode) }.getOrNull()
    // Unknown codes fall back to the plain amount and the uppercased code, so 9.50 with qqq gives
    // "9.5 QQQ".
    if (isoCurrency == null) return "${unitAmount.stripTrailingZeros().toPlainString()} $currencyCode"

    return NumberFormat.getCurrencyInstance(locale).apply {
        currency = isoCurrency
    }.format(unitAmount)
}
