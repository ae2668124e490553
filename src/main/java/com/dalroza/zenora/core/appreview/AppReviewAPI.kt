/*
 * Fetches the app bootstrap status to learn whether review mode is on, and maps backend limit
 * errors to the message kind shown while commerce is off. status checks the version before sending
 * anything: a rejected version fails the completion at once with InvalidRequest and returns null
 * instead of a cancellable. Error mapping reads AppReviewRuntime, so it yields a kind only while
 * commerce is disabled.
 */
package com.dalroza.zenora.core.appreview

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import org.json.JSONObject

class AppReviewAPI(
    private val apiClient: APIClient,
) {
    fun status(
        versionName: String = "1.0.0",
        completion: (Result<AppReviewStatus>) -> Unit,
    ): APICancellable? {
        val query = AppReviewRequestContract.query(versionName)
        if (query == null) {
            completion(Result.failure(APIError.InvalidRequest))
            return null
        }

        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = AppReviewRequestContract.path,
                query = query,
                requiresAuthentication = false,
                timeoutMillis = 5000,
                parseResult = ::parseAppReviewStatus,
            ),
            completion,
        )
    }
}

/**
 * Only a resolved false enables commerce, so both null (not yet resolved) and true keep it off.
 */
fun isCommerceEnabled(reviewMode: Boolean?): Boolean = reviewMode == false

fun reviewCommerceMessageKind(error: Throwable): ReviewCommerceMessageKind? {
    // An unresolved mode also counts as disabled, so limit errors are redacted before bootstrap
    // has answered as well.
    if (AppReviewRuntime.commerceEnabled || error !is APIError.FrontBusiness) {
        return null
    }
    return when (error.code) {
        FrontAPIStatusCode.BenefitDailyLimitExceeded -> ReviewCommerceMessageKind.DailyLimit
        FrontAPIStatusCode.BenefitQuotaExceeded,
        FrontAPIStatusCode.MembershipRequired,
        -> ReviewCommerceMessageKind.UsageLimit
        else -> null
    }
}

fun shouldRedactCommerceMessage(error: Throwable): Boolean = reviewCommerceMessageKind(error) != null

/** The same check in the extension form that the auth and app-shell error messages call. */
@JvmName("shouldRedactCommerceMessageOf")
fun Throwable.shouldRedactCommerceMessage(): Boolean = shouldRedactCommerceMessage(this)

// Anything other than an explicit `false` is treated as review mode.
fun resolveAppReviewStatus(reviewMode: Boolean?): AppReviewStatus = AppReviewStatus(reviewMode != false)

fun parseAppReviewStatus(value: Any?): AppReviewStatus {
    // A non-object body, a missing key or a non-boolean value all give null, which resolves to
    // review mode.
    val reviewMode = (value as? JSONObject)
        ?.takeIf { it.has("reviewMode") }
        ?.opt("reviewMode") as? Boolean
    return resolveAppReviewStatus(reviewMode)
}
