/*
 * Holds localized auth strings and maps a thrown error to the text shown to the user, preferring
 * the server's own message for business errors.
 */
package com.dalroza.zenora.feature.auth

import com.dalroza.zenora.core.appreview.shouldRedactCommerceMessage
import com.dalroza.zenora.core.networking.APIError

internal data class AuthErrorMessages(
    val invalidEmail: String,
    val invalidCode: String,
    val sendingCode: String,
    val codeSent: String,
    val loggingIn: String,
    val networkUnavailable: String,
    val timeout: String,
    val unknown: String,
) {
    fun message(error: Throwable): String =
        when {
            // This is checked first, so an error flagged for redaction yields the generic text
            // even when it carries a server message.
            error.shouldRedactCommerceMessage() -> unknown
            error is APIError.FrontBusiness -> error.serverMessage.ifBlank { unknown }
            error is APIError.Business -> error.serverMessage.ifBlank { unknown }
            error is APIError.NetworkUnavailable -> networkUnavailable
            error is APIError.RequestTimeout -> timeout
            else -> unknown
        }
}
