/*
 * Sorts failures into transport, timeout, decoding, HTTP-status and server business outcomes.
 * business() sends a server status to FrontBusiness when FrontAPIStatusCode.from recognises it,
 * and to Business otherwise. The two flags look only at FrontBusiness codes, telling callers to
 * refresh the access token or to treat the refresh token as expired.
 */
package com.dalroza.zenora.core.networking

/**
 * Typed failure model: transport, decoding and business outcomes are distinct so callers can
 * discriminate without string matching. The Business cases keep the server's own message.
 */
sealed class APIError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    class Business(val status: Int, val serverMessage: String) : APIError(serverMessage)
    class FrontBusiness(val code: FrontAPIStatusCode, val serverMessage: String) : APIError(serverMessage)
    data object MissingResult : APIError()
    class NetworkUnavailable(cause: Throwable) : APIError(cause = cause)
    class Transport(cause: Throwable) : APIError(cause = cause)
    class RequestTimeout(cause: Throwable) : APIError(cause = cause)
    class ResponseDecodingFailed(cause: Throwable) : APIError(cause = cause)
    class InvalidHTTPStatus(val statusCode: Int) : APIError()
    data object InvalidRequest : APIError()

    /**
     * True only for a FrontBusiness whose code is TokenExpired, InvalidToken or TokenMissing;
     * every other case, Business included, gives false.
     */
    val shouldRefreshAccessToken: Boolean
        get() = (this as? FrontBusiness)?.code?.let { it == FrontAPIStatusCode.TokenExpired || it == FrontAPIStatusCode.InvalidToken || it == FrontAPIStatusCode.TokenMissing } == true

    val invalidatesRefreshToken: Boolean
        get() = (this as? FrontBusiness)?.code == FrontAPIStatusCode.RefreshTokenExpired

    companion object {
        fun business(status: Int, message: String): APIError {
            val front = FrontAPIStatusCode.from(status)
            return if (front != null) FrontBusiness(front, message) else Business(status, message)
        }
    }
}
