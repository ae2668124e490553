/*
 * Carries one payment outcome, which is null when the link had none recognised.
 */
package com.dalroza.zenora.core.payment

data class StripePaymentReturnEvent(val displayStatus: StripePaymentDisplayStatus?)
