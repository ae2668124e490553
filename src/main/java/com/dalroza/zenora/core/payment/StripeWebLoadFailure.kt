package com.dalroza.zenora.core.payment

/**
 * Private, so only code in this file can use these values.
 */
private enum class StripeWebLoadFailure {
    Generic,
    Certificate,
    UnsupportedWebView
}
