/*
 * Payment outcomes, each carrying the lowercase text matched in the return link's query.
 */
package com.dalroza.zenora.core.payment

enum class StripePaymentDisplayStatus(val queryValue: String) {
    Success("success"),
    Cancelled("cancelled"),
    Failed("failed"),
    Pending("pending")
}
