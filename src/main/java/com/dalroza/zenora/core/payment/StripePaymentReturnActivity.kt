/*
 * Handles the payment return link. When commerce is enabled and the link matches, it stores the
 * parsed outcome for later pickup, logs the arrival, brings the main screen forward and closes
 * itself. It shows no screen of its own, and every path ends in finish().
 */
package com.dalroza.zenora.core.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalroza.zenora.MainActivity
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.appreview.AppReviewRuntime

class StripePaymentReturnActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here drops the link unrecorded, so nothing reaches the store or analytics.
        if (!AppReviewRuntime.commerceEnabled) {
            finish()
            return
        }

        val uri = intent?.data
        if (!StripePaymentReturnContract.matches(uri)) {
            finish()
            return
        }

        val displayStatus = StripePaymentReturnContract.displayStatus(uri)
        StripePaymentReturnStore.publish(StripePaymentReturnEvent(displayStatus))
        AnalyticsService.log(
            AnalyticsService.Event.DeepLinkReceived,
            buildMap<AnalyticsService.Parameter, AnalyticsService.Value> {
                put(AnalyticsService.Parameter.Source, AnalyticsService.Value.Text("stripe_return"))
                // A missing or unrecognised status still logs the event, just without a result
                // parameter.
                displayStatus?.let {
                    put(AnalyticsService.Parameter.ResultStatus, AnalyticsService.Value.Text(it.queryValue))
                }
            }
        )
        // Clear-top with single-top reuses an existing main screen rather than stacking a new one
        // above it.
        startActivity(
            Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        )
        finish()
    }
}
