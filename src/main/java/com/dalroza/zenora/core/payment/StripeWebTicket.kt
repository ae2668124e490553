/*
 * Ticket, seconds until expiry, and the bridge URL that StripeWebPaymentLauncher reads.
 */
package com.dalroza.zenora.core.payment

data class StripeWebTicket(val ticket: String, val expiresInSeconds: Int, val bridgeUrl: String)
