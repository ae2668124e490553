/*
 * Builds the payment page URL from a ticket and a product, then starts StripeWebPaymentActivity
 * with it, reporting any failure through the returned Result instead of throwing. The checks run
 * in order: commerce enabled, a bizRefId present for FULFILLMENT products, and an https bridge URL
 * with a host.
 */
package com.dalroza.zenora.core.payment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dalroza.zenora.core.appreview.AppReviewRuntime

class StripeWebPaymentLauncher(private val context: Context) {
    fun launch(ticket: StripeWebTicket, product: StripeProduct, bizRefId: Long? = null): Result<Unit> = runCatching {
        check(AppReviewRuntime.commerceEnabled) { "Commerce is unavailable in review mode" }
        require(product.benefitType != "FULFILLMENT" || bizRefId != null) { "FULFILLMENT requires bizRefId" }
        val source = Uri.parse(ticket.bridgeUrl).takeIf { it.scheme.equals("https", true) && !it.host.isNullOrBlank() }
            ?: throw IllegalArgumentException("Invalid Stripe bridge URL")
        // Adds ticket, lookupKey, a fixed zenora return URL and the optional bizRefId to any query
        // the bridge URL already has.
        val uri = source.buildUpon()
            .appendQueryParameter("ticket", ticket.ticket)
            .appendQueryParameter("lookupKey", product.lookupKey)
            .appendQueryParameter("returnUrl", "zenora://payment/return")
            .apply { bizRefId?.let { appendQueryParameter("bizRefId", it.toString()) } }
            .build()
        val intent = StripeWebPaymentActivity.intent(context, uri)
        // A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try { context.startActivity(intent) }
        catch (exception: ActivityNotFoundException) { throw IllegalStateException("In-app payment page is unavailable", exception) }
    }
}
