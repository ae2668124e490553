/*
 * Defines the payment return link and reads its outcome. The scheme and host are matched ignoring
 * case, but the path must match exactly.
 */
package com.dalroza.zenora.core.payment

import android.net.Uri

object StripePaymentReturnContract {
    const val UriString = "zenora://payment/return"
    const val QueryParameter = "returnUrl"
    const val DisplayStatusParameter = "displayStatus"

    fun matches(uri: Uri?): Boolean {
        // A null uri fails here, since a null string never equals "zenora".
        return uri?.scheme.equals("zenora", ignoreCase = true) &&
            uri?.host.equals("payment", ignoreCase = true) &&
            uri?.path == "/return"
    }

    fun displayStatus(uri: Uri?): StripePaymentDisplayStatus? =
        stripePaymentDisplayStatus(uri?.getQueryParameter(DisplayStatusParameter))
}
