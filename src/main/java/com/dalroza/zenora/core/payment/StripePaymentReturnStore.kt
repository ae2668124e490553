/*
 * Holds at most one return event until it is read. A new publish overwrites an unread one, and
 * consume hands it out once.
 */
package com.dalroza.zenora.core.payment

object StripePaymentReturnStore {
    private var pendingEvent: StripePaymentReturnEvent? = null

    @Synchronized
    fun publish(event: StripePaymentReturnEvent) {
        pendingEvent = event
    }

    @Synchronized
    fun consume(): StripePaymentReturnEvent? {
        val event = pendingEvent
        pendingEvent = null
        return event
    }
}
