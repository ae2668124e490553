/*
 * Maps the query's status text to a payment outcome and each outcome to an analytics event. The
 * file annotation fixes the JVM class name.
 */
@file:JvmName("StripePaymentReturnActivityKt")

package com.dalroza.zenora.core.payment

import com.dalroza.zenora.core.analytics.AnalyticsService

/**
 * Matching trims and ignores case, so " Success " gives Success, while null or unknown text gives
 * null.
 */
internal fun stripePaymentDisplayStatus(value: String?): StripePaymentDisplayStatus? =
    StripePaymentDisplayStatus.entries.firstOrNull { it.queryValue.equals(value?.trim(), ignoreCase = true) }

internal val StripePaymentDisplayStatus.analyticsOutcomeEvent: AnalyticsService.Event?
    get() = when (this) {
        StripePaymentDisplayStatus.Success -> AnalyticsService.Event.Purchase
        StripePaymentDisplayStatus.Cancelled -> AnalyticsService.Event.PurchaseCancelled
        StripePaymentDisplayStatus.Failed -> AnalyticsService.Event.PurchaseFailed
        // Pending maps to null, so callers get no outcome event for it.
        StripePaymentDisplayStatus.Pending -> null
    }
